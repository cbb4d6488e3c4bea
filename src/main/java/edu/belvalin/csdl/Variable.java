package edu.belvalin.csdl;

import edu.belvalin.util.UnmodifiableCollection;
import edu.belvalin.util.UnmodifiableMap;
import edu.belvalin.util.UnmodifiableMapConstructor;
import edu.belvalin.util.UnmodifiableSet;

import java.util.Collections;
import java.util.Map;

/**
 * Classe Variable.  
 * Une variable est defini par
 * un ensemble de valeurs possibles dans un domaine.
 * Une variable possede un nom et un domaine qui ne 
 * font qu'un seul. Les valeurs de la variable prennent
 * leurs valeurs dans leurs domaine.
 * 
 */
public class Variable extends AbstractOptionable implements Comparable<Variable> {

    /** 
     * Attribut nom. 
     */
    private final String _name;
    /** 
     * Attribut domain. 
     */
    private final Domain _domain;
    /**
     * One Assignment per domain value, built once at construction. getAssignement returns these
     * same objects, so each variable and value pair has a single Assignment instance.
     */
    private final UnmodifiableMap<Value, Assignment> _ass;

    public Variable(String nom, Domain dom) {
        this(nom, dom, Collections.emptyMap());
    }

    public Variable(String name, Domain dom, Map<String, String> opt) {
        super(opt);
        if (name == null) {
            throw new IllegalArgumentException("Cannot create a variable with a null name.");
        }
        if (dom == null) {
            throw new IllegalArgumentException("Cannot create a variable with a null domain.");
        }
        if (name.equals("")) {
            throw new IllegalArgumentException("Cannot create a variable with an empty name.");
        }
        this._name = name;
        this._domain = dom;
        // _name and _domain are set before this loop, so each Assignment receives a variable whose
        // name and domain are already assigned; _ass is not yet assigned.
        UnmodifiableMapConstructor<Value, Assignment> uma = new UnmodifiableMapConstructor<Value, Assignment>();
        for (Value v : _domain.values()) {
            uma.addMapping(v, new Assignment(this, v));
        }
        _ass = uma.getMap();
    }

    public final String getName() {
        return this._name;
    }

    /**L'affectation ne peut exister que pour une valeur presente dans le domaine.
     */
    public final Assignment getAssignement(Value val) {
        return _ass.get(val);
    }

    /**L'affectation ne peut exister que pour une valeur presente dans le domaine.
     */
    public final Assignment getAssignement(String val) {
        // The label is resolved to a Value through the domain first, then mapped to its prebuilt
        // Assignment.
        return _ass.get(getValue(val));
    }

    public final boolean contains(Value val) {
        return this._domain.contains(val);
    }

    public final boolean contains(String val) {
        return this._domain.contains(val);
    }

    public final UnmodifiableSet<Value> values() {
        return this._domain.values();
    }

    public final Domain getDomain() {
        return this._domain;
    }

    /**Permet de connaitre une valeur a travers le domaine.
     * @param name, le label de la valeur recherchee
     * @return la valeur demandee telle que fournie par le domaine.
     */
    public final Value getValue(String name) {
        return this._domain.getValue(name);
    }

    public final Value defaultValue() {
        return this._domain.getDefaultValue();
    }

    @Override
    public final boolean equals(Object obj) {
        // Equality is identity: two variables with the same name and domain are different. Hashing
        // by name stays consistent with this, because equal means the same object.
        return this == obj;
    }

    @Override
    public final int hashCode() {
        return _name.hashCode();
    }

    @Override
    public String toString() {
        return this._name;
    }

    public String toXml() {
        StringBuilder sb = new StringBuilder();
        sb.append("<Variable>");
        sb.append("<VariableLabel>").append(this._name).append("</VariableLabel>");
        sb.append(this._domain.toXml());
        sb.append("</Variable>");
        return sb.toString();
    }

    public String shortXml() {
        return "<Variable>" + this._name + "</Variable>";
    }

    /**
     * Ordering is by name hash, not alphabetical: "a" (97) comes before "b" (98). The same object
     * gives 0, and so do distinct variables with the same name.
     */
    public int compareTo(Variable var) {
        if (var == this) {
            return 0;
        }
        return Integer.compare(hashCode(), var.hashCode());
    }

    /**
     * Holds one Assignment per value the domain had when this variable was built.
     */
    public UnmodifiableCollection<Assignment> assignments() {
        return _ass.values();
    }
}
