/*
 * Builds the topology that results from applying a reconfiguration pattern, instantiated by a
 * variable map, to the current topology. A topology is held as three parts: the active subsystem,
 * a set of connections and a set of observable component ports. apply copies these parts into a
 * new topology and then works through the pattern's actions in a fixed order: removals of
 * connections and observations, then deactivations, then activations, then additions of
 * observations and connections. It throws at the first action that cannot be carried out. The
 * accessors expose the parts as read-only views.
 */
package edu.belvalin.csdl;

import edu.belvalin.util.UnmodifiableSet;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;

public class FastReconfigTopology
    extends AbstractTopology
    implements Topology
{

    private FastReconfigTopology()
    {
        super();
        _comps = new ExplicitSubsystem();
        _connections = new HashSet();
        _obs = new HashSet();
    }

    /**
     * Takes the other topology's active subsystem as it is, but fills fresh hash sets with its
     * connections and observable ports, so later adds and removes on this topology's sets leave
     * the source's collections unchanged.
     */
    public FastReconfigTopology(Topology top)
    {
        _comps = top.activeSubsystem();

        _connections = new HashSet();
        for( Connection con : top.connections() )
            _connections.add(con);

        _obs = new HashSet();
        for( ComponentPort cp : top.observablePorts() )
            _obs.add(cp);
    }

    /**
     * Returns a new topology and does not reassign any field of this one. Every variable an action
     * uses must be bound in inst, and every named component and port must resolve, or an
     * IllegalArgumentException is thrown. Deactivating an inactive component, or activating an
     * active one, throws NotApplicableReconfiguration instead, carrying this topology, the pattern
     * and the instantiation.
     */
    @Override
    public Topology apply(CompositeSystem cs, ReconfigurationPattern r, Map<String,String> inst)
    {
        FastReconfigTopology res = new FastReconfigTopology(this);

        // Connections are removed first because a component can only be deactivated once it has no
        // connections, so a pattern that both disconnects and deactivates a component relies on
        // this order.
        for( ConnectionAction ca : r.deconnections() )
        {
            String s_source = ca.getSourceComponent(inst);
            String s_target = ca.getTargetComponent(inst);
            String s_psource = ca.getSourcePort(inst);
            String s_ptarget = ca.getTargetPort(inst);
            if( s_source == null )
                throw new IllegalArgumentException
                    ("The variable " + ca.getSourceComponent() + " is not instanciated.");
            if( s_target == null )
                throw new IllegalArgumentException
                    ("The variable " + ca.getTargetComponent() + " is not instanciated.");
            if( s_psource == null )
                throw new IllegalArgumentException
                    ("The variable " + ca.getSourcePort() + " is not instanciated.");
            if( s_ptarget == null )
                throw new IllegalArgumentException
                    ("The variable " + ca.getTargetPort() + " is not instanciated.");
            // For removals, components are looked up in the composite system cs, whereas the later
            // observation and connection loops resolve them through the resulting topology res.
            Component csource = cs.getComponent(s_source);
            if( csource == null )
                throw new IllegalArgumentException
                    ("The component " + s_source + " is unknown.");
            Component ctarget = cs.getComponent(s_target);
            if( ctarget == null )
                throw new IllegalArgumentException
                    ("The component " + s_target + " is unknown.");
            Port psource = csource.getOutputPort(s_psource);
            if( psource == null )
                throw new IllegalArgumentException
                    ("The output port " + s_psource + " is unknown.");
            Port ptarget = ctarget.getInputPort(s_ptarget);
            if( ptarget == null )
                throw new IllegalArgumentException
                    ("The input port " + s_ptarget + " is unknown.");

            // The removal succeeds only if the set holds a connection equal to this freshly built
            // one, so Connection's equality decides whether it "exists". A false from remove means
            // nothing was removed, and the action fails.
            Connection c = new Connection(csource, psource, ctarget, ptarget);
            if( !res._connections.remove(c) )
                throw new IllegalArgumentException
                    ("The connection " + c.toString() + " does not exist.");
        }

        // Unobservations also come before deactivations, since a component with any observable
        // port cannot be deactivated.
        for( ObservableAction oa : r.unobservationActions() )
        {
            String compName = oa.getCompName(inst);
            if( compName == null )
                throw new IllegalArgumentException
                    ("The variable " + oa.getCompName() + " is not instanciated.");
            Component c = cs.getComponent(compName);
            if( c == null )
                throw new IllegalArgumentException
                    ("The component " + compName + " does not exist.");
            String portName = oa.getPortName(inst);
            if( portName == null )
                throw new IllegalArgumentException
                    ("The port " + oa.getPortName() + " is not instanciated.");
            Port p = c.getPort(portName);
            if( p == null )
                throw new IllegalArgumentException
                    ("The port " + portName + " does not exist on the component " +
                     compName + '.');
            // Removes the port's component-port pair from res's own set; a false return means it
            // was not observable.
            if( !res._obs.remove(c.getComponentPort(p)) )
                throw new IllegalArgumentException
                    ("The port " + portName + " of component " + compName +
                     " cannot be set to unobservable (is not observable).");
        }

        // Deactivations run before activations. A pattern naming the same active component in both
        // removes it and then re-adds it, while an inactive component named in both fails at the
        // deactivation check.
        for( ActivationAction aa : r.deactivations() )
        {
            String s = aa.getName(inst);
            if( s == null )
                throw new IllegalArgumentException
                    ("The variable " + aa.getName() + " is not instanciated.");
            Component c = cs.getComponent(s);
            if( c == null )
                throw new IllegalArgumentException
                    ("The component " + s + " does not exist.");

            if( !res._comps.containsComponent(c) )
            {
                String msg = "The component " + c.toString() + " could not be " +
                    "deactivated (is not active in the current topology).";
                throw new NotApplicableReconfiguration(this, r, inst, msg);
            }

            // Check that the component is not connected.
            if( !res.connections(c).isEmpty() )
                throw new IllegalArgumentException
                    ("Component " + s + " cannot be removed as it still contain connections.");
            // Check that no port of the component is observable.
            if( !res.observablePorts(c).isEmpty() )
                throw new IllegalArgumentException
                    ("Component " + s + " cannot be removed as some ports are still observable.");

            // res._comps is reassigned to what removeElement returns; this topology's own _comps
            // field keeps its reference.
            res._comps = res._comps.removeElement(c);
        }

        for( ActivationAction aa : r.activations() )
        {
            String s = aa.getName(inst);
            if( s == null )
                throw new IllegalArgumentException
                    ("The variable " + aa.getName() + " is not instanciated.");
            Component c = cs.getComponent(s);
            if( c == null )
                throw new IllegalArgumentException
                    ("The component " + s + " does not exist.");

            // For example, activating A when A is in the current subsystem and was not deactivated
            // earlier in the same pattern throws here.
            if( res._comps.containsComponent(c) )
            {
                String msg = "The component " + c.toString() + " could not be " +
                    "activated (is already active in the current topology).";
                throw new NotApplicableReconfiguration(this, r, inst, msg);
            }
            res._comps = res._comps.addElement(c);
        }

        // Observations and connections are added after activations, and their components are
        // resolved through res, the topology being built, instead of through cs.
        for( ObservableAction oa : r.observationActions() )
        {
            String compName = oa.getCompName(inst);
            if( compName == null )
                throw new IllegalArgumentException
                    ("The variable " + oa.getCompName() + " is not instanciated.");
            Component c = res.getComponent(compName);
            if( c == null )
                throw new IllegalArgumentException
                    ("The component " + compName + " does not exist.");
            String portName = oa.getPortName(inst);
            if( portName == null )
                throw new IllegalArgumentException
                    ("The port " + oa.getPortName() + " is not instanciated.");
            Port p = c.getPort(portName);
            if( p == null )
                throw new IllegalArgumentException
                    ("The port " + portName + " does not exist on the component " +
                     compName + '.');
            // Set.add returns false when an equal component port is already present, which is
            // reported as already observable.
            if( !res._obs.add(c.getComponentPort(p)) )
                throw new IllegalArgumentException
                    ("The port " + portName + " of component " + compName +
                     " cannot be set to observable (is already observable).");
        }

        for( ConnectionAction ca : r.connections() )
        {
            String s_source = ca.getSourceComponent(inst);
            String s_target = ca.getTargetComponent(inst);
            String s_psource = ca.getSourcePort(inst);
            String s_ptarget = ca.getTargetPort(inst);
            if( s_source == null )
                throw new IllegalArgumentException
                    ("The variable " + ca.getSourceComponent() + " is not instanciated.");
            if( s_target == null )
                throw new IllegalArgumentException
                    ("The variable " + ca.getTargetComponent() + " is not instanciated.");
            if( s_psource == null )
                throw new IllegalArgumentException
                    ("The variable " + ca.getSourcePort() + " is not instanciated.");
            if( s_ptarget == null )
                throw new IllegalArgumentException
                    ("The variable " + ca.getTargetPort() + " is not instanciated.");

            Component csource = res.getComponent(s_source);
            if( csource == null )
                throw new IllegalArgumentException
                    ("The component " + s_source + " is unknown.");
            Component ctarget = res.getComponent(s_target);
            if( ctarget == null )
                throw new IllegalArgumentException
                    ("The component " + s_target + " is unknown.");

            // This is an identity comparison: a connection whose source and target are the same
            // component object is refused, whatever the ports.
            if( csource == ctarget )
                throw new IllegalArgumentException("Cannot connect the same component");


            Port psource = csource.getOutputPort(s_psource);
            if( psource == null )
                throw new IllegalArgumentException
                    ("The output port " + s_psource + " is unknown.");

            Port ptarget = ctarget.getInputPort(s_ptarget);
            if( ptarget == null )
                throw new IllegalArgumentException
                    ("The input port " + s_ptarget + " is unknown.");

            Connection c = new Connection(csource, psource, ctarget, ptarget);
            // As with observations, a duplicate connection makes add return false, and the action
            // fails rather than being ignored.
            if( !res._connections.add(c) )
                throw new IllegalArgumentException
                    ("The connection " + c.toString() + " already exists.");
        }

        // Once every action has succeeded, res holds the copied connections and ports minus the
        // removals plus the additions, and the subsystem after deactivations and activations.
        return res;
    }

    /**
     * @deprecated Replace by the use of {@link #activeSubsystem() }.
     */
    @Override
    @Deprecated
    public UnmodifiableSet<Component> activeComponents()
    {
        return _comps.getComponents();
    }

    @Override
    public Collection<Connection> connections()
    {
        // The view is backed by the connection set, so it reflects later changes to that set, and
        // it throws UnsupportedOperationException on any attempt to modify it.
        return Collections.unmodifiableCollection(_connections);
    }

    @Override
    public Collection<ComponentPort> observablePorts()
    {
        return Collections.unmodifiableCollection(_obs);
    }

    @Override
    public Subsystem activeSubsystem()
    {
        // Returned without a wrapper, so callers get the very subsystem object this topology
        // holds.
        return _comps;
    }

    private Subsystem _comps;
    /**
     * A HashSet, so membership, add and remove rely on Connection's equals and hashCode.
     */
    private Collection<Connection> _connections;

    /**
     * Observable component ports, held and compared the same way as the connections.
     */
    private Collection<ComponentPort> _obs;

}
