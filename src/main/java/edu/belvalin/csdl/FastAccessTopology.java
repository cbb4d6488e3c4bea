/*
 * Keeps a topology of components, connections and observable ports indexed several ways at once,
 * so that finding a component by name, all connections, one component's connections, the
 * connections leaving an output port or the single connection entering an input port is a plain
 * map read. The public constructor builds every index from collections of components, connections
 * and observable ports. It checks that each connection joins listed components and that no input
 * port is fed twice, then wraps the indexes read-only. apply derives a new topology from a
 * reconfiguration pattern: the protected copy constructor first duplicates the containers, then
 * the copy is edited in a fixed order (disconnect, unobserve, deactivate, activate, observe,
 * connect) and returned. The query methods and canBeTriggered only read the indexes, and the hash
 * code is computed once at construction.
 */
package edu.belvalin.csdl;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A topology able to obtain in constant time (or almost) a result for
 * the methods {@link #getComponent}, {@link #getConnection},
 * {@link #connections}, {@link #connections(Component)} and
 * {@link #connections(Component,Port)}.
 * 
 * This implementation makes sure its fields are never modified directly
 * (only copies of them are). All the fields that could be changed are
 * copies of a static version, whereas static fields share references.
 */
public class FastAccessTopology
        extends AbstractTopology
        implements Topology {

    /**
     * The subsystem contained in this topology.
     */
    private Subsystem _sub;

    /**
     * A map from the name of a component to the component itself.
     */
    private final Map<String,Component> _nameToComponent;

    /**
     * The set of connections in this topology.
     */
    private final Set<Connection> _connections;

    /**
     * For each component, the set of its connections in this topology.
     */
    private final Map<Component,Set<Connection>> _compToConnections;

    /**
     * For each component, the set of its target connections (connections
     * to the component) in this topology. The map must have an entry for
     * each component of this topology. The sets are disjoint.
     */
    private final Map<Component,Set<Connection>> _targetCompToConnections;

    /**
     * For each component, the set of its source connections (connections
     * from the component) in this topology. The map must have an entry
     * for each component of this topology. The sets are disjoint.
     */
    private final Map<Component,Set<Connection>> _sourceCompToConnections;

    /**
     * For each component and each of its output ports, the set of
     * connections from the component port in this topology. The map must
     * have an entry for each component of this topology. The sets are
     * disjoint.
     */
    private final Map<Component,Map<Port,Set<Connection>>>
        _compPortToConnections;

    /**
     * For each component and each of its input ports, the (at most) one
     * connection to the component port in this topology. The map is not
     * complete (i.e, the map does not necessary have an entry for every
     * port and every component of this topology).
     */
    private final Map<Component,Map<Port,Connection>> _compPortToConnection;

    /**
     * The set of observable ports in this topology.
     */
    private final Set<ComponentPort> _observable;

    /**
     * For each component, the set of observable ports of this component
     * in this topology.
     */
    private final Map<Component,Set<Port>> _compToObservable;

    /**
     * The hashcode of this topolofy.
     */
    private final int _hash;

    /**
     * Creates a new fast access topology which is a copy of the given
     * topology. Fields of the given topology are copied, as well as the
     * connection sets and observable port sets of each component.
     *
     * @param topology a topology.
     */
    protected FastAccessTopology(FastAccessTopology topology) {
        // Copy constructor used by apply. The subsystem reference is shared, while each index gets
        // new mutable containers. That lets apply edit the copy even when the source holds
        // read-only wrappers.
        _sub = topology._sub;
        // A fresh HashMap rather than the source's wrapper, so apply can add and remove names in
        // the copy.
        _nameToComponent = new HashMap<String,Component>(
                topology._nameToComponent);
        _connections = new HashSet<Connection>(topology._connections);
        // Created empty and filled by the loop below with a private copy of each component's set;
        // the size argument only presizes the table.
        _compToConnections = new HashMap<Component,Set<Connection>>(
                topology._compToConnections.size());
        _targetCompToConnections = new HashMap<Component,Set<Connection>>(
                topology._targetCompToConnections.size());
        _sourceCompToConnections = new HashMap<Component,Set<Connection>>(
                topology._sourceCompToConnections.size());
        // Presized from the connection count; the number affects capacity only, never contents.
        _compPortToConnections = new HashMap
            <Component,Map<Port,Set<Connection>>>(
                    topology._connections.size());
        _compPortToConnection = new HashMap<Component,Map<Port,Connection>>(
                topology._connections.size());
        _observable = new HashSet<ComponentPort>(topology._observable);
        // Starts as a shallow copy whose values still point at the source's sets; the loop below
        // replaces each present set with its own copy.
        _compToObservable = new HashMap<Component,Set<Port>>(
                topology._compToObservable);
        // Walks the source's active subsystem, so only its components receive copied entries. Each
        // source index must hold an entry for every such component, as both the public constructor
        // and apply's activation step ensure, since copying a null set fails.
        for (Component component : topology._sub) {
            Set<Connection> connections = topology._compToConnections.get(
                    component);
            // Replaces the shared set with a private copy; without it, removals done by apply
            // would reach the original topology's set, or be refused by its read-only wrapper.
            connections = new HashSet<Connection>(connections);
            _compToConnections.put(component,connections);
            connections = topology._targetCompToConnections.get(component);
            // Target and source sets get the same private-copy treatment, for the same reason.
            connections = new HashSet<Connection>(connections);
            _targetCompToConnections.put(component,connections);
            connections = topology._sourceCompToConnections.get(component);
            connections = new HashSet<Connection>(connections);
            _sourceCompToConnections.put(component,connections);
            Map<Port,Set<Connection>> oldCompPorts =
                topology._compPortToConnections.get(component);
            Map<Port,Set<Connection>> compPorts =
                new HashMap<Port,Set<Connection>>();
            // Only the component's declared output ports are copied, keeping exactly one set per
            // output port as connections(Component,Port) expects.
            for (Port port : component.outputPorts()) {
                Set<Connection> portConnections = oldCompPorts.get(port);
                // Each port's set is copied too, so removing a connection from a port set in apply
                // leaves the original port set intact.
                portConnections = new HashSet<Connection>(portConnections);
                compPorts.put(port,portConnections);
            }
            _compPortToConnections.put(component,compPorts);
            Map<Port,Connection> portConnection = topology
                ._compPortToConnection.get(component);
            // The input-port map is sparse (only connected ports have a key) and is copied whole.
            portConnection = new HashMap<Port,Connection>(portConnection);
            _compPortToConnection.put(component,portConnection);
            Set<Port> compObservable =
                topology._compToObservable.get(component);
            // Unlike the other indexes, the observable index may lack an entry for a component, so
            // a missing set is skipped instead of copied.
            if (compObservable != null)
                _compToObservable.put(component,
                        new HashSet<Port>(compObservable));
        }
        // Computed once, after every field is assigned, and returned unchanged by hashCode.
        _hash = super.hashCode();
    }


    /**
     * Creates a new fast access topology with the given subsystem, set
     * of connections and set of observable ports.
     *
     * @param components the components of the subsystem of this
     * topology.
     * @param connectionList the set of connections in this topology.
     * @param observables the set of oberservable ports in this topology.
     */
    public FastAccessTopology(Collection<Component> components,
            Collection<Connection> connectionList,
            Collection<ComponentPort> observables) {
        // Every index is built in a local mutable map, filled, and only then published through
        // read-only wrappers, so the final fields of a topology built here never expose a writable
        // container.
        Map<String,Component> nameToComponent = new HashMap
            <String,Component>(components.size());
        Map<Component,Set<Connection>> compToConnections = new HashMap
            <Component,Set<Connection>>(components.size());
        Map<Component,Set<Connection>> targetCompToConnections = new HashMap
            <Component,Set<Connection>>(components.size());
        Map<Component,Set<Connection>> sourceCompToConnections = new HashMap
            <Component,Set<Connection>>(components.size());
        Map<Component,Map<Port,Set<Connection>>> compPortToConnections
            = new HashMap
                <Component,Map<Port,Set<Connection>>>(components.size());
        Map<Component,Map<Port,Connection>> compPortToConnection = new HashMap
            <Component,Map<Port,Connection>>(components.size());
        Map<Component,Set<Port>> compToObservable = new HashMap
            <Component,Set<Port>>(components.size());
        _sub = new ExplicitSubsystem(components);
        // Gives every component an empty entry in each index before any connection is read. That
        // is what lets the connection loop tell an unlisted component (null entry) from one that
        // has no connections yet. A later component with the same name replaces the earlier one in
        // the name map.
        for (Component component : components) {
            nameToComponent.put(component.getName(),component);
            compToConnections.put(component,new HashSet<Connection>());
            targetCompToConnections.put(component,new HashSet<Connection>());
            sourceCompToConnections.put(component,new HashSet<Connection>());
            Map<Port,Set<Connection>> compPorts =
                new HashMap<Port,Set<Connection>>(
                        component.numberOfOutputPorts());
            compPortToConnections.put(component,compPorts);
            // One empty set per declared output port; a connection whose source port is not among
            // them finds no set in the loop below.
            for (Port port : component.outputPorts()) {
                compPorts.put(port,new HashSet<Connection>());
            }
            // Input-port maps start empty and gain a key only when a connection targets that port.
            compPortToConnection.put(component,
                    new HashMap<Port,Connection>());
            compToObservable.put(component,new HashSet<Port>());
        }
        _nameToComponent = Collections.unmodifiableMap(
                nameToComponent);
        // Copying into a HashSet drops duplicates from the global set, but the loop below still
        // visits every element of the original list.
        _connections = Collections.unmodifiableSet(
                new HashSet<Connection>(connectionList));
        // Registers each connection in six places across five indexes: the component sets of both
        // ends, the source set and source-port set of the source component, and the target set and
        // input-port slot of the target component.
        for (Connection connection : connectionList) {
            Component sourceComponent = connection.getSourceComponent();
            Port sourcePort = connection.getSourcePort();
            Set<Connection> currentConnections =
                compToConnections.get(sourceComponent);
            // A null set means the source component was not in the components collection, so the
            // connection refers to a component that is not active.
            if (currentConnections == null)
                throw new IllegalArgumentException("Component of " +
                        "connection " + connection + " is not active.");
            currentConnections.add(connection);
            Set<Connection> sourceCompConnections =
                sourceCompToConnections.get(sourceComponent);
            sourceCompConnections.add(connection);
            Map<Port,Set<Connection>> compPorts =
                compPortToConnections.get(sourceComponent);
            // The source port must be one of the source component's output ports for this lookup
            // to find a set.
            currentConnections = compPorts.get(sourcePort);
            currentConnections.add(connection);
            Component targetComponent = connection.getTargetComponent();
            Port targetPort = connection.getTargetPort();
            // Same membership check for the target end. If source and target are the same
            // component, the connection goes into the same set twice and the set keeps one copy.
            currentConnections = compToConnections.get(targetComponent);
            if (currentConnections == null)
                throw new IllegalArgumentException("Component of " +
                        "connection " + connection + " is not active.");
            currentConnections.add(connection);
            Set<Connection> targetCompConnections =
                targetCompToConnections.get(targetComponent);
            targetCompConnections.add(connection);
            Map<Port,Connection> targetPortToConnection =
                compPortToConnection.get(targetComponent);
            // Map.put returns the previous connection on this input port, so a non-null result
            // means the port is already fed. For example, a list holding the same connection twice
            // fails here on its second occurrence, and two sources wired to one input port fail on
            // the second of them.
            if (targetPortToConnection.put(targetPort,connection) != null)
                throw new IllegalArgumentException("Two or more " +
                        "connections for the input port " +
                        targetPort.getName() + " of component " +
                        targetComponent.getName());
        }
        // Second pass, run once every connection is registered: each inner set and map is wrapped
        // read-only and stored back under the same key. Wrapping must wait until now because the
        // loop above still adds to these containers.
        for (Component component : components) {
            Set<Connection> compConnections =
                compToConnections.get(component);
            compConnections = Collections.unmodifiableSet(compConnections);
            compToConnections.put(component,compConnections);
            Set<Connection> targetCompConnections =
                targetCompToConnections.get(component);
            targetCompConnections = Collections.unmodifiableSet(
                    targetCompConnections);
            targetCompToConnections.put(component,targetCompConnections);
            Set<Connection> sourceCompConnections =
                sourceCompToConnections.get(component);
            sourceCompConnections = Collections.unmodifiableSet(
                    sourceCompConnections);
            sourceCompToConnections.put(component,sourceCompConnections);
            Map<Port,Set<Connection>> compPorts =
                compPortToConnections.get(component);
            // The per-port sets are wrapped one by one before their enclosing map, so both levels
            // refuse changes.
            for (Port port : component.outputPorts()) {
                Set<Connection> connections = compPorts.get(port);
                connections = Collections.unmodifiableSet(connections);
                compPorts.put(port,connections);
            }
            compPorts = Collections.unmodifiableMap(compPorts);
            compPortToConnections.put(component,compPorts);
            Map<Port,Connection> compPortConnections =
                    compPortToConnection.get(component);
            compPortConnections = Collections.unmodifiableMap(
                    compPortConnections);
            compPortToConnection.put(component,compPortConnections);
        }
        _compToConnections = Collections.unmodifiableMap(
                compToConnections);
        _targetCompToConnections = Collections.unmodifiableMap(
                targetCompToConnections);
        _sourceCompToConnections = Collections.unmodifiableMap(
                sourceCompToConnections);
        _compPortToConnections = Collections.unmodifiableMap(
                compPortToConnections);
        _compPortToConnection = Collections.unmodifiableMap(
                compPortToConnection);
        // The global observable set keeps its own deduplicated copy of the collection.
        _observable = Collections.unmodifiableSet(
                new HashSet<ComponentPort>(observables));
        // Files each observable port under its component; that component must be in the components
        // collection, since only those received a set above.
        for (ComponentPort observable : observables) {
            compToObservable.get(observable.getComponent()).add(
                    observable.getPort());
        }
        // Wrapped only now, after the loop above has added every observable port.
        for (Component component : components) {
            Set<Port> compObservable = compToObservable.get(component);
            compObservable = Collections.unmodifiableSet(compObservable);
            compToObservable.put(component,compObservable);
        }
        _compToObservable = Collections.unmodifiableMap(
                compToObservable);
        _hash = super.hashCode();
    }

    
    //
    // Topolog interface.
    //
    public Component getComponent(String name) {
        // A direct lookup in the name index; a name with no active component gives null.
        return _nameToComponent.get(name);
    }
    public boolean isActive(Component component) {
        // Membership is answered by the subsystem, not by the name index.
        return _sub.containsComponent(component);
    }
    public Collection<Connection> connections() {
        // Returns the stored set itself, the same object on every call and with no copy; for a
        // topology built by the public constructor it is a read-only view.
        return _connections;
    }
    public Collection<Connection> connections(Component component) {
        // Every active component has an entry, so a null lookup means the component is not part of
        // this topology or the indexes disagree. Either way an Error is raised rather than
        // returning null.
        Set<Connection> connections = _compToConnections.get(component);
        if (connections == null) {
            throw new Error("Internal error: null set of connections " +
                    "for component "+component.toString()+".");
        }
        return connections;
    }
    public Collection<Connection> targetConnections(Component component) {
        // Holds only connections whose target is this component; a missing entry is handled as in
        // connections(Component).
        Set<Connection> connections = _targetCompToConnections.get(component);
        if (connections == null) {
            throw new Error("Internal error: null set of connections " +
                    "for component "+component.toString()+".");
        }
        return connections;
    }
    public Collection<Connection> sourceConnections(Component component) {
        // Holds only connections whose source is this component; same null rule as the two methods
        // above.
        Set<Connection> connections = _sourceCompToConnections.get(component);
        if (connections == null) {
            throw new Error("Internal error: null set of connections " +
                    "for component "+component.toString()+".");
        }
        return connections;
    }
    public Collection<Connection> connections(Component component, Port port) {
        // Only output ports carry a set of connections, since one output port may feed many
        // inputs; input ports are answered by getConnection instead.
        if (port.isInputPort())
            throw new IllegalArgumentException("The port "+port.toString()
                    +" is not an output port.");
        Map<Port,Set<Connection>> connections = _compPortToConnections.get(
                component);
        if (connections == null)
            throw new Error("Internal error: null set of connections " +
                    "for component "+component.toString()+".");
        // Each declared output port of an active component has a set, possibly empty, so null
        // means the port is not one of that component's output ports.
        Set<Connection> connectionSet = connections.get(port);
        if (connectionSet == null)
            throw new Error("Internal error: null set of connections " +
                    "for component "+component.toString()+"and port " +
                    port.toString()+".");
        return connectionSet;
    }
    public Connection getConnection(Component component, Port port) {
        // The mirror check of connections(Component,Port): an input port has at most one
        // connection, so a single value is returned.
        if (! port.isInputPort())
            throw new IllegalArgumentException("The port "+port.toString()
                    +" is not an input port.");
        Map<Port,Connection> portToConnection;
        try {
            portToConnection = _compPortToConnection.get(component);
        } catch (ClassCastException e) {
            throw new Error("Internal error: _compPortToConnection"+
                    ".get("+component.toString()+") should be a Map"+
                    " but is a "+
                    _compPortToConnection.get(component).
                    getClass().toString());
        }
        if (portToConnection == null)
            throw new Error("Internal error: null set of connections " +
                    "for component "+component.toString()+".");
        // The per-component map holds only connected input ports, so null here is a normal answer
        // meaning the port is unconnected.
        return portToConnection.get(port);
    }
    public Collection<ComponentPort> observablePorts() {
        // Returns the stored set, not a copy.
        return _observable;
    }
    public Collection<Port> observablePorts(Component component) {
        // Returns the component's own set of observable ports; a component with no entry yields
        // null, as Map.get does.
        return _compToObservable.get(component);
    }
    public boolean isObservable(Component component, Port port) {
        // Reads the per-component set directly, so the component must have an entry in the
        // observable index.
        return _compToObservable.get(component).contains(port);
    }
    public Topology newApply(CompositeSystem context,
            ReconfigurationPattern pattern,
            Map<String,String> variables) {
        Subsystem sub = _sub;
        Map<String,Component> nameToComponent = _nameToComponent;
        Set<Connection> connections = _connections;
        Map<Component,Set<Connection>> compToConnections =
            _compToConnections;
        Map<Component,Set<Connection>> sourceCompToConnections =
                _sourceCompToConnections;
        Map<Component,Set<Connection>> targetCompToConnections =
                _targetCompToConnections;
        Map<Component,Map<Port,Set<Connection>>> compPortToConnections =
                _compPortToConnections;
        Map<Component,Map<Port,Connection>> compPortToConnection =
                _compPortToConnection;
        Set<ComponentPort> observable = _observable;
        Map<Component,Set<Port>> compToObservable = _compToObservable;

        for (ConnectionAction conn : pattern.deconnections()) {
            Connection connection = conn.getConnection(context,variables);
            if (connections == _connections) {
                connections = new HashSet<Connection>(connections);
                compToConnections =
                    new HashMap<Component,Set<Connection>>(
                            compToConnections);
                sourceCompToConnections = new HashMap
                    <Component,Set<Connection>>(
                            sourceCompToConnections);
                targetCompToConnections = new HashMap
                    <Component,Set<Connection>>(
                            targetCompToConnections);
                compPortToConnections = new HashMap
                    <Component,Map<Port,Set<Connection>>>(
                            compPortToConnections);
                compPortToConnection = new HashMap
                    <Component,Map<Port,Connection>>(
                            compPortToConnection);
            }
            connections.remove(connection);
            Component component = connection.getSourceComponent();
            Set<Connection> compConnections =
                compToConnections.get(component);
            if (compConnections == _compToConnections.get(component)) {
                compConnections = new HashSet<Connection>(compConnections);
                compToConnections.put(component,compConnections);
            }
            compConnections.remove(connection);
            compConnections = sourceCompToConnections.get(component);
            if (compConnections == _sourceCompToConnections.get(component)) {
                compConnections = new HashSet<Connection>(compConnections);
                sourceCompToConnections.put(component,compConnections);
            }
            compConnections.remove(connection);
            Map<Port,Set<Connection>> compPortConnections =
                compPortToConnections.get(component);
            if (compPortConnections == _compPortToConnections.get(component)) {
                compPortConnections = new HashMap<Port,Set<Connection>>(
                        compPortConnections);
                compPortToConnections.put(component,compPortConnections);
            }
            Port port = connection.getSourcePort();
            compConnections = compPortConnections.get(port);
            if (compConnections == _compPortToConnections.get(component).get(
                            port)) {
                compConnections = new HashSet<Connection>(compConnections);
                compPortConnections.put(port,compConnections);
            }
            compConnections.remove(connection);
            component = connection.getTargetComponent();
            compConnections = compToConnections.get(component);
            if (compConnections == _compToConnections.get(component)) {
                compConnections = new HashSet<Connection>(compConnections);
                compToConnections.put(component,compConnections);
            }
            compConnections.remove(connection);
            compConnections = targetCompToConnections.get(component);
            if (compConnections == _targetCompToConnections.get(component)) {
                compConnections = new HashSet<Connection>(compConnections);
                targetCompToConnections.put(component,compConnections);
            }
            compConnections.remove(connection);
            Map<Port,Connection> compTargetPortConnections = 
                compPortToConnection.get(component);
            if (compTargetPortConnections ==
                    _compPortToConnection.get(component)) {
                compTargetPortConnections = new HashMap<Port,Connection>(
                        compTargetPortConnections);
                compPortToConnection.put(component,compTargetPortConnections);
            }
            compTargetPortConnections.remove(connection.getTargetPort());
        }
        for (ObservableAction obs : pattern.unobservationActions()) {
            ComponentPort componentPort = obs.getComponentPort(
                    context,variables);
            if (observable == _observable) {
                observable = new HashSet<ComponentPort>(_observable);
                compToObservable = new HashMap<Component,Set<Port>>(
                        _compToObservable);
            }
            observable.remove(componentPort);
            Component component = componentPort.getComponent();
            Port port = componentPort.getPort();
            Set<Port> componentObservable = compToObservable.get(component);
            if (componentObservable == _compToObservable.get(component)) {
                componentObservable = new HashSet<Port>(
                        _compToObservable.get(component));
                compToObservable.put(component,componentObservable);
            }
            componentObservable.remove(port);
        }
        for (ActivationAction act : pattern.deactivations()) {
            Component component = act.getComponent(context,variables);
            Set<Connection> connectionSet = compToConnections.get(
                    component);
            if (! connectionSet.isEmpty()) {
                throw new IllegalArgumentException("Cannot deactivate "+
                        "component "+component+": still connected.");
            }
            Set<Port> observedPorts = compToObservable.get(component);
            if (! observedPorts.isEmpty()) {
                throw new IllegalArgumentException("Cannot deactivate "+
                        "component "+component+": still observed.");
            }
            if (sub == _sub) {
                nameToComponent = new HashMap<String,Component>(
                        nameToComponent);
            }
            nameToComponent.remove(component.getName());
        }
        for (ActivationAction act : pattern.activations()) {
            Component component = act.getComponent(context,variables);
            if (sub == _sub)
                nameToComponent = new HashMap<String,Component>(nameToComponent);
            sub = sub.addElement(component);
            nameToComponent.put(component.getName(),component);
        }
        for (ObservableAction obs : pattern.observationActions()) {
            ComponentPort componentPort = obs.getComponentPort(context, variables);
            if (observable == _observable) {
                observable = new HashSet<ComponentPort>(_observable);
                compToObservable = new HashMap<Component,Set<Port>>(
                        _compToObservable);
            }
            observable.add(componentPort);
            Component component = componentPort.getComponent();
            Port port = componentPort.getPort();
            Set<Port> componentObservable = compToObservable.get(component);
            if (componentObservable == _compToObservable.get(component)) {
                componentObservable = new HashSet<Port>(_compToObservable.get(component));
                compToObservable.put(component,componentObservable);
            }
            componentObservable.add(port);
        }
        return null;
    }

    public Topology apply(CompositeSystem context,
            ReconfigurationPattern pattern,
            Map<String,String> variables) {
        /* 
         * Construct a new topology from the old one. Fields of the old
         * one are distributed to the new one, EXCEPT for sets of
         * connections (attribute _compToConnections), which are
         * somehow duplicated before beeing modified to hold the new
         * values.
         *
         * TODO: faire plus joli...
         */
        FastAccessTopology reconfigured = new FastAccessTopology(this);
        // reconfigured is a copy whose containers are its own, and all edits below go to it; if a
        // check throws, the partly edited copy is simply not returned. Disconnections run first
        // because a component can be deactivated only once it has no connections left.
        for (ConnectionAction conn : pattern.deconnections()) {
            // Each name may be a pattern variable; a null result means the variable has no value
            // in variables, and that is rejected before any lookup.
            String sourceName = conn.getSourceComponent(variables);
            String targetName = conn.getTargetComponent(variables);
            String sourcePortName = conn.getSourcePort(variables);
            String targetPortName = conn.getTargetPort(variables);
            if (sourceName == null)
                throw new IllegalArgumentException("The variable " +
                        conn.getSourceComponent() +
                        " is not instanciated.");
            if (targetName == null)
                throw new IllegalArgumentException("The variable " +
                        conn.getTargetComponent() +
                        " is not instanciated.");
            if (sourcePortName == null)
                throw new IllegalArgumentException("The variable " +
                        conn.getSourcePort() + " is not instanciated.");
            if (targetPortName == null)
                throw new IllegalArgumentException("The variable " +
                        conn.getTargetPort() + " is not instanciated.");

            // Components are resolved through the context, not through this topology, so a
            // disconnection may name any component the context knows.
            Component sourceComponent = context.getComponent(sourceName);
            if (sourceComponent == null)
                throw new IllegalArgumentException("The component " +
                        sourceName + " is unknown.");
            Component targetComponent = context.getComponent(targetName);
            if (targetComponent == null)
                throw new IllegalArgumentException("The component " +
                        targetName + " is unknown.");
            // The source must resolve to an output port and the target to an input port, matching
            // how connections are indexed.
            Port sourcePort = sourceComponent.getOutputPort(
                    sourcePortName);
            if (sourcePort == null)
                throw new IllegalArgumentException("The output port "+
                        sourcePortName + " is unknown.");
            Port targetPort = targetComponent.getInputPort(
                    targetPortName);
            if (targetPort == null)
                throw new IllegalArgumentException("The input port "+
                        targetPortName + " is unknown.");
            // A fresh Connection is built from the resolved parts, so removal from the hash set
            // relies on it being equal to, and hashing like, the stored one.
            Connection c = new Connection(sourceComponent,sourcePort,
                    targetComponent,targetPort);
            // Removing from the global set doubles as the existence check: false means there is no
            // such connection, and no index has been touched yet for it.
            if (! reconfigured._connections.remove(c))
                throw new IllegalArgumentException("The connection " +
                        c.toString() + " does not exist.");
            // The connection is then taken out of each per-component index, undoing the six
            // insertions made by the constructor or by the connection step below.
            reconfigured._compToConnections
                .get(sourceComponent).remove(c);
            reconfigured._compToConnections
                .get(targetComponent).remove(c);
            reconfigured._targetCompToConnections
                .get(targetComponent).remove(c);
            reconfigured._sourceCompToConnections
                .get(sourceComponent).remove(c);
            reconfigured._compPortToConnections
                .get(sourceComponent).get(sourcePort).remove(c);
            // The input port's key is removed, not set to null, so getConnection then returns null
            // for it.
            reconfigured._compPortToConnection
                .get(targetComponent).remove(targetPort);
        }

        // Unobservations also come before deactivations, because a component that still has
        // observable ports cannot be deactivated.
        for (ObservableAction obs : pattern.unobservationActions()) {
            String compName = obs.getCompName(variables);
            if (compName == null)
                throw new IllegalArgumentException("The variable "+
                        obs.getCompName()+" is not instanciated.");
            Component component = context.getComponent(compName);
            if (component == null)
                throw new IllegalArgumentException("The component " +
                        compName + " does not exist.");
            String portName = obs.getPortName(variables);
            if (portName == null)
                throw new IllegalArgumentException("The port "+
                        obs.getPortName()+" is not instanciated.");
            // getPort is used rather than getOutputPort or getInputPort, so a port of either
            // direction can be named.
            Port port = component.getPort(portName);
            if (port == null)
                throw new IllegalArgumentException("The port " +
                        portName + " does not exist on the component " +
                        compName + ".");
            // Removal from the global set is the check: false means the port was not observable.
            if (! reconfigured._observable.remove(
                        component.getComponentPort(port)))
                throw new IllegalArgumentException("The port " +
                        portName + " of component " + compName +
                        " cannot be set to unobservable "+
                        "(is not observable).");
            reconfigured._compToObservable.get(component).remove(port);
        }

        // The component must be active in the copy. If it is not, the failure is reported as
        // NotApplicableReconfiguration rather than IllegalArgumentException, marking the pattern
        // as not applicable to this topology.
        for (ActivationAction acti : pattern.deactivations()) {
            String compName = acti.getName(variables);
            if (compName == null)
                throw new IllegalArgumentException("The variable "+
                        acti.getName()+" is not instanciated.");
            Component component = context.getComponent(compName);
            if (component == null)
                throw new IllegalArgumentException("The component " +
                        compName + " does not exist.");
            if (! reconfigured._sub.containsComponent(component))
                throw new NotApplicableReconfiguration(this,pattern,variables,
                        "The component " + component.toString() +
                        " could not be deactivated" +
                        " (is not active in the current topology).");
            // The subsystem is replaced by the one removeElement returns, and the component's
            // entries are then dropped from every index.
            reconfigured._sub = reconfigured._sub.removeElement(component);
            reconfigured._nameToComponent.remove(compName);
            // The removed set must be empty. For example, a component with one connection left
            // gives size 1 and the whole apply fails, which is why disconnections run earlier in
            // the same pattern.
            if (reconfigured._compToConnections.remove(component).size()!=0)
                throw new IllegalArgumentException("Component "+compName+" cannot be removed as it still contain connections.");
            reconfigured._targetCompToConnections.remove(component);
            reconfigured._sourceCompToConnections.remove(component);
            reconfigured._compPortToConnections.remove(component);
            reconfigured._compPortToConnection.remove(component);
            // The removed observable set must likewise be empty, which the earlier unobservation
            // step makes possible.
            if (reconfigured._compToObservable.remove(component).size()!=0)
                throw new IllegalArgumentException("Component "+compName+" cannot be removed as some ports are still observable.");
        }

        // Activation runs after deactivation, so a name freed by a deactivation in the same
        // pattern can be reused here; activating an already active component is reported as
        // NotApplicableReconfiguration.
        for (ActivationAction acti : pattern.activations()) {
            String compName = acti.getName(variables);
            if (compName == null)
                throw new IllegalArgumentException("The variable "+
                        acti.getName()+" is not instanciated.");
            Component component = context.getComponent(compName);
            if (component == null)
                throw new IllegalArgumentException("The component " +
                        compName + " does not exist.");
            if (reconfigured._sub.containsComponent(component))
                throw new NotApplicableReconfiguration(this,pattern,variables,
                        "The component " + component.toString() +
                        " could not be activated" +
                        " (is already active in the current topology).");
            reconfigured._sub = reconfigured._sub.addElement(component);
            reconfigured._nameToComponent.put(compName,component);
            // The new component gets the same empty entries the public constructor creates,
            // including one empty set per output port and an empty input-port map, so later
            // observations and connections in this pattern can be indexed.
            reconfigured._compToConnections.put(component,
                    new HashSet<Connection>());
            reconfigured._targetCompToConnections.put(component,
                    new HashSet<Connection>());
            reconfigured._sourceCompToConnections.put(component,
                    new HashSet<Connection>());
            Map<Port,Set<Connection>> compPorts =
                new HashMap<Port,Set<Connection>>();
            for (Port port : component.outputPorts()) {
                compPorts.put(port,new HashSet<Connection>());
            }
            reconfigured._compPortToConnections.put(component,compPorts);
            reconfigured._compPortToConnection.put(component,
                    new HashMap<Port,Connection>());
            reconfigured._compToObservable.put(component,
                    new HashSet<Port>());
        }

        // Observations run after activations and resolve the component through reconfigured, not
        // context, so only components active in the result, including ones just activated, can be
        // made observable.
        for (ObservableAction obs : pattern.observationActions()) {
            String compName = obs.getCompName(variables);
            if (compName == null)
                throw new IllegalArgumentException("The variable "+
                        obs.getCompName()+" is not instanciated.");
            Component component = reconfigured.getComponent(compName);
            if (component == null)
                throw new IllegalArgumentException("The component " +
                        compName + " does not exist.");
            String portName = obs.getPortName(variables);
            if (portName == null)
                throw new IllegalArgumentException("The port "+
                        obs.getPortName()+" is not instanciated.");
            Port port = component.getPort(portName);
            if (port == null)
                throw new IllegalArgumentException("The port " +
                        portName + " does not exist on the component " +
                        compName + ".");
            // add returns false when the port is already observable, which fails the pattern.
            if (! reconfigured._observable.add(
                        component.getComponentPort(port)))
                throw new IllegalArgumentException("The port " +
                        portName + " of component " + compName +
                        " cannot be set to observable "+
                        "(is already observable).");
            reconfigured._compToObservable.get(component).add(port);
        }

        // Connections come last so they can use components activated earlier in the same pattern,
        // and input ports freed by its disconnections.
        for (ConnectionAction conn : pattern.connections()) {
            String sourceName = conn.getSourceComponent(variables);
            String targetName = conn.getTargetComponent(variables);
            String sourcePortName = conn.getSourcePort(variables);
            String targetPortName = conn.getTargetPort(variables);
            if (sourceName == null)
                throw new IllegalArgumentException("The variable " +
                        conn.getSourceComponent() +
                        " is not instanciated.");
            if (targetName == null)
                throw new IllegalArgumentException("The variable " +
                        conn.getTargetComponent() +
                        " is not instanciated.");
            if (sourcePortName == null)
                throw new IllegalArgumentException("The variable " +
                        conn.getSourcePort() + " is not instanciated.");
            if (targetPortName == null)
                throw new IllegalArgumentException("The variable " +
                        conn.getTargetPort() + " is not instanciated.");

            // Both ends are resolved through reconfigured, so each must be active in the resulting
            // topology; a connection from a component to itself is refused.
            Component sourceComponent = reconfigured.getComponent(sourceName);
            if (sourceComponent == null)
                throw new IllegalArgumentException("The component " +
                        sourceName + " is unknown.");
            Component targetComponent = reconfigured.getComponent(targetName);
            if (targetComponent == null)
                throw new IllegalArgumentException("The component " +
                        targetName + " is unknown.");
            if (sourceComponent==targetComponent)
                    throw new IllegalArgumentException("Cannot connect the same component");
            Port sourcePort = sourceComponent.getOutputPort(
                    sourcePortName);
            if (sourcePort == null)
                throw new IllegalArgumentException("The output port "+
                        sourcePortName + " is unknown.");
            Port targetPort = targetComponent.getInputPort(
                    targetPortName);
            if (targetPort == null)
                throw new IllegalArgumentException("The input port "+
                        targetPortName + " is unknown.");
            Connection c = new Connection(sourceComponent,sourcePort,
                    targetComponent,targetPort);
            // The global add is the duplicate check: false means an equal connection is already
            // present.
            if (! reconfigured._connections.add(c))
                throw new IllegalArgumentException("The connection " +
                        c.toString() + " already exists.");
            reconfigured._compToConnections
                .get(sourceComponent).add(c);
            reconfigured._compToConnections
                .get(targetComponent).add(c);
            reconfigured._targetCompToConnections
                .get(targetComponent).add(c);
            reconfigured._sourceCompToConnections
                .get(sourceComponent).add(c);
            reconfigured._compPortToConnections
                .get(sourceComponent).get(sourcePort).add(c);
            reconfigured._compPortToConnection
                .get(targetComponent).put(targetPort, c);
        }
        return reconfigured;
    }
    public boolean canBeTriggered(Component component, Event event) {
        // Check action and spontaneous ports.
        ComponentType type = component.getType();
        Port port = event.getPort();
        if (type.isActionPort(port) || type.isSpontaneousPort(port))
            return true;
        // Check other ports.
        if (port.isInputPort()) {
            // An input port can be triggered only if a connection feeds it and that connection's
            // source port may emit the message; an unconnected input port gives false.
            Connection connection = getConnection(component,port);
            if (connection == null)
                return false;
            if (! connection.getSourcePort().mayOccur(event.getMessage()))
                return false;
        } else {
            // An output port needs every connected target port to accept the message. With no
            // connections the loop never runs and the result is true, so an unconnected output
            // port can always be triggered.
            for (Connection conn : connections(component,port)) {
                if (! conn.getTargetPort().mayOccur(event.getMessage()))
                    return false;
            }
        }
        return true;
    }
    public Subsystem activeSubsystem() {
        // Returns the subsystem as held; in a result of apply it is the one produced by the
        // addElement and removeElement calls.
        return _sub;
    }

    
    //
    // Objects methods (overriden).
    //
    public int hashCode() {
        // Returns the value cached by the constructor instead of recomputing it.
        return _hash;
    }
    public boolean equals(Object o) {
        // Identity is a shortcut; any other object is compared by the superclass.
        if (o == this)
            return true;
        return super.equals(o);
    }

}
