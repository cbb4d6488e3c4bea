/*
 * Condition that a component, named directly or through a variable, exists in a topology. The
 * constructor records whether the name is a variable, and that choice decides both the lookup in
 * isSatisfied and whether variables() reports the name. possibleValues narrows candidate component
 * names to those present and active.
 */
package edu.belvalin.csdl.topcond;

import edu.belvalin.csdl.Component;
import edu.belvalin.csdl.Topology;
import edu.belvalin.csdl.TopologyCondition;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

public class ActiveComponent extends AbstractTopologyCondition implements TopologyCondition {

	private final String _name;
	private final boolean _isVariable;
	private final Collection<String> _variables;

	public ActiveComponent(String name, boolean isVariable) {
		if (name == null) {
			throw new IllegalArgumentException("The name of a component in a ActiveComponent cannot be null.");
		}
		_name = name;
		_isVariable = isVariable;
		Collection<String> coll = new HashSet<String>();
		if (isVariable) {
			coll.add(name);
		}
		_variables = Collections.unmodifiableCollection(coll);
	}

	public boolean isSatisfied(Topology topology, Map<String, String> mappings) {
		String name;
		if (_isVariable) {
			// If the variable has no binding, name is null and is passed to getComponent as is.
			name = mappings.get(_name);
		} else {
			name = _name;
		}
		return topology.getComponent(name) != null;
	}

	public Collection<String> variables() {
		return _variables;
	}

	public Collection<String> possibleValues(Collection<String> allValues, Collection<String> values, String variable, Topology topology,
			Map<String, String> mappings) {

		// Candidates are removed in place from the caller's values, so the same collection object
		// is returned; a name with no component, or whose component is inactive, is dropped.
		if (_name.equals(variable)) {
			Component component;
			for (Iterator<String> iter = values.iterator(); iter.hasNext();) {
				component = topology.getComponent(iter.next());
				if (component == null || !topology.isActive(component)) {
					iter.remove();
				}
			}
			return values;
		}
		return values;
	}

	public boolean portVariable(String variable) {
		return false;
	}

	/**
	 * True only for the name given at construction, and only when it was declared a variable.
	 */
	public boolean componentVariable(String variable) {
		if (_isVariable && variable.equals(_name)) {
			return true;
		}
		return false;
	}

	public String name() {
		return _name;
	}
}
