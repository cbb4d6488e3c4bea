/*
 * Negation of a topology condition: it holds exactly when the wrapped condition does not, and it
 * reports the same variables and variable kinds.
 */
package edu.belvalin.csdl.topcond;

import edu.belvalin.csdl.Topology;
import edu.belvalin.csdl.TopologyCondition;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

public class Neg extends AbstractTopologyCondition implements TopologyCondition {

	private final TopologyCondition _cond;

	public Neg(TopologyCondition cond) {
		_cond = cond;
	}

	public boolean isSatisfied(Topology topology, Map<String, String> mappings) {
		return !_cond.isSatisfied(topology, mappings);
	}

	public Collection<String> possibleValues(Collection<String> allValues, Collection<String> values, String variable, Topology topology,
			Map<String, String> mappings) {
		
		// Pruning is possible only when every other variable of the wrapped condition is bound; if
		// any is unbound and is not the one under test, values is returned unchanged.
		for (Iterator<String> iter = _cond.variables().iterator(); iter.hasNext();) {
			String pVar = iter.next();
			if (mappings.containsKey(pVar) || variable.equals(pVar)) {
				continue;
			}
			return values;
		}
		for (Iterator<String> iter = values.iterator(); iter.hasNext();) {
			// Each candidate is bound in the caller's mappings and removed if the wrapped
			// condition holds with it.
			mappings.put(variable, iter.next());
			if (_cond.isSatisfied(topology, mappings)) {
				iter.remove();
			}
		}
		// The binding is removed after the loop, whatever value variable held on entry.
		mappings.remove(variable);
		return values;
	}

	public boolean portVariable(String variable) {
		return _cond.portVariable(variable);
	}

	public boolean componentVariable(String variable) {
		return _cond.componentVariable(variable);
	}

	public Collection<String> variables() {
		return _cond.variables();
	}
}
