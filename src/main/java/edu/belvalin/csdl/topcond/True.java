/*
 * Condition that always holds: it returns the caller's candidates unchanged, declares no
 * variables, and reports no port or component variable.
 */
package edu.belvalin.csdl.topcond;

import edu.belvalin.csdl.Topology;
import edu.belvalin.csdl.TopologyCondition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

public class True extends AbstractTopologyCondition implements TopologyCondition {

	public True() {
	}

	public boolean isSatisfied(Topology topology, Map<String, String> mappings) {
		return true;
	}

	public Collection<String> possibleValues(Collection<String> allValues, Collection<String> values, String variable, Topology topology,
			Map<String, String> mappings) {
		return values;
	}

	public boolean portVariable(String variable) {
		return false;
	}

	public boolean componentVariable(String variable) {
		return false;
	}

	public Collection<String> variables() {
		// A new empty list is made on each call, so a caller that adds to it affects nothing
		// shared.
		return new ArrayList<String>(0);
	}

}
