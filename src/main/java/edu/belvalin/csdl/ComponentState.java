/*
 * Read-only map from a component's variables to their values, backed by a TypeState. Equality
 * combines the component's identity with type-state equality. getComponentState builds one that
 * forwards every map read to the type state and answers putElement with a new wrapper for the same
 * component.
 */
package edu.belvalin.csdl;

import edu.belvalin.util.UnmodifiableCollection;
import edu.belvalin.util.UnmodifiableMap;
import edu.belvalin.util.UnmodifiableSet;

import java.util.Map;

public abstract class ComponentState
extends UnmodifiableMap<Variable, Value> {
    
    public abstract Component getComponent();
    public abstract TypeState getTypeState();
    
    /**
     * Stays consistent with equals as long as TypeState's hashCode agrees with its equals.
     */
    public int hashCode() {
        return getComponent().hashCode()+getTypeState().hashCode();
    }
    
    public boolean equals(Object o) {
        if (o==null) {
            return false;
        }
        // Classes must match exactly, so a BasicComponentState and a state from getComponentState
        // are never equal, even with the same component and type state.
        if (this.getClass() != o.getClass()) {
            return false;
        }

        ComponentState cs = (ComponentState)o;

        // Components are compared by identity, matching Component.equals.
        if (this.getComponent() != cs.getComponent()) {                 
            return false;
        }
        if (!this.getTypeState().equals(cs.getTypeState())) {
            return false;
        }
        return true;
    }
    
    public static ComponentState getComponentState(final Component comp, final TypeState typeState) {
        return new ComponentState() {
            public Component getComponent() {
                return comp;
            }
            public TypeState getTypeState() {
                return typeState;
            }
            public ComponentState putElement(Variable key, Value val) {
                return ComponentState.getComponentState(comp, typeState.putElement(key, val));
            }
            public UnmodifiableSet<Map.Entry<Variable, Value>> entrySet() {
                return typeState.entrySet();
            }
            public UnmodifiableSet<Variable> keySet() {
                return typeState.keySet();
            }
            public Value get(Object o) {
                return typeState.get(o);
            }
            public UnmodifiableCollection<Value> values() {
                return typeState.values();
            }
        };
    }
}
