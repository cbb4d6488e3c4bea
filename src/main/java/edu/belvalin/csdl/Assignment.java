package edu.belvalin.csdl;

import edu.belvalin.util.Pair;

/**
 * Cette classe représente l'assignation d'une valuation à une variable.
 *
 */
public final class Assignment implements Comparable<Assignment> {
    /** La variable de cette assignation. */
    private final Variable _var;
    /** La valuation de cette assignation. */
    private final Value _val;

    /**
     * Cette classe contruit une assignation pour la variable <var>var</var>
     * et la valuation <var>val</var>.
     * 
     * @param v la variable.
     * @param a la valuation de la variable.
     * @throws IllegalArgumentException si la variable <var>var</var> ne peut être évaluée à la valeur <var>val</var>.
     */
    Assignment(final Variable v, final Value a) {
    	// An assignment can only be built with a value the variable admits.
    	if (v.contains(a)) {
      		_var = v;
      		_val = a;
    	} else {
    		throw new IllegalArgumentException("The value " + a.toString() + " is not a possible valuation of " + v.toString());
    	}
    }


    /**
     * Returns the variable.
     * 
     * @return the variable.
     */
    public Variable getVariable() {
        return _var;
    }


    /**
     * Returns the value.
     * 
     * @return the value.
     */
    public Value getValue() {
        return _val;
    }


    public final boolean equals(final Object e) {
        // Equality is by identity, so two assignments of the same variable and value differ unless
        // they are the same object. hashCode still agrees with equals, since an object always
        // shares its own pair.
        return this == e;
    }


    public final int hashCode() {
    	return Pair.hashCode(_var, _val);
    }


    /**
     * Returns a string representation of this object.
     * 
     * @return A string representation of this object.
     */
    public String toString() {
        return "(" + _var.getName() + " = " +  _val.toString() + ")";
    }


    /**
     * Returns an XML string representation of this object.
     * 
     * @return An XML string representation of this object.
     */
    public String toXml() {
        return "<Assignement>" + _var.shortXml() + _val.toXml() + "</Assignement>";
    }


    /*
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    public int compareTo(final Assignment e) {
    	// Orders by variable, then by value. Distinct instances holding the same pair compare as
    	// 0.
    	int c = _var.compareTo(e._var);
    	if (c == 0) {
    		c = _val.compareTo(e._val);
    	}
        return c;
    }
}
