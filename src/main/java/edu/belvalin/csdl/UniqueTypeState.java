package edu.belvalin.csdl;

import edu.belvalin.util.UnmodifiableCollection;
import edu.belvalin.util.UnmodifiableSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/*
 *  Cette classe garantit l'égalité conceptuelle avec l'égalité du pointeur.
 * Bien que cette solution offre des meilleurs performances que ses concurrents, 
 * la gestion des états n'est pas optimale car un type d'état ne contient
 * que les variables prises en charges par le composant et non toutes les variables.
 * En conséquence, si à l'exécution l'on compare deux états dont le seul diffère par
 * les valeurs de quelques variables spécifiques à une autre composante, ces deux états 
 * sont considérés comme différents alors qu'ils sont égaux.
 * 
 */
public final class UniqueTypeState extends AbstractTypeState {

    /**
     * One canonical wrapper per distinct TypeState, grouped by component type. Entries are only
     * ever added, so every state seen stays reachable.
     */
    private static final Map<ComponentType, Map<TypeState, UniqueTypeState>> _states =
            new HashMap<ComponentType, Map<TypeState, UniqueTypeState>>();
    private final TypeState _ts;
    private final int _hash;
    /**
     * Memo of apply results for this state, keyed by assignment.
     */
    private final Map<Assignment, UniqueTypeState> _applications;

    /**
     * Returns a collection where each element represents a
     * possible type state of the component type given as parameter.
     */
    public static Collection<UniqueTypeState> states(ComponentType ct) {
        Collection<UniqueTypeState> coll = new ArrayList<UniqueTypeState>();
        coll.add(UniqueTypeState.getTypeState(ct.defaultTypeState()));
        for (Variable v : ct.variables()) {
            Collection<UniqueTypeState> old = coll;
            coll = new ArrayList<UniqueTypeState>();
            for (Value val : v.values()) {
                Assignment ass = v.getAssignement(val);
                for (UniqueTypeState ts : old) {
                    coll.add(ts.apply(ass));
                }
            }
        }
        return coll;
    }

    private UniqueTypeState(TypeState ts) {
        _ts = ts;
        _applications = new HashMap<Assignment, UniqueTypeState>();
        // Uses the wrapped state's hash, so this wrapper and an equal plain TypeState land in the
        // same hash bucket.
        _hash = ts.hashCode();
    }

    private void addApplication(Assignment ass, UniqueTypeState ts) {
        _applications.put(ass, ts);
    }

    public static UniqueTypeState getTypeState(TypeState state) {
        ComponentType ct = state.getComponentType();
        Map<TypeState, UniqueTypeState> map = _states.get(ct);
        if (map == null) {
            map = new HashMap<TypeState, UniqueTypeState>();
            _states.put(ct, map);
        }
        UniqueTypeState utmp = map.get(state);
        if (utmp == null) {
            utmp = new UniqueTypeState(state);
            map.put(state, utmp);
        }
        return utmp;
    }

    @Override
    public ComponentType getComponentType() {
        return _ts.getComponentType();
    }

    @Override
    public Value getValue(Variable var) {
        return _ts.getValue(var);
    }

    @Override
    public UniqueTypeState apply(Assignment ass) {
        // Memoised; the result is canonical, so the same assignment on the same state always
        // yields the same instance.
        UniqueTypeState us = _applications.get(ass);
        if (us == null) {
            us = UniqueTypeState.getTypeState(_ts.apply(ass));
            addApplication(ass, us);
        }
        return us;
    }

    @Override
    public int hashCode() {
        return _hash;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        // Identity is enough between wrappers because getTypeState interns them. Against any other
        // object, the wrapped state decides.
        if (o instanceof UniqueTypeState) {
            return this == o;
        }
        return _ts.equals(o);
    }
    //-----------------UN MODIFIABLE-MAP-------------------------------------------------------
    /*
     *                           UN MODIFIABLE-MAP
     */

    @Override
    public UniqueTypeState putElement(Variable var, Value val) {
        // Goes through apply, so the result is memoised and canonical.
        return apply(var.getAssignement(val));
    }

    @Override
    public UnmodifiableSet<Map.Entry<Variable, Value>> entrySet() {
        return _ts.entrySet();
    }

    @Override
    public UnmodifiableSet<Variable> keySet() {
        return _ts.keySet();
    }

    @Override
    public Value get(Object var) {
        return _ts.get(var);
    }

    @Override
    public UnmodifiableCollection<Value> values() {
        return _ts.values();
    }

    @Override
    public String toString() {
        return _ts.toString();
    }
    //-----------------END----------UN MODIFIABLE-MAP-------------------------------------------------------
}
