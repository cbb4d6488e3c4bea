/*
 * Disjunction of two topology conditions: it holds if either does, and the second is checked only
 * when the first fails. A name is a port or component variable if either operand says so, and
 * variables() caches the union of both operands' variables on its first call.
 */
package edu.belvalin.csdl.topcond;

import edu.belvalin.csdl.Topology;
import edu.belvalin.csdl.TopologyCondition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;

public class Or extends AbstractTopologyCondition implements TopologyCondition {

	private final TopologyCondition _cond1;
	private final TopologyCondition _cond2;
	private Collection<String> _variables;

	public Or(TopologyCondition cond1, TopologyCondition cond2) {
		_cond1 = cond1;
		_cond2 = cond2;
		_variables = null;
	}

	public boolean isSatisfied(Topology topology, Map<String, String> mappings) {
		return _cond1.isSatisfied(topology, mappings) || _cond2.isSatisfied(topology, mappings);
	}

	public Collection<String> possibleValues(Collection<String> allValues, Collection<String> values, String variable, Topology topology,
			Map<String, String> mappings) {
		// Each branch prunes its own copy; a candidate stays if either branch keeps it.
		Collection<String> res1 = _cond1.possibleValues(allValues, new ArrayList<String>(values), variable, topology, mappings);
		Collection<String> res2 = _cond2.possibleValues(allValues, new ArrayList<String>(values), variable, topology, mappings);
		// Removal is from the caller's collection, so surviving values keep their order. Example:
		// values [a,b,c] with res1 [a] and res2 [c] leaves [a,c].
		values.removeIf(value -> !res1.contains(value) && !res2.contains(value));
		return values;
	}

	public boolean portVariable(String variable) {
		return _cond1.portVariable(variable) || _cond2.portVariable(variable);
	}

	public boolean componentVariable(String variable) {
		return _cond1.componentVariable(variable) || _cond2.componentVariable(variable);
	}

	public Collection<String> variables() {
		if (_variables != null) {
			return _variables;
		}
		Collection<String> coll = new HashSet<String>();
		coll.addAll(_cond1.variables());
		coll.addAll(_cond2.variables());
		_variables = Collections.unmodifiableCollection(coll);
		return _variables;
	}
}
