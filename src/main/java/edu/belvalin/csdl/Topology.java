package edu.belvalin.csdl;

import edu.belvalin.util.UnmodifiableSet;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Read-only view of which components are active and how their ports are connected, plus checks for
 * reconfiguration and rules.
 */
public interface Topology
{

    public Component getComponent(String name);
    
    public Iterator<Component> activeComponentIterator();

    public Subsystem activeSubsystem();

    public UnmodifiableSet<Component> activeComponents();

    public boolean isActive(Component component);


    public Iterator<Connection> connectionIterator();

    public Collection<Connection> connections();

    public Iterator<Connection> connectionIterator(Component c1);

    public Collection<Connection> connections(Component c1);

    public Iterator<Connection> targetConnectionIterator(Component comp);

    public Collection<Connection> targetConnections(Component comp);

    public Iterator<Connection> sourceConnectionIterator(Component comp);

    public Collection<Connection> sourceConnections(Component comp);

    public Iterator<Connection> connectionIterator(Component component, Port port);

    public Collection<Connection> connections(Component component, Port port);

    public Connection getConnection(Component component, Port port);

    public boolean isConnected(Component component, Port port);

    public Iterator<ComponentPort> observablePortIterator();

    public Collection<ComponentPort> observablePorts();

    public Iterator<Port> observablePortIterator(Component component);

    public Collection<Port> observablePorts(Component component);

    public boolean isObservable(Component component, Port port);

    /**
     * hashCode and equals are redeclared to make value equality part of the contract;
     * implementations must keep the two consistent.
     */
    @Override
    public int hashCode();

    @Override
    public boolean equals(Object o);

    /**
     * Applies a reconfiguration pattern with its parameters to a system and returns the resulting
     * Topology.
     */
    public Topology apply(CompositeSystem system, ReconfigurationPattern rp, Map<String, String> parameters);

    /**
     * Takes the same arguments as apply, so the same parameters can be checked before they are
     * applied.
     */
    public boolean canBeApplied(CompositeSystem sys, ReconfigurationPattern rp, Map<String, String> parameters);

    public boolean canBeTriggered(Component comp, Event event);

    public boolean canBeTriggered(Component comp,Rule rule);
    public ComponentEvent generatingEvent(Component c, Event e);

    public boolean isObservable(Component comp, Rule rule);

    /**
     * check if the subsystem can be atomically updated thank to the
     * rules given as parameter using the topology. If there are some
     * links between the subsystem given as parameter and the other components
     * of the system this method returns false. 
     * 
     * @param s the Subsystem to be updated
     * @param parameters the update rules associated to <code>s</code>
     * @return <code>true</code> if a SubsystemRule can be built from the 
     *  parameter, <code>false</code> otherwise.
     */
    @Deprecated
    public boolean checkConsistency(Subsystem s, Map<Component, ComponentRule> parameters);
    
    /**
     * Non-deprecated counterpart of checkConsistency(Subsystem, Map); it takes a SubsystemRule
     * that has already been built.
     */
    public boolean checkConsistency(SubsystemRule rule);
    
    /**
     * returns the set of connections where each one of them is connected to
     * two component in the subsystem s.
     * 
     * @param s the subsystem
     * @return the set of connections where each one of them is connected to
     *  two component in the subsystem s.
     */
    public Set<Connection> internalConnections(Subsystem s);
    /**
     * Companion of internalConnections for the same subsystem s.
     */
    public Set<Connection> externalConnections(Subsystem s);
    public boolean isObservable(SubsystemRule rule);

}
