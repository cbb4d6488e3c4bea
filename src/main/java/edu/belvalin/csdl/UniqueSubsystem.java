package edu.belvalin.csdl;

import edu.belvalin.util.UnmodifiableSet;

import java.lang.ref.SoftReference;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Cette classe fournit une implémentation d'un sous-système dans lequel les 
 * équivalences peuvent être vérifiées juste par un pointeur. Cependant elle n'est pas 
 * immutable, i.e. les opérations d'ajout et de suppression de composants ne lève pas d'exception, 
 * mais elle est question au développeur d'utiliser les valeurs de retours de ces méthodes.  
 * 
 */
public class UniqueSubsystem extends Subsystem {

    /**
     * Immutable component set of this interned instance; equal sets map to one UniqueSubsystem
     * while it stays reachable.
     */
    final UnmodifiableSet<Component> _comps;
    final int _hash;
    /**
     * Per-component caches of addElement and removeElement results, held by soft references. A
     * cleared entry is simply recomputed and stored again.
     */
    final Map<Component, SoftReference<UniqueSubsystem>> _add;
    final Map<Component, SoftReference<UniqueSubsystem>> _remove;
    /**
     * Intern table with weak keys and soft values. The value must not be a strong reference, since
     * in a WeakHashMap that would keep its own key alive forever.
     */
    static final Map<UniqueSubsystem, SoftReference<UniqueSubsystem>> _subs = new WeakHashMap<UniqueSubsystem, SoftReference<UniqueSubsystem>>();

    private UniqueSubsystem(UnmodifiableSet<Component> comps) {
        _comps = comps;
        _add = new HashMap<Component, SoftReference<UniqueSubsystem>>();
        _remove = new HashMap<Component, SoftReference<UniqueSubsystem>>();
        // The hash is computed once with the shared AbstractSubsystem formula. The lookup with an
        // ExplicitSubsystem finds this entry only if both classes agree on hash and equals for the
        // same component set.
        _hash = AbstractSubsystem.hashCode(this);
    }

    /**
     * Returns the UniqueSubsystem representation of a 
     *      <code>Subsystem</code>.
     */
    public static UniqueSubsystem getUniqueSubsystem(Subsystem sub) {
        if (sub instanceof UniqueSubsystem) {
            return (UniqueSubsystem) sub;
        }
        return getUniqueSubsystem(sub.getComponents());
    }

    /**
     * Returns the one live instance for this component set. Identity equality depends on every
     * instance coming from here.
     */
    public static UniqueSubsystem getUniqueSubsystem(UnmodifiableSet<Component> comps) {
        SoftReference<UniqueSubsystem> r = _subs.get(new ExplicitSubsystem(comps));
        if (r != null) {
            UniqueSubsystem us = r.get();
            if (us != null) {
                return us;
            }
        }
        UniqueSubsystem us = new UniqueSubsystem(comps);
        // Reached when there was no entry or its instance was collected; the new instance replaces
        // the entry.
        _subs.put(us, new SoftReference<UniqueSubsystem>(us));
        return us;
    }

    /**
     * returns the union between the components of <code>s</code> and
     * the components of this subsystem.
     */
    @Override
    public Subsystem merge(Subsystem s) {
        // The union is built one component at a time through addElement, so the result is
        // interned.
        return addElements(s);
    }

    /**
     * returns <code>true</code> if the subsystem
     * contains the component <code>c</code> and <code>false</code>
     * otherwise.
     */
    @Override
    public boolean containsComponent(Component c) {
        return _comps.contains(c);
    }

    /**
     * returns the set of all the components of the subsystem.
     */
    @Override
    public UnmodifiableSet<Component> getComponents() {
        return _comps;
    }

    /**
     * Returns the set of connection internal to the subsystem. A
     * connection is interal to the subsystem if each connected component
     * belongs to the subsystem.
     */
    @Override
    public Set<Connection> getInternalConnections(Topology tp) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Return the set of connection external to the subsystem. A
     * connection is external to the subsystem if one of the connected 
     * component belongs to the subsystem and the other does not.
     */
    @Override
    public Set<Connection> getExternalConnections(Topology tp) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public UniqueSubsystem removeElement(Component c) {
        // Removing an absent component returns this and leaves the cache untouched.
        if (!containsComponent(c)) {
            return this;
        }
        SoftReference<UniqueSubsystem> r = _remove.get(c);
        if (r != null) {
            UniqueSubsystem us = r.get();
            if (us != null) {
                return us;
            }
        }
        // The result goes through the intern table, so it is the same instance any other path
        // would produce.
        UniqueSubsystem us = getUniqueSubsystem(_comps.removeElement(c));
        _remove.put(c, new SoftReference<UniqueSubsystem>(us));
        return us;
    }

    @Override
    public UniqueSubsystem removeElements(Collection<? extends Component> comps) {
        UniqueSubsystem sub = this;
        Iterator<? extends Component> ite = comps.iterator();
        while (ite.hasNext()) {
            sub = sub.removeElement(ite.next());
        }
        return sub;
    }

    @Override
    public UniqueSubsystem addElement(Component c) {
        if (containsComponent(c)) {
            return this;
        }
        SoftReference<UniqueSubsystem> r = _add.get(c);
        if (r != null) {
            UniqueSubsystem us = r.get();
            if (us != null) {
                return us;
            }
        }
        UniqueSubsystem us = getUniqueSubsystem(_comps.addElement(c));
        _add.put(c, new SoftReference<UniqueSubsystem>(us));
        return us;
    }

    @Override
    public UniqueSubsystem addElements(Collection<? extends Component> comps) {
        UniqueSubsystem sub = this;
        Iterator<? extends Component> ite = comps.iterator();
        while (ite.hasNext()) {
            sub = sub.addElement(ite.next());
        }
        return sub;
    }

    @Override
    public int hashCode() {
        return _hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Two UniqueSubsystems are equal only when they are the same object, which interning makes
        // equivalent to having the same components. Other subsystems are compared by component
        // set.
        if (obj instanceof UniqueSubsystem) {
            return this == obj;
        }
        Subsystem sub = (Subsystem) obj;
        return _comps.equals(sub.getComponents());
    }

    /**
     * Drops each of this subsystem's components that sub lacks; every step and the result are
     * interned instances.
     */
    @Override
    public UniqueSubsystem intersection(Subsystem sub) {
        UniqueSubsystem sub1 = this;
        for (Component c : this) {
            if (!sub.containsComponent(c)) {
                sub1 = sub1.removeElement(c);
            }
        }
        return sub1;
    }

    /**
     * returns an <code>Iterator</code> which encloses all the components
     * of the subsystem.
     */
    @Override
    public Iterator<Component> iterator() {
        return _comps.iterator();
    }

    /**
     * returns the number of component composing the subsystem.
     */
    @Override
    public int size() {
        return _comps.size();
    }
}
