package edu.belvalin.csdl;

import edu.belvalin.util.UnmodifiableCollection;
import edu.belvalin.util.UnmodifiableMap;
import edu.belvalin.util.UnmodifiableMapConstructor;
import edu.belvalin.util.UnmodifiableSetConstructor;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

/**
 * A subsystem rule whose affected components are reached, through the
 * connections of a topology, from a single root component.
 */
public class DAGSubsystemRule implements SubsystemRule {

    /**
     * The rule of each component reached from the root. Its key set is the set of affected
     * components returned by this rule.
     */
    private final UnmodifiableMap<Component, Rule> _compRules;
 private final Subsystem _comps;

 //Identifies the original component, i.e the one that contains the transition
 //triggered spontaneously or an action.
 private final Component _rootComponent;

 //The generations of the DAG. For each component in a generation, the service
 //is enabled in the same configuration, i.e the successors in the DAG of one
    //component are all from the same generation.
    private final UnmodifiableMap<Component, UnmodifiableCollection<Component>> _generation;

    /**
     * Builds a DAG subsystem rule from a subsystem rule that is assumed to be a
     * DAG.
     * 
     * @param topology the topology in which the reconfiguration occurs.
     * @param rule the subsystem rule that will be used.
     * @throws IllegalArgumentException if the subsystem rule is not a DAG
     * subsystem rule.
     * @throws NullPointerException if "rule" or "topology" are null.
     */
    public DAGSubsystemRule(final Topology topology, final SubsystemRule rule) {
        //Assign the subsystem to the attribute.
        _comps = topology.activeSubsystem();

        //Builds the structures of the DAG.
        final UnmodifiableMapConstructor<Component, UnmodifiableCollection<Component>> generations =
                new UnmodifiableMapConstructor<Component, UnmodifiableCollection<Component>>();
        final UnmodifiableMapConstructor<Component, Rule> compRules =
                new UnmodifiableMapConstructor<Component, Rule>();
        Component origo = null;
        Rule iniRule = null;
        //First of all, look for the root of the DAG of the rule. It must always
        //exists.
        for (Component comp : rule.getAffectedComponents()) {
            final ComponentType type = comp.getType();
            // iniRule holds the rule of the last component examined. After the break this is the
            // root's rule.
            iniRule = rule.getRule(comp);
            final Port port = iniRule.getTriggeringEvent().getPort();
            // The root is the first affected component triggered on an action or spontaneous port.
            // If several qualify, the iteration order of the affected components decides.
            if (type.isActionPort(port) || type.isSpontaneousPort(port)) {
                origo = comp;
                break;
            }
        }

        // Without such a component, no affected component starts the reconfiguration, and the rule
        // is rejected.
        if (origo == null) {
            throw new IllegalArgumentException("No original event.");
        }
        //Store the root component and the initial rule.
        _rootComponent = origo;
        compRules.put(origo, iniRule);
        //Stores all the components that were not yet reached from the root.
        final Set<Component> remaining = new HashSet(rule.getAffectedComponents());
        remaining.remove(_rootComponent);
        //The construction of the DAG starts at the root component.
        final Deque<Component> todo = new ArrayDeque<Component>();
        // Depth-first walk using push and pop on the deque.
        todo.push(_rootComponent);
        while (!todo.isEmpty()) {
            final Component source = todo.pop();
            //Successors of the component source.
            final UnmodifiableSetConstructor<Component> generation =
                    new UnmodifiableSetConstructor<Component>();
            //Component rule of the source component.
            final Rule sourceRule = rule.getRule(source);

            //Add successors for each possible event.
            for (Event evt : sourceRule.outputEvents()) {
                final Port evtPort = evt.getPort();
                //Add successors for one event.
                for (Connection connection : topology.connections(source, evtPort)) {
                    final Port port = connection.getTargetPort();
                    final Component dest = connection.getTargetComponent();
                    final Rule destRule = rule.getRule(dest);
                    //The target component must be affected by the rule and be
                    //triggered on the connected port, i.e we have an edge.
                    if ((destRule != null)
                            && (port == destRule.getTriggeringEvent().getPort())) {
                        generation.add(dest);
                        // A component already reached is not walked again.
                        if (compRules.put(dest, destRule) == null) {
                            todo.push(dest);
                        }
                        remaining.remove(dest);
                    } else {
                        throw new IllegalArgumentException("Connection "
                                + connection + " not satisfied.");
                    }
                }
            }
            //Add the successors to the source component.
            generations.put(source, generation.getSet());
        }
        // Every affected component must be reached from the root. Otherwise the rule is not a DAG
        // rule and is rejected.
        if (!remaining.isEmpty()) {
            throw new IllegalArgumentException(
                    "Could not explain the components " + remaining);
        }

        _generation = generations.getMap();
        _compRules = compRules.getMap();
    }

    /**
     * Builds a new DAG subsystem rule.
     * 
     * @param dag the original DAG to use.
     * @param subsystem the projected subsystem.
     */
    private DAGSubsystemRule(final DAGSubsystemRule dag,
                             final Subsystem subsystem) {
        // Shares the rule map, generations and root with the original, because only the subsystem
        // changes in a projection.
        _compRules = dag._compRules;
        _comps = subsystem;
        _generation = dag._generation;
        _rootComponent = dag._rootComponent;
    }

    @Override
    public Subsystem getSubsystem() {
        return _comps;
    }

    @Override
    public ComponentRule getComponentRule(final Component comp) {
        return comp.getComponentRule(this.getRule(comp));
    }

    @Override
    public Rule getRule(final Component comp) {
        return _compRules.get(comp);
    }

    @Override
    public SubsystemRule project(final Subsystem subsystem) {
        // The rule can only be kept when every affected component lies inside the target
        // subsystem. Otherwise UnsupportedOperationException is thrown.
        boolean contained = true;
        for (Component component : getAffectedComponents()) {
            if (!subsystem.containsComponent(component)) {
                contained = false;
                break;
            }
        }
        if (contained) {
            return new DAGSubsystemRule(this, subsystem);
        }
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public SubsystemRule merge(SubsystemRule rule) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public SubsystemRule merge(Subsystem component, SubsystemRule rule) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Subsystem getAffectedComponents() {
        // A new subsystem is built on each call.
        return new ExplicitSubsystem(_compRules.keySet());
    }

    @Override
    public void copyAffectedComponents(Collection<Component> comps) {
        comps.addAll(_compRules.keySet());
    }

    @Override
    public boolean isAffected(final Component component) {
        return _compRules.containsKey(component);
    }

    @Override
    public boolean isNull() {
        // A DAG rule always has a root component, so it is never the null rule.
        return false;
    }
}
