package edu.belvalin.csdl;

import edu.belvalin.util.UnmodifiableCollection;
import edu.belvalin.util.UnmodifiableList;
import edu.belvalin.util.UnmodifiableListConstructor;
import edu.belvalin.util.UnmodifiableMap;
import edu.belvalin.util.UnmodifiableMapConstructor;
import edu.belvalin.util.UnmodifiableSet;
import edu.belvalin.util.UnmodifiableSetConstructor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Describes the structure of a component. The structure is fixed until the component leaves the topology.<br>
 * A component type has a name, a list of variables, a set of rules and a set of ports.
 */
public class ComponentType {

    private final String _name;
    private final UnmodifiableSet<Variable> _variables;
    private final UnmodifiableMap<String, Variable> _varMap;
    private final UnmodifiableSet<Rule> _rules;
    private final UnmodifiableSet<Port> _inputPorts;
    private final UnmodifiableMap<String, Port> _inputPortsMap;
    private final UnmodifiableSet<Port> _outputPorts;
    private final UnmodifiableMap<String, Port> _outputPortsMap;
    /**
     * Holds the input ports, then the output ports, then the spontaneous port and the action port
     * when present. ports() returns them in this order.
     */
    private final UnmodifiableList<Port> _ports;
    /**
     * Null when the type has no spontaneous port. The action port below follows the same rule.
     */
    private final Port _spontaneousPort;
    private final Port _actionPort;
    private final UnmodifiableMap<Port, TypeStateCondition> _safetyRules;
    private final UnmodifiableSet<Event> _events;
    /**
     * Each event maps to the rules it triggers and also to the rules that emit it as an output
     * event. Every event of the ports has an entry, possibly empty.
     */
    private final UnmodifiableMap<Event, UnmodifiableSet<Rule>> _rulesOfEvent;
    /**
     * Keyed by every variable of the type. A rule is listed under each variable its effect
     * assigns.
     */
    private final UnmodifiableMap<Variable, UnmodifiableSet<Rule>> _rulesAffectedByVariable;
    /**
     * Keyed by every assignment of every variable. A rule is listed under each assignment its
     * effect performs.
     */
    private final UnmodifiableMap<Assignment, UnmodifiableSet<Rule>> _rulesAffectingAssignement;

    /**
     * Creates a new component type with the given name, variables, rules and ports.
     *
     * @param name         The name of the component type
     * @param variables    The variables of the component type
     * @param rules        The rules of the component type
     * @param inputPorts   The input ports of the component type
     * @param outputPorts  The output ports of the component type
     * @param spontaneousPort The spontaneous elements of the component type
     * @param actionPort   The action port of the component type
     * @param safetyRules  The safety rules of the component type
     */
    public ComponentType(
            String name, 
            Collection<Variable> variables,
            Collection<Rule> rules,
            Collection<Port> inputPorts,
            Collection<Port> outputPorts,
            Port spontaneousPort,
            Port actionPort,
            Map<Port, TypeStateCondition> safetyRules) {

        // Set the name and make the sets of variables and rules unmodifiable.
        if ((name == null) || (name.equals(""))) {
            throw new IllegalArgumentException("A component type cannot have such a name " + name);
        }
        _name = name;
        // The rule loop below reads this set, not the argument, so the rule indexes match what
        // rules() returns.
        _rules = (new UnmodifiableSetConstructor<>(rules)).getSet();

        // Create the set of events from ports and spontaneous elements.
        // Check also if there are two elements with the same name.
        Set<Event> eventSet = new HashSet<>();
        // Filled in order: inputs, outputs, then the spontaneous and action ports. This order
        // becomes the order of ports().
        List<Port> ports = new ArrayList<>();
        _inputPorts = (new UnmodifiableSetConstructor<>(inputPorts)).getSet();
        {
            // Iterate over the collection of input ports.
            UnmodifiableMapConstructor<String, Port> constr = new UnmodifiableMapConstructor<>();
            // Input port names must be distinct. The events of every port, of any kind, are merged
            // into one set.
            for (Port p : inputPorts) {
                // The port is added to the temporary list that holds all ports.
                ports.add(p);
                // Add the port to the map that stores ports.
                if (constr.containsKey(p.getName())) {
                    throw new IllegalArgumentException("Two ports with the same name " + p.getName());
                } else {
                    constr.put(p.getName(), p);
                    // Add the events of the port.
                    eventSet.addAll(p.events());
                }
            }
            _inputPortsMap = constr.getMap();
        }
        _outputPorts = (new UnmodifiableSetConstructor<>(outputPorts)).getSet();
        {
            UnmodifiableMapConstructor<String, Port> constr = new UnmodifiableMapConstructor<>();
            // Iterate over the collection of output ports.
            for (Port p : outputPorts) {
                // The port is added to the temporary list that holds all ports.
                ports.add(p);
                // Add the port to the map that stores ports.
                if (constr.containsKey(p.getName()) || _inputPortsMap.containsKey(p.getName())) {
                    // An output port may share its name with neither another output port nor an
                    // input port, so getPort finds at most one match.
                    throw new IllegalArgumentException("Two ports with the same name " + p.getName());
                } else {
                    constr.put(p.getName(), p);
                    // Add the events of the port.
                    eventSet.addAll(p.events());
                }
            }
            _outputPortsMap = constr.getMap();
        }
        if (spontaneousPort != null) {
            ports.add(spontaneousPort);
            // Checked against input and output port names only, not against the action port.
            if (_outputPortsMap.containsKey(spontaneousPort.getName()) || _inputPortsMap.containsKey(spontaneousPort.getName())) {
                throw new IllegalArgumentException("Two ports with the same name " + spontaneousPort.getName());
            } else {
                _spontaneousPort = spontaneousPort;
                eventSet.addAll(spontaneousPort.events());
            }
        } else {
            _spontaneousPort = null;
        }
        if (actionPort != null) {
            ports.add(actionPort);
            if (_outputPortsMap.containsKey(actionPort.getName()) || _inputPortsMap.containsKey(actionPort.getName())) {
                throw new IllegalArgumentException("Two ports with the same name " + actionPort.getName());
            } else {
                _actionPort = actionPort;
                eventSet.addAll(actionPort.events());
            }
        } else {
            _actionPort = null;
        }
        _ports = (new UnmodifiableListConstructor<>(ports)).getList();
        // Events come from all ports, including the spontaneous and action ports. The rule index
        // below is keyed by exactly this set.
        _events = (new UnmodifiableSetConstructor<>(eventSet)).getSet();
        // Populate the map for the rules affected by each variable and the
        // one for rules affecting each assignement. Rules are associated to events that trigger them.
        UnmodifiableMapConstructor<Variable, UnmodifiableSetConstructor<Rule>> affected = new UnmodifiableMapConstructor<>();
        UnmodifiableMapConstructor<Assignment, UnmodifiableSetConstructor<Rule>> assignment = new UnmodifiableMapConstructor<>();
        // The map from names to variables is built to be sure that no two variables have the same name.
        Map<String, Variable> inputVariables = new HashMap<>();
        // Iterate over the list of variables.
        for (Variable var : variables) {
            // Check if a variable has the same name as another variable of if the domain is not the good one (a local variable with the same name of a port).
            String name2 = var.getName();
            // Variable names must be unique within the type.
            if (inputVariables.containsKey(name2)) {
                throw new IllegalArgumentException("Two variables with the same name " + name2);
            } else if ((_outputPortsMap.containsKey(name2) || _inputPortsMap.containsKey(name2)) && (var.getDomain() != Domain.portVariablesDomain())) {
                // A variable named like an input or output port must use the very instance
                // returned by Domain.portVariablesDomain(), because the test compares references.
                // Other variables may use any domain.
                throw new IllegalArgumentException("The domain of the variable " + var.getName() + " is not correct.");
            } else {
                // Every variable and each of its assignments gets an empty rule set up front. This
                // way the lookups in the rule loop find an entry for any variable of this type.
                inputVariables.put(var.getName(), var);
                // Add the new variable in the previous maps.
                affected.addMapping(var, new UnmodifiableSetConstructor<>());
                // Add each assignement of the variable in the updated-by map.
                for (Assignment as : var.assignments()) {
                    assignment.put(as, new UnmodifiableSetConstructor<>());
                }
            }
        }
        _variables = (new UnmodifiableSetConstructor<>(variables)).getSet();
        // getVariable looks names up here. The map holds exactly one variable per name.
        _varMap = (new UnmodifiableMapConstructor<>(inputVariables)).getMap();
        // Make the map of unmodifiable safety rules.
        _safetyRules = (new UnmodifiableMapConstructor<Port, TypeStateCondition>(safetyRules)).getMap();

        // First assume than no rule is associated to an event.
        Map<Event, UnmodifiableSetConstructor<Rule>> rulesOfEvent =new HashMap<>();
        // Seeding every event with an empty set keeps events that no rule uses mapped to an empty
        // set. A rule may use only events of this type's ports, as trigger or output. Otherwise
        // the lookup below finds no set and the constructor fails with a NullPointerException.
        for (Event ev : _events) {
            rulesOfEvent.put(ev, new UnmodifiableSetConstructor<>());
        }
        
        // Iterate over all rules of the component type.
        for (Rule rule : _rules) {
            // Add the rule to the set of rules associated to its triggering event.
            UnmodifiableSetConstructor<Rule> set = rulesOfEvent.get(rule.getTriggeringEvent());
            // Triggers and output events share one index, so a rule emitting event e is stored
            // under e just like a rule triggered by e.
            set.add(rule);
            // Add the rule to the set of rules associated to each of its output events.
            for (Event ev : rule.outputEvents()) {
                set = rulesOfEvent.get(ev);
                set.add(rule);
            }
            // Add the rules to the sets of rules affected by its effect.
            RuleEffect a = rule.getEffect();
            // Each value of the effect's assignments map is a variable-to-value map, and every
            // pair becomes an Assignment that indexes the rule. The effect may assign only
            // variables of this type, with values whose assignment is in var.assignments(), since
            // only those have sets here.
            for (Map<Variable, Value> val : a.assignments().values()) {
                for (Variable var : val.keySet()) {
                    Assignment ass = var.getAssignement(val.get(var));
                    UnmodifiableSetConstructor<Rule> rules2 = affected.get(ass.getVariable());
                    rules2.add(rule);
                    UnmodifiableSetConstructor<Rule> rules3 = assignment.get(ass);
                    rules3.add(rule);
                }
            }
        }
        // Creation of the map to relate an event to its triggering/generating rules.
        {
            // Freezes each set. The keys are exactly the events of this type's ports.
            UnmodifiableMapConstructor<Event, UnmodifiableSet<Rule>> rulesOfEvent1 = new UnmodifiableMapConstructor<>();
            for (Event ev : _events) {
                rulesOfEvent1.put(ev, rulesOfEvent.get(ev).getSet());
            }
            _rulesOfEvent = rulesOfEvent1.getMap();
        }
        // Creation of the map to relate a variable to its associated rules.
        {
            UnmodifiableMapConstructor<Variable, UnmodifiableSet<Rule>> affectedMap = new UnmodifiableMapConstructor<>();
            // Built over the variable argument, whose names the loop above has already checked for
            // uniqueness.
            for (Variable var : variables) {
                affectedMap.addMapping(var, affected.get(var).getSet());
            }
            _rulesAffectedByVariable = affectedMap.getMap();
        }
        // Creation of the map for relating an assignement to its associated rules.
        {
            UnmodifiableMapConstructor<Assignment, UnmodifiableSet<Rule>> assignmentMap = new UnmodifiableMapConstructor<>();
            for (Variable v : variables) {
                for (Assignment a : v.assignments()) {
                    UnmodifiableSetConstructor<Rule> assMapping = assignment.get(a);
                    assignmentMap.addMapping(a, assMapping.getSet());
                }
            }
            _rulesAffectingAssignement = assignmentMap.getMap();
        }
    }

    /**
     * Returns the name of the component type.
     *
     * @return A string representing the name of the component type
     */
    public final String getName() {
        return _name;
    }

    /**
     * Returns the variable corresponding to a given name or {@code null} if there is no variable with such a name.
     *
     * @param name The name of the variable that has to be returned
     * @return A variable with the given name and {@code null} if such a variable does not exist
     */
    public final Variable getVariable(String name) {
        return _varMap.get(name);
    }

    /**
     * Returns the input port corresponding to a given name or {@code null} if there is no input port with such a name.
     *
     * @param name The name of the input port that has to be returned
     * @return The input port with the given name and {@code null} if such a
     * port does not exist
     */
    public final Port getInputPort(String name) {
        return _inputPortsMap.get(name);
    }

    /**
     * Returns the output port corresponding to a given name or {@code null} if there is no output port with such a name.
     *
     * @param name The name of the output port that has to be returned
     * @return The output port with the given name and {@code null} if such a port does not exist
     */
    public final Port getOutputPort(String name) {
        return _outputPortsMap.get(name);
    }

    /**
     * Returns the port corresponding to a given name or {@code null} if there is no port with such a name.
     *
     * @param name The name of the port that has to be returned
     * @return The port with the given name and {@code null} if such a port does not exist
     */
    public final Port getPort(String name) {
        // Only input and output ports are searched, so the spontaneous and action ports are not
        // found by name. Names are unique across both maps, so checking inputs first never hides
        // an output port.
        Port p = getInputPort(name);
        if (p != null) {
            return p;
        } else {
            return getOutputPort(name);
        }
    }

    /**
     * Returns the port of spontaneous elements.
     * 
     * @return The port of spontaneous elements or {@code null}, if the component type does not contain such elements.
     */
    public final Port getSpontaneousPort() {
        return _spontaneousPort;
    }
    
    /**
     * Returns the port of action events.
     * 
     * @return The port of action events or {@code null}, if the component type does not contain such elements.
     */
    public final Port getActionPort() {
        return _actionPort;
    }

    /**
     * Returns {@code true} if and only if the given event is spontaneous.
     * An event is spontaneous if it belongs to the spontaneous port.
     * 
     * @param event The event which has to be checked.
     * @return {@code true} if the event is spontaneous
     */
    public final boolean isSpontaneousEvent(Event event) {
        // Decided by the port of the event, compared with the spontaneous port.
        return isSpontaneousPort(event.getPort());
    }
    
    /**
     * Returns {@code true} if and only if the given port is the spontaneous port.
     * 
     * @param port The port which has to be checked.
     * @return {@code true} if the port is the spontaneous port
     */
    public final boolean isSpontaneousPort(Port port) {
        // Reference comparison. When the type has no spontaneous port, a null port counts as
        // spontaneous.
        return (_spontaneousPort == port);
    }
    
    /**
     * Returns {@code true} if an only if the given event is an action event.
     * An event is an action event if belongs to the action port.
     * 
     * @param event The event which has to be checked.
     * @return {@code true} if the event is an action event
     */
    public final boolean isActionEvent(Event event) {
        return isActionPort(event.getPort());
    }
    
    /**
     * Returns true if and only if port is this type's action port, compared by reference. A null
     * port matches when the type has no action port.
     */
    public final boolean isActionPort(Port port) {
        return (_actionPort == port);
    }
    
    /**
     * Returns the number of input ports of this component type.
     *
     * @return A int representing the number of input ports that the component type has
     */
    public final int numberOfInputPorts() {
        return _inputPortsMap.size();
    }

    /**
     * Returns the unmodifiable set of input ports for this component type.
     *
     * @return A set of input ports of the component type
     */
    public final UnmodifiableSet<Port> inputPorts() {
        return _inputPorts;
    }

    /**
     * Returns the number of output ports of this component type.
     *
     * @return A int representing the number of output ports that the component type has
     */
    public final int numberOfOutputPorts() {
        return _outputPortsMap.size();
    }

    /**
     * Returns the unmodifiable set of output ports for this component type.
     *
     * @return A set of output ports of the component type
     */
    public final UnmodifiableSet<Port> outputPorts() {
        return _outputPorts;
    }

    /**
     * Returns the unmodifiable collection of ports for this component type.
     *
     * @return An unmodifiable collection of all ports of the component type
     */
    public final UnmodifiableCollection<Port> ports() {
        return _ports;
    }

    /**
     * Returns the unmodifiable set of the variables for this component type.
     *
     * @return An unmodifiable set of variables of the component type
     */
    public final UnmodifiableSet<Variable> variables() {
        return _variables;
    }

    /**
     * Returns the unmodifiable set of rules for this component type.
     *
     * @return An unmodifiable set of rules of the component type
     */
    public final UnmodifiableSet<Rule> rules() {
        return _rules;
    }

    /**
     * Returns <code>true</code> if the component type contains the rule given as parameter, <code>false</code> if it does not.
     * 
     * @param rule The given rule.
     * @return <code>true</code> if the component type contains the rule given as parameter, <code>false</code> if it does not
     */
    public boolean hasRule(Rule rule) {
        return _rules.contains(rule);
    }
    
    /**
     * Returns the safety rule of the given port.
     *
     * @param port A port of the component type.
     * @return The safety rule of the given port.
     */
    public final TypeStateCondition getSafetyRule(Port port) {
        return _safetyRules.get(port);
    }

    /**
     * Returns the unmodifiable set of events for this component type.
     *
     * @return An unmodifiable set of events of the component type
     */
    public final UnmodifiableSet<Event> events() {
        return _events;
    }

    /**
     * Returns the unmodifiable set of rules triggered by the given event.
     *
     * @param event An event
     * @return The set of rules triggered by the event.
     */
    public UnmodifiableSet<Rule> triggeringRules(Event event) {
        UnmodifiableSetConstructor<Rule> rules = new UnmodifiableSetConstructor<>();
        for (Rule rule : _rulesOfEvent.get(event)) {
            if (rule.getTriggeringEvent() == event) {
                rules.add(rule);
            }
        }
        return rules.getSet();
    }

    public UnmodifiableSet<Rule> generatingRules(Event event) {
        return _rulesOfEvent.get(event);
    }

    /**
     * Returns the unmodifiable set of rules associated to an event of the component type.
     *
     * @param event The event
     * @return The unmodifiable set of rules associated to the event, empty set if no rule corresponds to the event
     */
    public UnmodifiableSet<Rule> rulesOfEvent(Event event) {
        return _rulesOfEvent.get(event);
    }

    /**
     * Returns the unmodifiable set of all possible configurations (map state) of variables of the component type.
     *
     * @return An unmodifiable set of all map state of the component type
     */
    public UnmodifiableSet<TypeState> getStates() {
        // Cartesian product of all variable domains, built one variable at a time. Starting from
        // one empty map makes a type with no variables yield a single empty state. A variable with
        // an empty domain makes the result empty. Example: domains of 2 and 3 values give 2 × 3 =
        // 6 states.
        Set<Map<Variable, Value>> states = new HashSet<Map<Variable, Value>>();
        states.add(new HashMap<Variable, Value>());
        for (Variable var : variables()) {
            Set<Map<Variable, Value>> newStates = new HashSet<Map<Variable, Value>>();
            for (Value val : var.getDomain()) {
                for (Map<Variable, Value> state : states) {
                    // Each partial state is copied so that the states for different values of var
                    // do not share a map.
                    Map<Variable, Value> newState = new HashMap<Variable, Value>(state);
                    newState.put(var, val);
                    newStates.add(newState);
                }
            }
            states = newStates;
        }
        // Create the result set.
        UnmodifiableSetConstructor<TypeState> result = new UnmodifiableSetConstructor<TypeState>();
        for (Map<Variable, Value> m : states) {
            result.add(new MapTypeState(this, m));
        }
        return result.getSet();
    }

    /**
     * Returns the default state of the component type. All variables have their default value.
     *
     * @return A map state representing the default state
     */
    public TypeState defaultTypeState() {
        // A fresh view on each call. It stores no map and reads every value from
        // Variable.defaultValue().
        return new ComponentTypeState();
    }

    /**
     * Returns the (unmodifiable) collection of rules that affects the given assignment.
     *
     * @param assignment An assignment
     * @return The (unmodifiable) collection of rules affecting the given assignment.
     */
    public UnmodifiableCollection<Rule> ruleAffecting(Assignment assignment) {
        return _rulesAffectingAssignement.get(assignment);
    }

    /**
     * State of this type in which every variable has its default value. Nothing is stored, so
     * every method recomputes from variables().
     */
    class ComponentTypeState extends AbstractTypeState {

        ComponentTypeState() {
        }

        @Override
        public ComponentType getComponentType() {
            return ComponentType.this;
        }

        @Override
        public Value getValue(Variable var) {
            return var.defaultValue();
        }

        @Override
        public TypeState apply(Assignment ass) {
            // The current instance of the class is used but is not modified.
            return (new MapTypeState(this)).apply(ass);
        }

        @Override
        public UnmodifiableSet<Map.Entry<Variable, Value>> entrySet() {
            // Builds new read-only entries on each call. Calling setValue on any of them throws.
            UnmodifiableSetConstructor<Map.Entry<Variable, Value>> cons = new UnmodifiableSetConstructor<>();
            for (final Variable var : ComponentType.this.variables()) {
                final Value val = var.defaultValue();
                cons.add(new Map.Entry<Variable, Value>() {
                    
                    @Override
                    public Variable getKey() {
                        return var;
                    }
                    
                    @Override
                    public Value getValue() {
                        return val;
                    }
                    
                    @Override
                    public Value setValue(Value v) {
                        throw new UnsupportedOperationException("Not supported.");
                    }
                });
            }
            return cons.getSet();
        }

        @Override
        public UnmodifiableSet<Variable> keySet() {
            return ComponentType.this.variables();
        }

        @Override
        public Value get(Object o) {
            // Any Variable gets its default value, even one of another type. Any other key gives
            // null.
            if (o instanceof Variable) {
                return ((Variable) o).defaultValue();
            } else {
                return null;
            }
        }

        @Override
        public UnmodifiableCollection<Value> values() {
            // A list rather than a set, so equal defaults of different variables all appear, in
            // the iteration order of variables().
            UnmodifiableListConstructor<Value> unmodifiableListConstructor = new UnmodifiableListConstructor<Value>();
            for (Variable var : ComponentType.this.variables()) {
                unmodifiableListConstructor.addElement(var.defaultValue());
            }
            return unmodifiableListConstructor.getList();
        }

        @Override
        public TypeState putElement(Variable var, Value val) {
            // Produces a new MapTypeState and leaves this default state unchanged.
            return new MapTypeState(this, var.getAssignement(val));
        }
    }
}
