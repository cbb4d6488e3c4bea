/*
 * Describes a set of components that is also an UnmodifiableSet. The add and remove operations are
 * redeclared to return Subsystem, so their results stay subsystems. Subclasses also supply merge,
 * intersection, a membership test, and the split of a topology's connections into internal and
 * external ones.
 */
package edu.belvalin.csdl;

import edu.belvalin.util.UnmodifiableSet;

import java.util.Collection;
import java.util.Set;

public abstract class Subsystem extends UnmodifiableSet<Component> implements Iterable<Component>{

    public abstract Subsystem merge(Subsystem s);

    public abstract boolean containsComponent(Component c);

    public abstract UnmodifiableSet<Component> getComponents();

    public abstract Set<Connection> getInternalConnections(Topology top);

    public abstract Set<Connection> getExternalConnections(Topology top);

    @Override
    public abstract Subsystem removeElement(final Component c1);

    @Override
    public abstract Subsystem removeElements(final Collection<? extends Component> c);

    @Override
    public abstract Subsystem addElement(Component o);

    @Override
    public abstract Subsystem addElements(Collection<? extends Component> c);

    public abstract Subsystem intersection(Subsystem s);

}
