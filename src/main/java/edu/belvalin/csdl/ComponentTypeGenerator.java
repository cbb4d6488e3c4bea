/*
 * Gathers the parts of a component type in mutable fields and hands them to the ComponentType
 * constructor in generates(), which is where duplicate port or variable names and port-variable
 * domains are checked. Ports, variables and rules sit in hash sets, so adding an equal object
 * twice stores it once. Calls may come in any order; each generates() call builds a new type from
 * the current fields.
 */
package edu.belvalin.csdl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ComponentTypeGenerator {
	
	public String _name;
	public Set<Variable> _variables;
	public Set<Port> _inputPorts;
	public Set<Port> _outputPorts;
	private Port _spontaneous;
	private Port _action;
	public Set<Rule> _rules;
	public Map<Port, TypeStateCondition> _sRules;
	
	{
		// Every collection starts empty, so generates() never passes a null collection, while
		// _name stays null until setName and the constructor rejects a null or empty name.
		_variables = new HashSet<Variable>();
		_inputPorts = new HashSet<Port>();
		_outputPorts = new HashSet<Port>();
		_rules = new HashSet<Rule>();
		_sRules = new HashMap<Port, TypeStateCondition>();
	}
	
	public void setName(String name) {
		_name = name;
	}
	
	public Port addInputPort(String name, Set<Message> messages) {
		Port p = new Port(name, true, messages);
		_inputPorts.add(p);
		return p;
	}
	
	public Port addInputPort(Port p) {
		_inputPorts.add(p);
		return p;
	}
	
	public Variable addVariable(Variable var) {
		_variables.add(var);
		return var;
	}
	
	public Variable addVariable(String name, Domain domain) {
		Variable var = new Variable(name, domain);
		_variables.add(var);
		return var;
	}
	
	public Port addOutputPort(String name, Set<Message> messages) {
		Port p = new Port(name, false, messages);
		_outputPorts.add(p);
		return p;
	}
	
	public Port addOutputPort(Port p) {
		_outputPorts.add(p);
		return p;
	}
		
	public Port setSpontaneousPort(Port p) {
            _spontaneous = p;
            return p;
	}

	public Port setActionPort(Port p) {
            _action = p;
            return p;
	}
        
        public Rule addRule(Rule r) {
            _rules.add(r);
            return r;
        }
	
	/**
	 * A later condition for the same port replaces the earlier one.
	 */
	public void setSafetyRule(Port port, TypeStateCondition cond) {
		_sRules.put(port, cond);
	}
	
	public ComponentType generates() {
            return new ComponentType(
                _name,
                _variables,
                _rules,
                _inputPorts,
                _outputPorts,
                _spontaneous,
                _action,
                _sRules);
	}
}
