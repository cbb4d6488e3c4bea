/*
 * Base for topology conditions that supplies the deprecated variableIterator by iterating the
 * subclass's variables() collection.
 */
package edu.belvalin.csdl.topcond;

import edu.belvalin.csdl.TopologyCondition;

import java.util.Iterator;

public abstract class AbstractTopologyCondition implements TopologyCondition {

	/**
	 * @deprecated should be replace by <code>variables().iterator();</code>
	 */
	@Deprecated
	public Iterator<String> variableIterator() {
		return variables().iterator();
	}
}
