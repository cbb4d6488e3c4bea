/*
 * Provides the query side of a topology on top of three primitives: the active subsystem, the
 * connections and the observable ports. Each query about a component or port rescans connections()
 * or observablePorts() and compares components and ports by reference. Higher-level checks are
 * built from these queries. generatingEvent follows an input connection back to its source, and
 * isObservable and observableEvents expand observable ports into events. checkConsistency verifies
 * that a subsystem's rules agree on messages across internal connections. Equality and hashing use
 * the same three primitives.
 */
package edu.belvalin.csdl;

import edu.belvalin.util.UnmodifiableSet;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/*
 * <p>Implements many standard methods for topologies.</p>
 *
 * <p>Most of methods which return a collection return an unmodifiable collection.</p>
 */
public abstract class AbstractTopology implements Topology
{
    public Component getComponent(String name)
    {
        // Searches only active components and returns the first whose name equals the argument, in
        // iteration order; a null name matches nothing and yields null.
        for (
            Iterator<Component> iterator = activeComponents().iterator();
            iterator.hasNext();
        ) {
            Component componentIterator = iterator.next();

            if (componentIterator.getName().equals(name)) {
                return componentIterator;
            }
        }

        return null;
    }

    @Deprecated
    public Iterator<Component> activeComponentIterator()
    {
        return activeComponents().iterator();
    }

    @Deprecated
    public UnmodifiableSet<Component> activeComponents()
    {
        return activeSubsystem().getComponents();
    }

    public boolean isActive(Component component)
    {
        // Active only if the active component found under this name is this very object, so
        // another instance sharing the name counts as inactive.
        return getComponent(component.getName()) == component;
    }

    @Deprecated
    public Iterator<Connection> connectionIterator()
    {
        return connections().iterator();
    }

    /**
     * Every connection query below rescans this collection, so each call costs a pass over all
     * connections.
     */
    abstract public Collection<Connection> connections();

    @Deprecated
    public Iterator<Connection> connectionIterator(Component component)
    {
        return connections(component).iterator();
    }

    public Collection<Connection> connections(Component component)
    {
        Collection<Connection> connections =
            new java.util.ArrayList<Connection>();

        for (
            Iterator<Connection> iterator = connections().iterator();
            iterator.hasNext();
        ) {
            Connection connection = iterator.next();

            // A connection is added once even when it joins the component to itself, because each
            // connection is tested only once.
            if (
                (connection.getTargetComponent() == component) || 
                (connection.getSourceComponent() == component)
            ) {
                connections.add(connection);
            }
        }

        return
            Collections.unmodifiableCollection(
                connections
            );
    }

    @Deprecated
    public Iterator<Connection> targetConnectionIterator(Component component)
    {
        return targetConnections(component).iterator();
    }

    public Collection<Connection> targetConnections(Component component)
    {
        Collection<Connection> connections =
            new java.util.ArrayList<Connection>();

        for (
            Iterator<Connection> iterator = connections().iterator();
            iterator.hasNext();
        ) {
            Connection connection = iterator.next();

            // Only connections arriving at the component are kept; the source end is ignored.
            if (connection.getTargetComponent() == component) {
                connections.add(connection);
            }
        }

        return
            Collections.unmodifiableCollection(
                connections
            );
    }

    @Deprecated
    public Iterator<Connection> sourceConnectionIterator(Component component)
    {
        return sourceConnections(component).iterator();
    }

    public Collection<Connection> sourceConnections(Component component)
    {
        Collection<Connection> connections =
            new java.util.ArrayList<Connection>();

        for (
            Iterator<Connection> iterator = connections().iterator();
            iterator.hasNext();
        ) {
            Connection connection = iterator.next();

            if (connection.getSourceComponent() == component) {
                connections.add(connection);
            }
        }

        return
            Collections.unmodifiableCollection(
                connections
            );
    }

    @Deprecated
    public Iterator<Connection> connectionIterator(Component component1, Port port1)
    {
        return connections(component1, port1).iterator();
    }

    public Collection<Connection> connections(
        Component component1,
        Port port1
    ) {
        Collection<Connection> connections =
            new java.util.ArrayList<Connection>();

        for (
            Iterator<Connection> iterator = connections().iterator();
            iterator.hasNext();
        ) {
            Connection connection = iterator.next();

            // Matches outgoing connections from the given port; arrivals on an input port are
            // found through getConnection instead, as isConnected does.
            if (
                (connection.getSourceComponent() == component1) &&
                (connection.getSourcePort()      == port1)
            ) {
                connections.add(connection);
            }
        }

        return
            Collections.unmodifiableCollection(
                connections
            );
    }

    /**
     * Returns the first connection, in connections() order, arriving at this component through
     * this input port, or null when there is none.
     */
    public Connection getConnection(Component component1, Port port1)
    {
        Collection<Connection> connections =
            new java.util.ArrayList<Connection>();

        for (
            Iterator<Connection> iterator = connections().iterator();
            iterator.hasNext();
        ) {
            Connection connection = iterator.next();

            if (
                (connection.getTargetComponent() == component1) &&
                (connection.getTargetPort()      == port1)
            ) {
                return connection;
            }
        }

        return null;
    }

    @Deprecated
    public Iterator<ComponentPort> observablePortIterator()
    {
        return observablePorts().iterator();
    }

    /**
     * Source for the observable-port queries below, which rescan it on every call.
     */
    abstract public Collection<ComponentPort> observablePorts();

    @Deprecated
    public Iterator<Port> observablePortIterator(Component component)
    {
        return observablePorts(component).iterator();
    }

    public Collection<Port> observablePorts(Component component)
    {
        Collection<Port> observablePorts =
            new java.util.ArrayList<Port>();

        for (
            Iterator<ComponentPort> componentPortIterator = observablePortIterator();
            componentPortIterator.hasNext();
        ) {
            ComponentPort componentPort = componentPortIterator.next();

            // Ports keep the order in which observablePorts() lists them for this component.
            if (componentPort.getComponent() == component) {
                observablePorts.add(componentPort.getPort());
            }
        }

        return
            Collections.unmodifiableCollection(
                observablePorts
            );
    }

    public boolean isObservable(Component component1, Port port1)
    {
        for (
            Iterator<ComponentPort> componentPortIterator = observablePortIterator();
            componentPortIterator.hasNext();
        ) {
            ComponentPort componentPort = componentPortIterator.next();

            // Both component and port are compared by reference, so an equal but distinct Port
            // object does not match.
            if (
                (componentPort.getComponent() == component1) &&
                (componentPort.getPort()      == port1)
            ) {
                return true;
            }
        }

        return false;
    }

    @Override
	public int hashCode()
    {
        // Sums the hashes of active components, connections and observable ports, so iteration
        // order within each group does not change the result.
        int hashCode = 0;

        for (
            Iterator<Component> componentIterator = this.activeComponentIterator();
            componentIterator.hasNext();
        ) {
            Component component = componentIterator.next();

            hashCode += component.hashCode();
        }

        for (
            Iterator<Connection> connectionIterator = this.connectionIterator();
            connectionIterator.hasNext();
        ) {
            Connection connection = connectionIterator.next();

            hashCode += connection.hashCode();
        }

        for (
            Iterator<ComponentPort> observablePortIterator = this.observablePortIterator();
            observablePortIterator.hasNext();
        ) {
            ComponentPort componentPort = observablePortIterator.next();

            hashCode += componentPort.hashCode();
        }

        return hashCode;
    }

    @Override
	public boolean equals(Object object)
    {
        // Any Topology may compare equal, checked in turn on active subsystem, connections and
        // observable ports; the collection types each side returns decide how the connection and
        // port comparisons behave.
        if (! (object instanceof Topology)) {
            return false;
        }

        Topology topology2 = (Topology)object;

        if (
            ! this.activeSubsystem().equals(
                topology2.activeSubsystem()
            )
        ) {
            return false;
        }

        if (! this.connections().equals(topology2.connections())) {
            return false;
        }

        // Here equals is called on the other topology's port collection, so its collection type
        // governs this comparison.
        if (
            ! topology2.observablePorts().equals(
                this.observablePorts()
            )
        ) {
            return false;
        }

        return true;
    }

    /**
     * canBeApplied relies on this signalling an inapplicable pattern by throwing
     * NotApplicableReconfiguration or IllegalArgumentException.
     */
    abstract public Topology apply(
        CompositeSystem compositeSystem,
        ReconfigurationPattern reconfigurationPattern,
        Map<String, String> reconfigurationPatternParameters
    );

    public boolean canBeApplied(
        CompositeSystem compositeSystem,
        ReconfigurationPattern reconfigurationPattern,
        Map<String, String> reconfigurationPatternParameters
    ) {
        // Performs a full trial apply and discards the resulting topology; only the two listed
        // exceptions turn into false, and any other exception propagates to the caller.
        try {
            apply(
                compositeSystem, 
                reconfigurationPattern, 
                reconfigurationPatternParameters
            );

            return true;
        } catch (NotApplicableReconfiguration e) {
            return false;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    public boolean canBeTriggered(Component component, Event event)
    {
        // The base test ignores the component and accepts every event; a null event throws
        // NullPointerException rather than returning false.
        if (event == null) {
            throw new NullPointerException();
        }

        return true;
    }

    public boolean canBeTriggered(Component component, Rule rule)
    {
        // The triggering event and each output event must all pass the event test; a rule with no
        // output events depends on its triggering event alone.
        if (! canBeTriggered(component, rule.getTriggeringEvent())) {
            return false;
        }

        for (
            Iterator<Event> eventCollectionIterator = rule.outputEvents().iterator();
            eventCollectionIterator.hasNext();
        ) {
            Event outputEvent = eventCollectionIterator.next();

            if (! canBeTriggered(component, outputEvent)) {
                return false;
            }
        }

        return true;
    }

    public ComponentEvent generatingEvent(Component component, Event event)
    {
        ComponentEvent componentEvent;

        // The null check must come before isActive, which reads the component's name.
        if (component == null) {
            throw new NullPointerException("Null component.");
        }

        if (! isActive(component)) {
            throw new IllegalArgumentException("Component " + component.getName() + " is not active.");
        }

        // Action events, spontaneous events and events on non-input ports are resolved through the
        // component's own event table; only input-port events are traced through a connection.
        if (
            component.isActionEvent(event) ||
            component.isSpontaneousEvent(event) ||
            ! event.getPort().isInputPort()
        ) {
            // Internal event
            componentEvent = component.getComponentEvent(event);

            // An internal event the component does not know about is a caller error and is
            // reported with the event's label.
            if (componentEvent == null) {
                throw new IllegalArgumentException("Unknown event " + event.getLabel() + ".");
            }

            return componentEvent;
        } else {
            // Communication event
            Connection connection = getConnection(component, event.getPort());

            // An input port with nothing connected to it has no generating event, so null is
            // returned rather than an exception.
            if (connection == null) {
                return null;
            }
            
            /*
             * Connections only happen from a produced event (with an output port) to a listened event
             * (with an input port). Since events with input port are never generated by a rule, the
             * generating event is produced through a connection.
             */
            return
                connection.getSourceComponent().getComponentEvent(
                    connection.getSourcePort().getEvent(
                        event.getMessage()
                    )
                );
        }
    }

    public boolean isConnected(Component component, Port port)
    {
        // An input port is checked by its incoming match through getConnection, while an output
        // port counts as connected when at least one connection leaves it.
        if (port.isInputPort()) {
            return getConnection(component, port) != null;
        } else {
            return connectionIterator(component, port).hasNext();
        }
    }

    public boolean isObservable(Component component, Rule rule)
    {
        // A rule counts as observable when any of its output events leaves through an observable
        // port of this component; the triggering event plays no part.
        for (
            Iterator<Event> iterator = rule.outputEvents().iterator();
            iterator.hasNext();
        ) {
            Event event = iterator.next();

            if (isObservable(component, event.getPort())) {
                return true;
            }
        }

        return false;
    }

    public Collection<ComponentEvent> observableEvents(Collection<Component> activeComponents)
    {
        return
            observableEvents(
                this,
                activeComponents
            );
    }

    public static Collection<ComponentEvent> observableEvents(Topology topology, Collection<Component> activeComponents)
    {
        // A HashSet keeps each event once even if several observable ports reach it; ports of
        // components not in activeComponents are skipped, and every event of each remaining port
        // is included.
        Collection<ComponentEvent> observableEvents =
            new HashSet<ComponentEvent>();

        for (
            Iterator<ComponentPort> iterator = topology.observablePorts().iterator();
            iterator.hasNext();
        ) {
            ComponentPort componentPort = iterator.next();
            Port port = componentPort.getPort();
            Component component = componentPort.getComponent();

            if (activeComponents.contains(component)) {
                for (
                    Iterator<Event> eventIterator = port.events().iterator();
                    eventIterator.hasNext();
                ) {
                    Event event = eventIterator.next();

                    observableEvents.add(
                        component.getComponentEvent(event)
                    );
                }
            }
        }

        return observableEvents;
    }

    public static Collection<ComponentEvent> observableEvents(Topology topology)
    {
        // The topology's own active components are used as the filter when the caller gives none.
        return
            observableEvents(
                topology,
                topology.activeSubsystem().getComponents()
            );
    }

    @Deprecated
    public boolean checkConsistency(Subsystem subsystem, Map<Component, ComponentRule> subsystemRule)
    {
        // For each internal connection, looks up both ends' rules in the map and the events those
        // rules attach to the connection's ports.
        for (
            Iterator<Connection> iterator = subsystem.getInternalConnections(this).iterator();
            iterator.hasNext();
        ) {
            Connection connection = iterator.next();
            Component sourceComponent = connection.getSourceComponent();
            Component targetComponent = connection.getTargetComponent();
            Port sourcePort = connection.getSourcePort();
            Port targetPort = connection.getTargetPort();
            ComponentRule sourceComponentRule = subsystemRule.get(sourceComponent);
            ComponentRule targetComponentRule = subsystemRule.get(targetComponent);
            Event sourceEvent =
                (sourceComponentRule == null)
                    ?
                        null
                    :
                        (sourceComponentRule.getRule().getEvent(sourcePort));
            Event targetEvent =
                (targetComponentRule == null)
                    ?
                        null
                    :
                        (targetComponentRule.getRule().getEvent(targetPort));

            // A missing rule is treated like a missing event. Example: the source rule has no
            // event on its port and the target has no rule, which passes here. The SubsystemRule
            // version fails that case. If both events exist, their messages must be equal under
            // equals.
            if ((sourceEvent == null) || (targetEvent == null)) {
                if ((sourceEvent != null) || (targetEvent != null)) {
                    return false;
                }
            } else if (! sourceEvent.getMessage().equals(targetEvent.getMessage())) {
                return false;
            }
        }

        return true;
    }

    public Set<Connection> internalConnections(Subsystem subsystem)
    {
        // Each member's connections are visited and kept only when both ends are members. A
        // connection between two members is met twice, but the set keeps one copy. The reference
        // test on the current component skips a containsComponent lookup for that end.
        Set<Connection> internalConnections =
            new HashSet<Connection>();

        for (
            Iterator<Component> componentIterator = subsystem.getComponents().iterator();
            componentIterator.hasNext();
        ) {
            Component component = componentIterator.next();

            for (
                Iterator<Connection> iterator = connectionIterator(component);
                iterator.hasNext();
            ) {
                Connection connection = iterator.next();
                Component sourceComponent = connection.getSourceComponent();
                Component targetComponent = connection.getTargetComponent();

                // Both ends of the connection lie inside the subsystem
                if (
                    ((sourceComponent == component) || subsystem.containsComponent(sourceComponent)) &&
                    ((targetComponent == component) || subsystem.containsComponent(targetComponent))
                ) {
                    internalConnections.add(connection);
                }
            }
        }

        return internalConnections;
    }

    public Set<Connection> externalConnections(Subsystem subsystem)
    {
        // Keeps connections with at least one end outside the subsystem. For example, if A is
        // inside and connected to B outside, that connection is found while visiting A. A
        // connection from A to A is never external.
        Set<Connection> externalConnections =
            new HashSet<Connection>();

        for (
            Iterator<Component> componentIterator = subsystem.getComponents().iterator();
            componentIterator.hasNext();
        ) {
            Component component = componentIterator.next();

            for (
                Iterator<Connection> iterator = connectionIterator(component);
                iterator.hasNext();
            ) {
                Connection connection = iterator.next();
                Component sourceComponent = connection.getSourceComponent();
                Component targetComponent = connection.getTargetComponent();

                // One end of the connection lies outside the subsystem
                if (
                    ((sourceComponent != component) && ! subsystem.containsComponent(sourceComponent)) ||
                    ((targetComponent != component) && ! subsystem.containsComponent(targetComponent))
                ) {
                    externalConnections.add(connection);
                }
            }
        }

        return externalConnections;
    }

    public boolean isObservable(SubsystemRule subsystemRule)
    {
        // Scans the active components rather than the rule's affected set, so rules for inactive
        // components are ignored; true as soon as one active component's rule emits on an
        // observable port.
        for (
            Iterator<Component> iterator = this.activeComponents().iterator();
            iterator.hasNext();
        ) {
            Component component = iterator.next();
            ComponentRule componentRule = subsystemRule.getComponentRule(component);

            if ((componentRule != null) && this.isObservable(component, componentRule.getRule())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Both ends of each internal connection must have a rule or neither may. When both do, either
     * neither rule has an event on the connection's port, or both do and their messages are the
     * same object, unlike the equals test in the map-based version.
     */
    public boolean checkConsistency(SubsystemRule rule)
    {
        for (
            Iterator<Connection> iterator = rule.getSubsystem().getInternalConnections(this).iterator();
            iterator.hasNext();
        ) {
            Connection connection = iterator.next();
            Component sourceComponent = connection.getSourceComponent();
            Component targetComponent = connection.getTargetComponent();
            Port sourcePort = connection.getSourcePort();
            Port targetPort = connection.getTargetPort();
            Rule sourceRule = rule.getRule(sourceComponent);
            Rule targetRule = rule.getRule(targetComponent);

            // A rule at only one end fails even if that rule has no event on the connection's
            // port; when neither end has a rule, the connection imposes nothing and is skipped.
            if (sourceRule != null) {
                if (targetRule == null) {
                    return false;
                }
            } else if (targetRule != null) {
                return false;
            } else {
                continue;
            }

            Event sourceEvent = sourceRule.getEvent(sourcePort);
            Event targetEvent = targetRule.getEvent(targetPort);

            if ((sourceEvent == null) || (targetEvent == null)) {
                // Exactly one missing event fails and both missing passes. For example, a source
                // emitting m on its port while the target rule has no event on its port gives
                // false.
                if (sourceEvent != targetEvent) {
                    return false;
                }
            } else if (sourceEvent.getMessage() != targetEvent.getMessage()) {
                return false;
            }
        }

        return true;
    }
}
