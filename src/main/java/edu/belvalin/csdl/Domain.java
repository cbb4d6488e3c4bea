package edu.belvalin.csdl;

import edu.belvalin.util.UnmodifiableSet;
import edu.belvalin.util.UnmodifiableSetConstructor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * This class is used to represent the domain of a variable. This class
 * represents an immutable domain, i.e you cannot modify the elements of the
 * domain of a variable or the value of the variable once it is created.
 *
 * A domain is constituted by a set of values and a default value. The default
 * value always belongs to the set of values. A domain also has a method to
 * iterate over its values.
 *
 */
public final class Domain implements Iterable<Value> {

    /**
     * The domain is a map that returns a value from its name.
     */
    private final Map<String, Value> _map;
    
    /**
     * The set of values. This set is useful when we want to iterate over the
     * values of the domain.
     */
    private final UnmodifiableSet<Value> _values;

    /**
     * The default value of the domain.
     */
    private final Value _defaultValue;

    /**
     * The domain {yes, no}
     */
    private static final Domain _yesAndNo;

    static {
        // Built once. portVariablesDomain always returns this shared instance, with "no" as the
        // default.
        Set<String> set = new HashSet<String>(2);
        set.add("yes");
        set.add("no");
        _yesAndNo = new Domain(set, "no");
    }

    /**
     * Returns a new domain for the given set of values and given default value.
     * 
     * @param values the values of the domain.
     * @param defaultVal the name of the default value. The default value must be
     * one of the values given as parameter of this constructor.
     * @throws IllegalArgumentException if a value name is contained more than
     * once in the collection of values, or if the default value is not one of
     * the values. 
     * @throws NullPointerException if *values* is null, or if *values* contains
     * "null", or if *defaultVal* is "null".
     */
    public Domain(final Collection<String> values, final String defaultVal) {
        //Set of values in the domain, an iterable collection.
        Collection<Value> valueSet = new ArrayList<Value>();
        //Map of values in the domain, in pairs (valueName, value).
        Map<String, Value> map = new HashMap<String, Value>();
        // Names seen so far. A repeated name throws IllegalArgumentException before a second Value
        // is built.
        Set<String> doubleChecker = new HashSet<String>();

        //Create the domain value by value.
        for (String valueName : values) {
        	//Check that two Values in the domain are different.
        	if (doubleChecker.contains(valueName)) {
        		throw new IllegalArgumentException("Two values cannot "
						+ "have the same name.");
        	} else {
        		doubleChecker.add(valueName);
        	}
        	
            // Each name gets a new Value, so two domains built from the same names share no Value
            // objects.
            Value value = new Value(valueName);
            valueSet.add(value);
            map.put(valueName, value);
        }
        _values = new UnmodifiableSetConstructor<Value>(valueSet).getSet();
        _map = Collections.unmodifiableMap(map);

        //Set the default value.
        _defaultValue = this.getValue(defaultVal);
        if (_defaultValue == null) {
            throw new IllegalArgumentException("The default value is not part "
                    + "of the domain.");
        }
    }

    /**
     * Returns a new domain for the given set of values and given default value.
     * 
     * @param values the values of the domain.
     * @param defaultVal the default value of the domain.
     * @throws NullPointerException if *values* is null, or if *values* contains
     * "null", or if *defaultVal* is "null".
     * @throws IllegalArgumentException if the default value is not one of the
     * values of the domain, or if the collection contains twice two Values that
     * have the same String value.
     */
    public Domain(final Collection<Value> values, final Value defaultVal) {
        //Set of values in the domain, an iterable collection.
        Collection<Value> valueSet = new ArrayList<Value>();
        //Map of values in the domain, in pairs (valueName, value).
        _map = new HashMap<String, Value>();
        // Duplicates are detected by Value.toString(), so two distinct Value objects with the same
        // text are rejected.
        Set<String> doubleChecker = new HashSet<String>();

        //Create the domain value by value.
        for (Value value : values) {
    		//Check that two Values in the domain are different. 
        	String valueString = value.toString();
        	if (doubleChecker.contains(valueString)) {
        		throw new IllegalArgumentException("Two values cannot "
						+ "have the same name.");
        	} else {
        		doubleChecker.add(valueString);
        	}
            valueSet.add(value);
            _map.put(valueString, value);
        }
        _values = new UnmodifiableSetConstructor<Value>(values).getSet();

        //Set the default value.
        _defaultValue = this.getValue(defaultVal.toString());
        // Identity check: the default must be the very Value object stored under its name, not
        // merely one with the same text.
        if (_defaultValue != defaultVal) {
            throw new IllegalArgumentException("The default value is not part "
                    + "of the domain.");
        }
    }

    /**
     * Returns the value of the domain whose name is the given parameter, or
     * null if the domain does not contain such a value. For instance if we have
     * a domain created with the collection { "A" , "C" }, then
     * getValue("A").toString() will return "A", but getValue("B") will return
     * null.
     * 
     * @param valueName the name of the value to check.
     * @return the value of the domain whose name is valueName, null if not
     * found.
     */
    public Value getValue(final String valueName) {
        // Returns null for a name that is not in the domain, never a default.
        return _map.get(valueName);
    }

    /**
     * Looks if the given value is contained in this domain or not.
     * 
     * @param value the value to check.
     * @return true if the value is contained in this domain.
     */
    public boolean contains(final Value value) {
        // Checks the Value itself against the set, while contains(String) checks only the name.
        return _values.contains(value);
    }

    /**
     * Looks if a name is the name of one of the values of this domain. 
     * 
     * @param name the name to check.
     * @return true if the name is the name of a value in this domain.
     */
    public boolean contains(final String name) {
        return _map.containsKey(name);
    }

    public UnmodifiableSet<Value> values() {
        return _values;
    }

    public Value getDefaultValue() {
        return _defaultValue;
    }

    @Override
    public String toString() {
        // Values are separated by commas in the set's iteration order, e.g. "{yes,no}" or
        // "{no,yes}" for the yes/no domain.
        StringBuffer buff = new StringBuffer("{");
        Iterator<Value> iter = _values.iterator();
        while (iter.hasNext()) {
            buff.append(iter.next().toString());
            if (iter.hasNext()) {
                buff.append(",");
            }
        }
        buff.append("}");
        return buff.toString();
    }

    /**
     * Puts the given value first and then the others in set order, e.g. toString(no) on the yes/no
     * domain gives "{no,yes}". The given value is printed even if it is not in the domain, since
     * only identity is used to skip it.
     */
    public String toString(final Value value) {
        StringBuffer buff = new StringBuffer("{").append(value);
        for (Value v : _values) {
            if (value != v) {
                buff.append(",").append(v.toString());
            }
        }
        buff.append("}");
        return buff.toString();
    }

    public String toXml() {
        StringBuffer buff = new StringBuffer("<Domain>");
        for (Value val : this.values()) {
            buff.append(val.toXml());
        }
        buff.append("</Domain>");
        return buff.toString();
    }
    
    /**
     * Returns the default domain used to represent the variable on the port of
     * a message in a behavior. The domain is constituted of two values: yes
     * and no, the default being no. 
     * 
     * @return the domain yes and no.
     */
    public static Domain portVariablesDomain() {
        return _yesAndNo;
    }

    public int size() {
        return _values.size();
    }

    @Override
    public Iterator<Value> iterator() {
        return _values.iterator();
    }
}
