/*
 * Conjunction of two topology conditions. Satisfaction needs both, and the second is evaluated
 * only when the first holds. Candidate pruning pipes values through the first condition and then
 * the second. A name counts as a port or component variable if either operand says so.
 */
package edu.belvalin.csdl.topcond;

import edu.belvalin.csdl.Topology;
import edu.belvalin.csdl.TopologyCondition;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;

public class And extends AbstractTopologyCondition implements TopologyCondition {

	private final TopologyCondition _cond1;
	private final TopologyCondition _cond2;
	/**
	 * Union of both operands' variables, built on the first variables() call and reused after
	 * that.
	 */
	private Collection<String> _variables;

	public And(TopologyCondition cond1, TopologyCondition cond2) {
		_cond1 = cond1;
		_cond2 = cond2;
	}

	public boolean isSatisfied(Topology topology, Map<String, String> mappings) {
		return _cond1.isSatisfied(topology, mappings) && _cond2.isSatisfied(topology, mappings);
	}

	public Collection<String> variables() {
		if (_variables == null) {
			Collection<String> coll = new HashSet<String>();
			coll.addAll(_cond1.variables());
			coll.addAll(_cond2.variables());
			_variables = Collections.unmodifiableCollection(coll);
		}
		return _variables;
	}

	public Collection<String> possibleValues(Collection<String> allValues, Collection<String> values, String variable, Topology topology,
			Map<String, String> mappings) {
		
		// The first condition's output is the second's input, so a value survives only if both
		// keep it; operands that prune in place both edit the caller's collection.
		values = _cond1.possibleValues(allValues, values, variable, topology, mappings);
		return _cond2.possibleValues(allValues, values, variable, topology, mappings);
	}

	public boolean portVariable(String variable) {
		return _cond1.portVariable(variable) || _cond2.portVariable(variable);
	}

	public boolean componentVariable(String variable) {
		return _cond1.componentVariable(variable) || _cond2.componentVariable(variable);
	}
}
