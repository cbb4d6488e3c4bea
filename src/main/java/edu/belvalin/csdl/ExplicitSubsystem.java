/*
 * Keeps a fixed group of components in an unmodifiable set and never changes it after
 * construction. Merge, intersection and the add and remove methods each build a new
 * ExplicitSubsystem holding the result, or return this instance when the result would hold the
 * same components. Each constructor computes the hash code once and stores it in _hash, which
 * hashCode returns from then on.
 */
package edu.belvalin.csdl;

import edu.belvalin.util.UnmodifiableSet;
import edu.belvalin.util.UnmodifiableSetConstructor;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * This represents a subsystem of a composite system, i.e a set of composite
 * components. It is a really simple implementation using a Set.
 * 
 * 
 */
public class ExplicitSubsystem extends AbstractSubsystem {

    private final UnmodifiableSet<Component> _comps;

    /**
     * Assigned only in the constructors, so later calls to hashCode never recompute it.
     */
    private int _hash;

    /**
     * Builds a new empty subsystem.
     */
    public ExplicitSubsystem() {
        this(new HashSet<Component>());
    }

    /*
     * Builds a new subsystem containing only the given component.
     * 
     * @param component the component.
     */
    public ExplicitSubsystem(Component component) {
        UnmodifiableSetConstructor<Component> comps = new UnmodifiableSetConstructor<Component>();
        comps.add(component);
        _comps = comps.getSet();
        // Uses the single component's own hash code instead of the inherited computation that the
        // other constructors call.
        _hash = component.hashCode();
    }

    /**
     * Builds a subsystem for the given components.
     * 
     * @param components the components.
     */
    public ExplicitSubsystem(final Collection<Component> components) {
        _comps = new UnmodifiableSetConstructor<Component>(components).getSet();
        // Called only after _comps is assigned, so the inherited hash computation runs on a filled
        // object.
        _hash = super.hashCode();
    }

    public ExplicitSubsystem(final UnmodifiableSet<Component> components) {
        _comps = components;
        _hash = super.hashCode();
    }

    /**
     * Gets the union or intersection between the given subsystems.
     * 
     * @param subsystem1 first subsystem.
     * @param subsystem2 second subsystem.
     * @param union true for the union, false for the intersection.
     */
    public ExplicitSubsystem(final Subsystem subsystem1,
            final Subsystem subsystem2, boolean union) {
        UnmodifiableSetConstructor<Component> set;
        // With union, the copy of subsystem1 gets every component of subsystem2 added; otherwise
        // only components found in both are kept. For example, {A,B} and {B,C} give {A,B,C} for
        // union and {B} for intersection.
        if (union) {
            set = new UnmodifiableSetConstructor<Component>(subsystem1);
            for (Component comp : subsystem2) {
                set.add(comp);
            }
        } else {
            set = new UnmodifiableSetConstructor<Component>();
            for (Component comp : subsystem1) {
                if (subsystem2.containsComponent(comp)) {
                    set.add(comp);
                }
            }

        }
        _comps = set.getSet();
        _hash = super.hashCode();
    }
    
    public ExplicitSubsystem(final Subsystem subsystem1,
            final Subsystem subsystem2) {
        // Without the flag, the two subsystems are combined as a union.
        this(subsystem1, subsystem2, true);
    }

    @Override
    public UnmodifiableSet<Component> getComponents() {
        return _comps;
    }

    @Override
    public Subsystem merge(Subsystem comp) {
        return new ExplicitSubsystem(this, comp);
    }

    @Override
    public int hashCode() {
        return _hash;
    }

    @Override
    public boolean equals(final Object other) {
        return super.equals(other);
    }

    @Override
    public Subsystem intersection(Subsystem subsystem) {
        return new ExplicitSubsystem(this, subsystem, false);
    }

    @Override
    public Subsystem removeElement(Component component) {
        // When the component is absent, the same instance is returned and no copy is made.
        if (this.containsComponent(component)) {
            final UnmodifiableSetConstructor<Component> comps =
                    new UnmodifiableSetConstructor<Component>(_comps);
            comps.remove(component);
            return new ExplicitSubsystem(comps.getSet());
        }
        return this;
    }

    @Override
    public Subsystem addElement(Component component) {
        // A component already present returns this instead of building an identical subsystem.
        if (this.containsComponent(component)) {
            return this;
        }
        final UnmodifiableSetConstructor<Component> comps =
                new UnmodifiableSetConstructor<Component>(_comps);
        comps.add(component);
        return new ExplicitSubsystem(comps.getSet());
    }

    @Override
    public Subsystem removeElements(Collection<? extends Component> components) {
        final Set<Component> comps = new HashSet<Component>(_comps);
        // removeAll reports whether anything was removed. Removing {X} from {A,B} returns false,
        // so this instance is returned unchanged.
        if (comps.removeAll(components)) {
            return new ExplicitSubsystem(comps);
        }
        return this;
    }

    @Override
    public Subsystem addElements(Collection<? extends Component> components) {
        final Set<Component> comps = new HashSet<Component>(_comps);
        // addAll returns false when every given component is already present, and this instance is
        // then returned.
        if (comps.addAll(components)) {
            return new ExplicitSubsystem(comps);
        }
        return this;
    }

    @Override
    public int size() {
        return _comps.size();
    }
}
