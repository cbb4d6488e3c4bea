package edu.belvalin.csdl;

import edu.belvalin.util.UnmodifiableMap;
import edu.belvalin.util.UnmodifiableMapConstructor;
import edu.belvalin.util.UnmodifiableSetConstructor;

import java.util.Collection;
import java.util.Map;

/**
 * An affected subsystem aware subsystem rule is such that all the components
 * which are not affected by the rule are no in the projection of the subsystem.
 *
 * @see Subsystem
 * @see Rule
 */
public class AffectedSubsystemAwareSubsystemRule extends AbstractSubsystemRule implements SubsystemRule {

	/** The subsystem of the rule. */
    private final Subsystem _sub;
    /** The affected components. */
    private final Subsystem _aff;
    /** The rules of the affected components. */
    private final UnmodifiableMap<Component, Rule> _rules;


    /**
     * Creates a new <CODE>AffectedSubsystemAwareSubsystemRule</CODE> instance.
     *
     * @param s the subsystem.
     * @param rules the component rules.
     */
    public AffectedSubsystemAwareSubsystemRule(final Subsystem s, final Map<Component, Rule> rules) {
        // Only components of s with a non-null rule become affected. Entries of rules for
        // components outside s are dropped.
        _sub = s;
        UnmodifiableSetConstructor<Component> sc = new UnmodifiableSetConstructor<Component>();
        for (Component c : s) {
            if (rules.get(c) != null) {
                sc.add(c);
            }
        }
        _aff = new ExplicitSubsystem(sc.getSet());
        final UnmodifiableMapConstructor<Component, Rule> mc = new UnmodifiableMapConstructor<Component, Rule>();
        // The rule map is rebuilt over exactly the affected components, so getRule returns null
        // for every other component.
        for (Component c : _aff) {
            mc.addMapping(c, rules.get(c));
        }
        _rules = mc.getMap();
    }


    /**
     * Creates a new <CODE>AffectedSubsystemAwareSubsystemRule</CODE> instance.
     *
     * @param s the subsystem.
     * @param rules the rules.
     */
    public AffectedSubsystemAwareSubsystemRule(final Subsystem s, final UnmodifiableMap<Component, Rule> rules) {
        // Unlike the first constructor, this one keeps the given map whole. getRule can then
        // return a rule for a component outside s while isAffected reports false for it.
        _sub = s;
        UnmodifiableSetConstructor<Component> sc = new UnmodifiableSetConstructor<Component>();
        for (Component c : s) {
            if (rules.get(c) != null) {
                sc.add(c);
            }
        }
        _aff = new ExplicitSubsystem(sc.getSet());
        _rules = rules;
    }


    /**
     * Creates a new <CODE>AffectedSubsystemAwareSubsystemRule</CODE> instance.
     *
     * @param s the subsystem.
     * @param rules the rules.
     * @param interned the internalized subsystems.
     */
    public AffectedSubsystemAwareSubsystemRule(final Subsystem s, final UnmodifiableMap<Component, Rule> rules,
                                final Map<Subsystem, Subsystem> interned) {
        _sub = s;
        UnmodifiableSetConstructor<Component> sc = new UnmodifiableSetConstructor<Component>();
        for (Component c : s) {
            if (rules.get(c) != null) {
                sc.add(c);
            }
        }
        // Equal affected sets are shared through interned. The instance already stored under an
        // equal key is reused; otherwise the new set is added to the map.
        ExplicitSubsystem aff = new ExplicitSubsystem(sc.getSet());
        Subsystem va = interned.get(aff);
        if (va != null) {
            _aff = va;
        } else {
            _aff = aff;
            interned.put(aff, aff);
        }
        _rules = rules;
    }


    /**
     * Creates a new <CODE>AffectedSubsystemAwareSubsystemRule</CODE> instance.
     *
     * @param sub the subsystem.
     * @param aff the affected components subsystem.
     * @param rule the component rule.
     */
    private AffectedSubsystemAwareSubsystemRule(final Subsystem sub, final Subsystem aff, final UnmodifiableMap<Component, Rule> rule) {
        // Takes aff and the rule map as given, without checking them against sub.
        _sub = sub;
        _aff = aff;
        _rules = rule;
    }


    public Subsystem getSubsystem() {
        return _sub;
    }


    public ComponentRule getComponentRule(final Component c) {
    	final Rule r = getRule(c);
    	return r == null ? null : c.getComponentRule(r);
    }


    /**
     * Returns the rule of a component.
     *
     * @param c the component.
     * @return the rule of a component.
     */
    public Rule getRule(final Component c) {
        return _rules.get(c);
    }



    public AffectedSubsystemAwareSubsystemRule project(final Subsystem l) {
        // The subsystem, the affected set and the rule map are all cut down to l, so the rule map
        // stays aligned with the affected set.
        final Subsystem sub = _sub.intersection(l);
        final Subsystem aff = _aff.intersection(l);
        final UnmodifiableMapConstructor<Component, Rule> mc = new UnmodifiableMapConstructor<Component, Rule>();
        for (Component c : aff) {
            mc.addMapping(c, _rules.get(c));
        }
        return new AffectedSubsystemAwareSubsystemRule(sub, aff, mc.getMap());
    }


    public SubsystemRule merge(final SubsystemRule r) {
        final Subsystem sub = _sub.merge(r.getSubsystem());
        final Subsystem aff = _aff.merge(r.getAffectedComponents());
        // This rule's mappings are added first and r's second, so a component affected by both
        // gets two addMapping calls.
        final UnmodifiableMapConstructor<Component, Rule> mc = new UnmodifiableMapConstructor<Component, Rule>();
        for (Component c : getAffectedComponents()) {
            mc.addMapping(c, getRule(c));
        }
        for (Component c : r.getAffectedComponents()) {
            mc.addMapping(c, r.getRule(c));
        }
        return new AffectedSubsystemAwareSubsystemRule(sub, aff, mc.getMap());
    }


    public SubsystemRule merge(final Subsystem s, final SubsystemRule r) {
        // The result takes s as its whole subsystem. It keeps only those affected components and
        // rules of both rules that lie in s; as in merge(r), r's rule wins for a shared component.
        final Subsystem aff = _aff.merge(r.getAffectedComponents()).intersection(s);
        final UnmodifiableMapConstructor<Component, Rule> mc = new UnmodifiableMapConstructor<Component, Rule>();
        for (Component c : aff) {
            mc.addMapping(c, r.isAffected(c) ? r.getRule(c) : _rules.get(c));
        }
        return new AffectedSubsystemAwareSubsystemRule(s, aff, mc.getMap());
    }


    /**
     * Returns the affected components.
     *
     * @return the affected components.
     */
    public Subsystem getAffectedComponents() {
        return _aff;
    }


    /**
     * Copy the affected components in a collection.
     *
     * @param col the collection.
     */
    public void copyAffectedComponents(final Collection<Component> col) {
    	col.addAll(_aff);
    }


    /**
     * Ideentifie si le composant est affecté par la règle.
     *
     * @param c the component.
     * @return <code>true</code> if and only if the component is affected by the rule.
     */
    public boolean isAffected(final Component c) {
        return _aff.contains(c);
    }


	public boolean isNull() {
		// A rule that affects no component is null, whatever its subsystem holds.
		return _aff.isEmpty();
	}
}
