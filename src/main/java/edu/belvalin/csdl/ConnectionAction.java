package edu.belvalin.csdl;

import java.util.Collection;
import java.util.Map;

/**
 * This class is used to present the action of connecting or disconnecting a
 * port of a component to the port of another component. We often need this
 * structure to describe the reconfiguration rule of the adaptation module. A
 * ConnectionAction can use parameters instead of plain names of components and
 * ports. During the execution of the reconfiguration action, these variables
 * are instantiated with the name of components.
 *
 */
public class ConnectionAction {

    /**
     * Each of the four names is either a plain component or port name or a parameter name. It
     * stays null when none was given.
     */
    private String _sourceComp = null;
    private String _targetComp = null;
    private String _sourcePort = null;
    private String _targetPort = null;

    //To know whether the names are parameters or plain names.
    private boolean _isSourceCompVariable = false;
    /**
     * Each flag is fixed at construction from the parameter set given then. Later changes to that
     * set do not affect it.
     */
    private boolean _isTargetCompVariable = false;
    private boolean _isSourcePortVariable = false;
    private boolean _isTargetPortVariable = false;

    /**
     * Builds a new connection action. 
     * 
     * @param sourceComp: name or parameter of the source component
     * @param sourcePort: name or parameter of the source port
     * @param targetComp: name or parameter of the target component
     * @param targetPort: name or parameter of the target port
     * @param set: the set of parameters
     */
    public ConnectionAction(final String sourceComp, final String sourcePort,
            final String targetComp, final String targetPort, final Collection<String> set) {
        // A null name is never marked as a parameter, so the resolving getters return null for it
        // instead of throwing.
        if (sourceComp != null) {
            if (set.contains(sourceComp)) {
                _isSourceCompVariable = true;
            }
            _sourceComp = sourceComp;
        }

        if (targetComp != null) {
            if (set.contains(targetComp)) {
                _isTargetCompVariable = true;
            }
            _targetComp = targetComp;
        }

        if (sourcePort != null) {
            if (set.contains(sourcePort)) {
                _isSourcePortVariable = true;
            }
            _sourcePort = sourcePort;
        }

        if (targetPort != null) {
            if (set.contains(targetPort)) {
                _isTargetPortVariable = true;
            }
            _targetPort = targetPort;
        }
    }

    /**
     * Returns the source component. If the component is a parameter, the value
     * given for it in the map is returned instead of its parameter's name.
     * 
     * @param args: set of values for the parameters of the action
     * @return the source component
     */
    public String getSourceComponent(final Map<String, String> args) {
        // A parameter is looked up in args. A parameter with no value there, or mapped to null,
        // throws IllegalArgumentException. A plain name is returned as is and args is ignored.
        if (_isSourceCompVariable) {
            final String ret = args.get(_sourceComp);
            if (ret == null) {
                throw new IllegalArgumentException("The source component "
                        + _sourceComp + " is not instanciated.");
            }
            return ret;
        }
        return _sourceComp;
    }

    /**
     * Returns the target component. If the component is a parameter, the value
     * given for it in the map is returned instead of its parameter's name.
     * 
     * @param args: set of values for the parameters of the action
     * @return the target component
     */
    public String getTargetComponent(final Map<String, String> args) {
        // Same resolution rule as for the source component.
        if (_isTargetCompVariable) {
            final String ret = args.get(_targetComp);
            if (ret == null) {
                throw new IllegalArgumentException("The target component "
                        + _targetComp + " is not instanciated.");
            }
            return ret;
        }
        return _targetComp;
    }

    /**
     * Returns the source port. If the port is a parameter, the value given for
     * it in the map is returned instead of its parameter's name.
     * 
     * @param args: set of values for the parameters of the action
     * @return the source port
     */
    public String getSourcePort(final Map<String, String> args) {
        // Same resolution rule as for the source component.
        if (_isSourcePortVariable) {
            final String ret = args.get(_sourcePort);
            if (ret == null) {
                throw new IllegalArgumentException("The source port "
                        + _sourcePort + " is not instanciated.");
            }
            return ret;
        }
        return _sourcePort;
    }

    /**
     * Returns the target port. If the port is a parameter, the value given for
     * it in the map is returned instead of its parameter's name.
     * 
     * @param args: set of values for the parameters of the action
     * @return the target port
     */
    public String getTargetPort(final Map<String, String> args) {
        // Same resolution rule as for the source component.
        if (_isTargetPortVariable) {
            final String ret = args.get(_targetPort);
            if (ret == null) {
                throw new IllegalArgumentException("The target port "
                        + _targetPort + " is not instanciated.");
            }
            return ret;
        }
        return _targetPort;
    }

    /**
     * Returns the name or parameter name of the source component
     * @return source component
     */
    public String getSourceComponent() {
        // Returns the stored name without resolving parameters, so it may be a parameter name or
        // null.
        return _sourceComp;
    }

    /**
     * Returns the name or parameter name of the target component
     * @return target component
     */
    public String getTargetComponent() {
        return _targetComp;
    }

    /**
     * Returns the name or parameter name of the source port
     * @return source port
     */
    public String getSourcePort() {
        return _sourcePort;
    }

    /**
     * Returns the name or parameter name of the target port
     * @return target port
     */
    public String getTargetPort() {
        return _targetPort;
    }

    /**
     * Creates the connection corresponding to the values that must be 
     * assigned to the parameters of the connection action. 
     * 
     * @param composite: the composite system containing the components 
     * @param args: set of values for the parameters of the action
     * @return the connection to create
     */
    public Connection getConnection(final CompositeSystem composite,
            final Map<String, String> args) {
        // All four names are resolved first, so an unbound parameter fails before the composite
        // system is consulted.
        final String sourceComp = this.getSourceComponent(args);
        final String targetComp = this.getTargetComponent(args);
        final String sourcePort = this.getSourcePort(args);
        final String targetPort = this.getTargetPort(args);

        // Only a plain name that was null at construction can reach these checks, since a
        // parameter resolving to null has already thrown. The message therefore quotes the
        // unresolved name.
        if (sourceComp == null) {
            throw new IllegalArgumentException("The variable "
                    + this.getSourceComponent() + " is not instanciated.");
        }

        if (targetComp == null) {
            throw new IllegalArgumentException("The variable "
                    + this.getTargetComponent() + " is not instanciated.");
        }

        if (sourcePort == null) {
            throw new IllegalArgumentException("The variable "
                    + this.getSourcePort() + " is not instanciated.");
        }

        if (targetPort == null) {
            throw new IllegalArgumentException("The variable "
                    + this.getTargetPort() + " is not instanciated.");
        }

        // Components are looked up by name in the given composite system. An unknown name throws
        // instead of building a connection with a null end.
        final Component source = composite.getComponent(sourceComp);
        if (source == null) {
            throw new IllegalArgumentException("The component " + sourceComp
                    + " is unknown.");
        }

        final Component target = composite.getComponent(targetComp);
        if (target == null) {
            throw new IllegalArgumentException("The component " + targetComp
                    + " is unknown.");
        }

        // The source port is looked up among output ports only and the target port among input
        // ports only, matching the direction the Connection constructor checks.
        final Port port1 = source.getOutputPort(sourcePort);
        if (port1 == null) {
            throw new IllegalArgumentException("The output port " + sourcePort
                    + " is unknown.");
        }

        final Port port2 = target.getInputPort(targetPort);
        if (port2 == null) {
            throw new IllegalArgumentException("The input port " + targetPort
                    + " is unknown.");
        }
        return new Connection(source, port1, target, port2);
    }

}
