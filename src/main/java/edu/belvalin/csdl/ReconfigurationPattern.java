/*
 * Describes a named reconfiguration pattern. It holds variable names, a topology precondition and
 * separate groups of activation, deactivation, connection, disconnection, observation and
 * unobservation actions. The constructor puts each group into a new HashSet, so duplicates
 * collapse by equals and the order is lost. The accessors return read-only views, and each
 * iterator method iterates one of these views. isComponent and isPort look for a name first in the
 * precondition and then across the action groups.
 */
package edu.belvalin.csdl;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;

public class ReconfigurationPattern{

    private final String _name;
    private final Collection<String> _variables;
    private final TopologyCondition _cond;
    private final Collection<ActivationAction> _active;
    private final Collection<ActivationAction> _deactive;
    private final Collection<ConnectionAction> _connections;
    private final Collection<ConnectionAction> _deconnections;
    private final Collection<ObservableAction> _observ;
    private final Collection<ObservableAction> _unobserv;

    public ReconfigurationPattern(String name,Collection<String> variables,TopologyCondition cond,Collection<ActivationAction> active,Collection<ActivationAction> deactive,Collection<ConnectionAction> connections,Collection<ConnectionAction> deconnections,Collection<ObservableAction> observ,Collection<ObservableAction> unobserv){
        _name = name;
        // Each HashSet is filled from the caller's collection; a null argument makes the HashSet
        // constructor throw NullPointerException.
        _variables = new HashSet<String>(variables);
        // The precondition is stored as given, not wrapped or rebuilt.
        _cond = cond;
        _active = new HashSet<ActivationAction>(active);
        _deactive = new HashSet<ActivationAction>(deactive);
        _connections = new HashSet<ConnectionAction>(connections);
        _deconnections = new HashSet<ConnectionAction>(deconnections);
        _observ = new HashSet<ObservableAction>(observ);
        _unobserv = new HashSet<ObservableAction>(unobserv);
    }

    public String getName(){
        return _name;
    }

    public Iterator<String> variableIterator(){
        // The iterator comes from a read-only view, so its remove throws
        // UnsupportedOperationException; the HashSet gives no fixed order.
        return variables().iterator();
    }

    public Collection<String> variables(){
        // A view of the internal set: it cannot be modified, but it reflects the set's contents.
        return Collections.unmodifiableCollection(_variables);
    }

    public Iterator<ActivationAction> activationIterator(){
        return activations().iterator();
    }

    public Collection<ActivationAction> activations(){
        return Collections.unmodifiableCollection(_active);
    }

    public Iterator<ActivationAction> deactivationIterator(){
        return deactivations().iterator();
    }

    public Collection<ActivationAction> deactivations(){
        return Collections.unmodifiableCollection(_deactive);
    }

    public Iterator<ConnectionAction> connectionIterator(){
        return connections().iterator();
    }

    public Collection<ConnectionAction> connections(){
        return Collections.unmodifiableCollection(_connections);
    }

    public Iterator<ConnectionAction> deconnectionIterator(){
        return deconnections().iterator();
    }

    public Collection<ConnectionAction> deconnections(){
        return Collections.unmodifiableCollection(_deconnections);
    }

    public Iterator<ObservableAction> observationAction(){
        return observationActions().iterator();
    }

    public Collection<ObservableAction> observationActions(){
        return Collections.unmodifiableCollection(_observ);
    }

    public Iterator<ObservableAction> unobservationAction(){
        return unobservationActions().iterator();
    }

    public Collection<ObservableAction> unobservationActions(){
        return Collections.unmodifiableCollection(_unobserv);
    }

    public TopologyCondition getPrecondition(){
        return _cond;
    }

    /**
     * 
     * @param name a component name
     * @return true if the component name is a variable name in this reconfiguration pattern
     */
    public boolean isComponent(String name){
        // The precondition's componentVariable is checked first; every loop returns true on its
        // first match.
        if (_cond.componentVariable(name)) return true;
        for (ActivationAction action : _active)
            if (action.getName().equals(name)) return true;
        for (ActivationAction action : _deactive)
            if (action.getName().equals(name)) return true;
        for (ConnectionAction action : _connections){
            // Both the source and the target side of each connection are checked.
            if (action.getSourceComponent().equals(name)) return true;
            if (action.getTargetComponent().equals(name)) return true;
        }
        for (ConnectionAction action : _deconnections){
            if (action.getSourceComponent().equals(name)) return true;
            if (action.getTargetComponent().equals(name)) return true;
        }
        // Observation actions are compared using their unresolved names, as written in the
        // pattern.
        for (ObservableAction action : _observ)
            if (action.getCompName().equals(name)) return true;
        for (ObservableAction action : _unobserv)
            if (action.getCompName().equals(name)) return true;
        // Reached only when the name appears in neither the precondition nor any action.
        return false;
    }

    /**
     * 
     * @param name a port name
     * @return true if the port name is a variable name in this reconfiguration pattern
     */
    public boolean isPort(String name){
        // Activation actions are not consulted here; only the precondition, connection,
        // disconnection and observation actions are checked for port names.
        if (_cond.portVariable(name)) return true;
        for (ConnectionAction action : _connections){
            if (action.getSourcePort().equals(name)) return true;
            if (action.getTargetPort().equals(name)) return true;
        }
        for (ConnectionAction action : _deconnections){
            if (action.getSourcePort().equals(name)) return true;
            if (action.getTargetPort().equals(name)) return true;
        }
        for (ObservableAction action : _observ)
            if (action.getPortName().equals(name)) return true;
        for (ObservableAction action : _unobserv)
            if (action.getPortName().equals(name)) return true;
        return false;
    }

}
