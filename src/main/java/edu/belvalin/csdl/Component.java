/*
 * Represents a named instance of a ComponentType. Most questions about ports, variables, rules and
 * event kinds are forwarded to the type. The instance adds its own initial values and one wrapper
 * object for each event, variable assignment, rule and port of its type. The constructor builds
 * these wrapper maps once, and callers get the shared wrappers back through the getComponent*
 * lookups, so the wrappers can use identity equality. Initial values feed a lazy TypeState view
 * (TS) that falls back to each variable's default, and defaultState wraps that view as a
 * ComponentState.
 */
package edu.belvalin.csdl;

import edu.belvalin.util.UnmodifiableCollection;
import edu.belvalin.util.UnmodifiableListConstructor;
import edu.belvalin.util.UnmodifiableMap;
import edu.belvalin.util.UnmodifiableMapConstructor;
import edu.belvalin.util.UnmodifiableSet;
import edu.belvalin.util.UnmodifiableSetConstructor;

import java.util.Collections;
import java.util.Map;

/**
 * Equality is identity, but hashCode and compareTo use only the name, so two distinct components
 * with the same name share a hash and compare as 0.
 */
public class Component 
extends AbstractOptionable
implements Comparable, Optionable {
    
    private final String _name;
    private final ComponentType _type;
    /**
     * Holds only the values passed in; null when no initial map was given. Variables missing here
     * start at their default value.
     */
    private final UnmodifiableMap<Variable, Value> _initial;
    /**
     * Each of these maps is keyed by the type-level object and holds this component's single
     * wrapper for it. They are filled once in the constructor.
     */
    private final UnmodifiableMap<Port, ComponentPort> _instancedPort;
    private final UnmodifiableMap<Event, ComponentEvent> _componentEvents;
    private final UnmodifiableMap<Assignment, ComponentAssignment> _componentAssignments;
    private final UnmodifiableMap<Rule, ComponentRule> _componentRules;
    
    public Component(String name, ComponentType type) {
        // A null initial map makes every variable start at its default value.
        this(name, type, null);
    }
    
    public Component(String name, ComponentType type, Map<Variable, Value> initial) {
        this(name, type, initial, Collections.EMPTY_MAP);
    }
    
    public Component(String name, ComponentType type, Map<Variable, Value> initial, Map<String, String> options) {
        super(options);
        this._name = name;
        this._type = type;
        UnmodifiableMapConstructor finalMapConstructor = new UnmodifiableMapConstructor();
        // The event map must be filled before the ports loop below, because each ComponentPort
        // constructor looks up its events through getComponentEvent. Building ports first would
        // read a still-null map and throw.
        for (Event e : _type.events()) {
            finalMapConstructor.addMapping(e, new ComponentEvent(this, e));
        }
        this._componentEvents = finalMapConstructor.getMap();        
        UnmodifiableMapConstructor assignmentMapConstructor = new UnmodifiableMapConstructor();        
        // Makes one wrapper for each assignment of each variable of the type.
        for (Variable var : _type.variables()) {
            for (Assignment ass : var.assignments()) {
                assignmentMapConstructor.addMapping(ass, new ComponentAssignment(this, ass));
            }
        }        
        this._componentAssignments =  assignmentMapConstructor.getMap();
        UnmodifiableMapConstructor rulesMapConstructor = new UnmodifiableMapConstructor();                
        for (Rule r : _type.rules()) {
            rulesMapConstructor.addMapping(r, new ComponentRule(this, r));                                        
        }     
        this._componentRules = rulesMapConstructor.getMap();
        UnmodifiableMapConstructor portsMapConstructor = new UnmodifiableMapConstructor();
        for (Port p : _type.ports()) {
            portsMapConstructor.addMapping(p, new ComponentPort(this, p));
        }
        this._instancedPort = portsMapConstructor.getMap();
        // A null initial map stays null; getInitialValue treats it the same as a map with no
        // entry.
        if (initial != null) {
            UnmodifiableMapConstructor initialMapConstructor = new UnmodifiableMapConstructor(initial);
            this._initial = initialMapConstructor.getMap();
        } else {
            this._initial = null;
        }
    }
    
    public final String getLabel() {
        return _name;
    }
    
    public final String getName() {
        return _name;
    }
    
    public final String toString() {
        return _name;
    }
    
    public final ComponentType getType() {
        return _type;
    }

    /**
     * Based on the name, which stays consistent with identity equals because the same object
     * always has the same name.
     */
    public final int hashCode() {
        return getName().hashCode();
    }

    public final boolean equals(Object o) {
        return this==o;
    }
    
    public final Variable getVariable(String s) {
        return _type.getVariable(s);
    }    
    
    public final Port getInputPort(String s) {
        return _type.getInputPort(s);
    }    
    
    public final Port getOutputPort(String s) {
        return _type.getOutputPort(s);
    }
    
    public final boolean isSpontaneousEvent(Event e) {
        return _type.isSpontaneousEvent(e);
    }
    
    public final boolean isSpontaneousPort(Port p) {
        return _type.isSpontaneousPort(p);
    }
    
    public final boolean isActionEvent(Event e) {
        return _type.isActionEvent(e);
    }
    
    public final boolean isActionPort(Port p) {
        return _type.isActionPort(p);
    }
    
    public final int numberOfInputPorts() {
        return _type.numberOfInputPorts();
    }
    
    public final UnmodifiableSet<Port> inputPorts() {
        return _type.inputPorts();
    }

    public final int numberOfOutputPorts() {
        return _type.numberOfOutputPorts();
    }
    
    public final UnmodifiableSet<Port> outputPorts() {
        return _type.outputPorts();
    }
    
    public final UnmodifiableSet<Variable> variables() {
        return _type.variables();
    }
    
    public final UnmodifiableSet<Rule> rules() {
        return _type.rules();
    }
    
    public final TypeStateCondition getSafetyRule(Port p) {
        return _type.getSafetyRule(p);
    }
    
    /**
     * Falls back to the variable's default when there is no initial map, no entry, or a null
     * entry. For example, with initial {x→v1}, x gives v1 and y gives y.defaultValue().
     */
    public final Value getInitialValue(Variable v) {
        
        Value val = (_initial == null) ? null : _initial.get(v);

        if (val != null) {
            return val;
        }
        return v.defaultValue();
    }
    
    /**
     * Turns the initial value (explicit or default) into that variable's matching Assignment.
     */
    public final Assignment getInitialAssignement(Variable v) {
        return v.getAssignement(getInitialValue(v));
    }
    
    public ComponentPort getComponentPort(Port p) {
        return _instancedPort.get(p);
    }
    
    /**
     * Input ports are searched first, so if a name is both an input and an output port, the input
     * port is returned.
     */
    public Port getPort(String s) {
        Port p = getInputPort(s);
        if (p==null) {
            p = getOutputPort(s);
        }
        return p;
    }    
    
    public ComponentEvent getComponentEvent(Event e) {
        return _componentEvents.get(e);
    }
    
    public ComponentAssignment getComponentAssignment(Assignment a) {
        return _componentAssignments.get(a);
    }
    
    public ComponentRule getComponentRule(Rule r) {
        return _componentRules.get(r);
    }

    /**
     * Throws ClassCastException for anything that is not a Component. Orders by name hash: names
     * "a" (hash 97) and "b" (hash 98) put "a" first.
     */
    public int compareTo(Object o) {
        Component comp = (Component)o;
        return Integer.compare(hashCode(), comp.hashCode());
    }

    /**
     * Returns a new TS on each call. A TS holds no values of its own and reads this component's
     * initial values on demand.
     */
    public TypeState defaultTypeState() {
        return new TS();
    }
    
    public ComponentState defaultState() {
        return new BasicComponentState(this, defaultTypeState());
    }
    
    /**
     * Lazy TypeState view where every read calls getInitialValue, so it always shows the
     * component's starting values. Any change produces a MapTypeState and leaves this view
     * unchanged.
     */
    class TS
    extends AbstractTypeState {

        public ComponentType getComponentType() {
            return Component.this.getType();
        }

        public Value getValue(Variable v) {
            return Component.this.getInitialValue(v);
        }

        /**
         * The update is never made on this view; it is applied to a MapTypeState built from it.
         */
        public TypeState apply(Assignment e) {
            return new MapTypeState(this).apply(e);
        }
        
        /**
         * Builds a new set on each call. Each entry captures its value when the set is built, and
         * setValue throws.
         */
        public UnmodifiableSet<Map.Entry<Variable, Value>> entrySet() {
            UnmodifiableSetConstructor finalSetConstructor = new UnmodifiableSetConstructor();
            for (final Variable v : Component.this.variables()) {
                final Value val = getValue(v);
                finalSetConstructor.add(new Map.Entry<Variable, Value>() {
                    
                    public Variable getKey() {
                        return v;
                    }
                    
                    public Value getValue() {
                        return val;
                    }
                    
                    public Value setValue(Value v) {
                        throw new UnsupportedOperationException("Not supported.");                        
                    }                        
                });
            }
            return finalSetConstructor.getSet();
        }
        
        public UnmodifiableSet<Variable> keySet() {
            
            return Component.this.variables();
        }
        
        /**
         * Keys that are not Variables give null instead of throwing.
         */
        public Value get(Object o) {
            
            if (o instanceof Variable) {
                Variable v = (Variable)o;
                return getValue(v);
            }
            return null;
        }
        
        /**
         * Holds one value per variable, in the order variables() iterates.
         */
        public UnmodifiableCollection<Value> values() {
            
            UnmodifiableListConstructor finalListConstructor = new UnmodifiableListConstructor();
            for (Variable v : Component.this.variables()) {
                finalListConstructor.addElement(getValue(v));
            }
            return finalListConstructor.getList();
        }

        /**
         * Turns the key/value pair into the variable's Assignment so the MapTypeState can hold it.
         */
        public TypeState putElement(Variable key, Value val) {
            return new MapTypeState(this, key.getAssignement(val));
        }
    }
}
