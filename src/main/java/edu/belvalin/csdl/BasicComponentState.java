package edu.belvalin.csdl;

import edu.belvalin.util.UnmodifiableCollection;
import edu.belvalin.util.UnmodifiableMap;
import edu.belvalin.util.UnmodifiableSet;

import java.util.Map;

/**
 * An instance of this class represents a basic component state. It overrides the the <code>hashCode</code>
 * and the <code>equals</code> methods.
 *
 */
public class BasicComponentState extends ComponentState {
    /** The component. */
    private final Component _comp;
    /** The typestate. */
    private final TypeState _ts;

    /**
     * Creates a new <code>BasicComponentState</code> instance.
     * 
     * @param c the component.
     * @param ts the typestate.
     */
    public BasicComponentState(final Component c, final TypeState ts) {
    	_comp = c;
    	_ts = ts;
    }
    
    
    /**
     * Returns the current component.
     * 
     * @return The current component.
     */
    public Component getComponent() {
        return _comp;
    }
    
    /**
     * Returns the current typestate.
     * 
     * @return The current typestate.
     */
    public TypeState getTypeState()  {
        return _ts;
    }


    /**
     * Returns the hashcode number associated with this component state.
     *
     * @param cs the component state to return a hashcode number.
     * @return the hashcode number.
     * @see #equals(ComponentState, ComponentState)
     */
    public static int hashCode(final ComponentState cs) {
        // The hash is the sum of the component and typestate hashes, the same two parts that
        // equals compares.
        return cs.getComponent().hashCode() + cs.getTypeState().hashCode();
    }

    /**
     * Returns the hashcode number associated with this component state.
     * 
     * @return The hashcode number.
     * @see #hashCode(ComponentState)
     * @see #equals(ComponentState, ComponentState)
     */
    public int hashCode() {
        return BasicComponentState.hashCode(this);
    }

    /**
     * Returns <code>true</code> if and only if the two state are equivalent.
     *
     * @param cs1 the first component state to compare.
     * @param cs2 the second component state to compare.
     * @return <code>true</code> if and only if the two state are equivalent.
     */
    public static boolean equals(final ComponentState cs1, final ComponentState cs2) {
        // Components are compared by reference, typestates by equals.
        if (cs1.getComponent() != cs2.getComponent()) {
            return false;
        }
        return cs1.getTypeState().equals(cs2.getTypeState());
    }

    /**
     * Returns <code>true</code> if and only if this component state is equals to the one passed in parameter.
     * 
     * @param cs a non-<code>null</code> component state.
     * @return <code>true</code> if and only if this component state is equals to the one passed in parameter.
     */
    public boolean equals(final Object cs) {
        // Any ComponentState with the same component and an equal typestate is equal to this one,
        // whatever its class. null or any other object is not equal.
        return (cs instanceof ComponentState) && BasicComponentState.equals(this, (ComponentState) cs);
    }


    public UnmodifiableSet<Map.Entry<Variable, Value>> entrySet() {
    	// The map views answer from the typestate alone; the component is not one of the entries.
    	return _ts.entrySet();
    }


    public UnmodifiableSet<Variable> keySet() {
    	return _ts.keySet();
    }


    public Value get(final Object o) {
    	return _ts.get(o);
    }


    public UnmodifiableCollection<Value> values() {
    	return _ts.values();
    }


    public UnmodifiableMap<Variable, Value> putElement(final Variable k, final Value v) {
    	// Returns a new state for the same component and leaves this one unchanged.
    	return new BasicComponentState(_comp, _ts.putElement(k, v));
	}
}
