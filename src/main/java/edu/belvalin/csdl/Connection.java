package edu.belvalin.csdl;

/**
 * This class represents a connection between two ports. The connection always
 * goes from a component via its output port to another component via its input
 * port.
 * 
 */
public class Connection implements Comparable<Connection> {

    //The source component, the one that owns the sourcePort.
    private final Component _sourceComp;
    //The target component, the one that owns the targetPort.
    private final Component _targetComp;

    //The output port of the source component that is connected.
    private final Port _sourcePort;
    //the input port of the target component that is connected.
    private final Port _targetPort;

    //The hash code for this connection. It is calculated once and then only
    //reused.
    private final int _hash;

    /**
     * Creates a new connection with the given components and ports.
     * 
     * @param sourceComp the source component, the one that owns the
     * sourcePort.
     * @param sourcePort The output port of the source component that is
     * connected.
     * @param targetComp the target component, the one that owns the
     * targetPort.
     * @param targetPort The input port of the targetComponent that is connected.
     */
    public Connection(final Component sourceComp, final Port sourcePort,
            final Component targetComp, final Port targetPort) {
        // Direction is enforced here: the source must be an output port and the target an input
        // port. Anything else throws IllegalArgumentException and no connection is built.
        if (sourcePort.isInputPort()) {
            throw new IllegalArgumentException("Port " + sourcePort
                    + " should be an output port.");
        }
        if (!targetPort.isInputPort()) {
            throw new IllegalArgumentException("Port " + targetPort
                    + " should be an input port.");
        }
        _sourceComp = sourceComp;
        _sourcePort = sourcePort;
        _targetComp = targetComp;
        _targetPort = targetPort;
        //We use the sum of the products of the hash codes to get a hash code. 
        _hash = _sourceComp.hashCode() * _sourcePort.hashCode()
                + _targetComp.hashCode() * _targetPort.hashCode();
    }

    /**
     * Computed once in the constructor. It agrees with equals because equals compares the same
     * four objects by identity, and identical objects give identical hash codes.
     */
    @Override
    public final int hashCode() {
        return _hash;
    }

    /**
     * Returns true if and only if the two connections are equal. We use a
     * simple equals instead of the equivalence. It means that we only look at
     * the identity of the components and ports and not at the messages of
     * their behavior models. Therefore, a connection C1.p1-C2.p2 will be
     * different from C1bis.p1-C2bis.p2, even if C1 has the same exact behavior
     * model as C1bis (the same for C2). The equality we use is a kind of
     * "component indexed" equality and not a "same exact structure" equality.
     */
    @Override
    public boolean equals(final Object other) {
        if (other instanceof Connection) {
            final Connection that = (Connection) other;
            // Reference comparison on purpose: only the very same components and ports make two
            // connections equal.
            return _sourceComp == that._sourceComp
                    && _sourcePort == that._sourcePort
                    && _targetComp == that._targetComp
                    && _targetPort == that._targetPort;
        }
        return false;
    }

    public Component getSourceComponent() {
        return _sourceComp;
    }

    public Component getTargetComponent() {
        return _targetComp;
    }

    public Port getSourcePort() {
        return _sourcePort;
    }

    public Port getTargetPort() {
        return _targetPort;
    }

    /**
     * Returns a String representation of this connection. The string
     * representation is sourceComponent.sourcePort-targetComponent.targetPort.
     * 
     * @return the string representation of this connection.
     */
    @Override
    public String toString() {
        //Build the string by concatenating different parts to a single string.
        return _sourceComp.getLabel() + "."
                + _sourcePort.getName() + "-"
                + _targetComp.getLabel() + "."
                + _targetPort.getName();
    }

    /**
     * Orders by source component, then target component, then source port, then target port.
     * Components are compared before ports, unlike the order used by toString.
     */
    @Override
    public int compareTo(final Connection other) {
        int comparison = _sourceComp.compareTo(other._sourceComp);
        if (comparison != 0) {
            return comparison;
        }
        comparison = _targetComp.compareTo(other._targetComp);
        if (comparison != 0) {
            return comparison;
        }
        comparison = _sourcePort.compareTo(other._sourcePort);
        if (comparison != 0) {
            return comparison;
        }
        comparison = _targetPort.compareTo(other._targetPort);
        if (comparison != 0) {
            return comparison;
        }
        return 0;
    }
}
