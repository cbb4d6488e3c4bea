/*
 * Gives subsystems value semantics based on their components. Two subsystems are equal when their
 * component sets are equal, and the hash is a sum over components, so iteration order does not
 * affect it. Connection queries are handed to a topology passed in by the caller, and iteration
 * runs over getComponents.
 */
package edu.belvalin.csdl;

import java.util.Iterator;
import java.util.Set;

public abstract class AbstractSubsystem extends Subsystem
{
    public static int hashCode(Subsystem subsystem)
    {
        int hashCode = 0;

        for (
            Iterator iterator = subsystem.iterator();
            iterator.hasNext();
        ) {
            Component component = (Component)iterator.next();

            // Adding component hashes makes the result independent of order; an empty subsystem
            // hashes to 0.
            hashCode += component.hashCode();
        }

        return hashCode;
    }

    public static boolean equals(Subsystem subsystem1, Subsystem subsystem2)
    {
        if (subsystem1 == subsystem2) {
            return true;
        } else if (subsystem1 == null) {
            return false;
        } else if (subsystem2 == null) {
            return false;
        } else {
            return subsystem1.getComponents().equals(subsystem2.getComponents());
        }
    }

    @Override
    public int hashCode()
    {
        return hashCode(this);
    }

    @Override
    public boolean equals(Object object)
    {
        if (object == null) {
            return false;
        } else if (!(object instanceof Subsystem)) {
            return false;
        } else {
            return equals(this, (Subsystem)object);
        }
    }

    public Set<Connection> getInternalConnections(Topology topology)
    {
        return topology.internalConnections(this);
    }

    public Set<Connection> getExternalConnections(Topology topology)
    {
        return topology.externalConnections(this);
    }

    public boolean containsComponent(Component component)
    {
        return getComponents().contains(component);
    }

    public Iterator<Component> iterator()
    {
        return getComponents().iterator();
    }
}
