package edu.belvalin.csdl;

import java.util.Collections;
import java.util.Map;

/**
 * Classe Value.  Une value represente une vvaleur dans un domaine. 
 * Le plus souvent une ensemble de valeurs est trouve dans un domaine.
 * 
 */
public class Value extends AbstractOptionable implements Comparable, Optionable {

    /** 
     * Attribut label. Label de la valeur. 
     **/
    private final String _label;

    public Value(String label) {
        this(label, Collections.emptyMap());
    }

    public Value(String label, Map<String, String> opt) {
        super(opt);
        // A non-null, non-empty label is required; hashCode and equals rely on it.
        if (label == null) {
            throw new IllegalArgumentException("Impossible to build a value with a 'null' label.");
        }
        if (label.length() == 0) {
            throw new IllegalArgumentException("Impossible to build a value with an empty label.");
        }
        this._label = label;
    }

    public String getLabel() {
        return this._label;
    }

    @Override
    public String toString() {
        return this._label;
    }

    public String toXml() {
        StringBuffer xml = new StringBuffer();
        xml.append("<Value>").append(this._label).append("</Value>");
        return xml.toString();
    }

    /**
     * Ordering is by label hash, not alphabetical: "a" (97) comes before "b" (98). Labels with the
     * same hash are ordered by the labels themselves, so only equal values give 0.
     */
    public int compareTo(Object obj) {
        Value v = (Value) obj;
        if (v == this) {
            return 0;
        }
        int c = Integer.compare(hashCode(), v.hashCode());
        return c != 0 ? c : _label.compareTo(v._label);
    }

    @Override
    public int hashCode() {
        // The hash depends on the label only, matching equals, which compares labels.
        return this._label.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // The exact class must match, so a subclass instance never equals a plain Value with the
        // same label.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Value other = (Value) obj;
        if (this._label == null ? other._label != null : !this._label.equals(other._label)) {
            return false;
        }
        return true;
    }
}
