/*
 * Condition that the topology holds a connection matching up to four optional endpoints: source
 * component, source port, target component and target port. A null endpoint matches anything, and
 * an endpoint whose name is in the constructor's variable set is resolved through the mappings.
 * isSatisfied picks the narrowest lookup that the known endpoints allow. possibleValues filters
 * candidates for one variable by testing each against the topology's connections.
 */
package edu.belvalin.csdl.topcond;

import edu.belvalin.csdl.Component;
import edu.belvalin.csdl.Connection;
import edu.belvalin.csdl.Port;
import edu.belvalin.csdl.Topology;
import edu.belvalin.csdl.TopologyCondition;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

public class ConnectionExist extends AbstractTopologyCondition implements TopologyCondition {

	private final String _sourceComp;
	private final String _targetComp;
	private final String _sourcePort;
	private final String _targetPort;
	/**
	 * Set once in the constructor: an endpoint is a variable only if it is non-null and listed in
	 * the variables passed in.
	 */
	private final boolean _isSourceCompVariable;
	private final boolean _isTargetCompVariable;
	private final boolean _isSourcePortVariable;
	private final boolean _isTargetPortVariable;
	private final Collection<String> _variables;

	/**
	 * variables is read only for non-null endpoints, so it may be null only when all four are
	 * null; only the listed endpoints go into _variables.
	 */
	public ConnectionExist(String sourceComp, String sourcePort, String targetComp, String targetPort, Collection<String> variables) {

		Collection<String> vars = new HashSet<String>();
		_sourceComp = sourceComp;
		boolean isCompVariable = false;
		if (sourceComp != null && variables.contains(sourceComp)) {
			vars.add(sourceComp);
			isCompVariable = true;
		}
		_isSourceCompVariable = isCompVariable;
		_targetComp = targetComp;
		isCompVariable = false;
		if (targetComp != null && variables.contains(targetComp)) {
			vars.add(targetComp);
			isCompVariable = true;
		}
		_isTargetCompVariable = isCompVariable;
		_sourcePort = sourcePort;
		boolean isPortVariable = false;
		if (sourcePort != null && variables.contains(sourcePort)) {
			vars.add(sourcePort);
			isPortVariable = true;
		}
		_isSourcePortVariable = isPortVariable;
		_targetPort = targetPort;
		isPortVariable = false;
		if (targetPort != null && variables.contains(targetPort)) {
			vars.add(targetPort);
			isPortVariable = true;
		}
		_isTargetPortVariable = isPortVariable;
		_variables = Collections.unmodifiableCollection(vars);
	}

	/**
	 * Every variable endpoint must already be bound in mappings, or an IllegalArgumentException is
	 * thrown; constant endpoints are used as given.
	 */
	public boolean isSatisfied(Topology topology, Map<String, String> mappings) {

		// Get and translate parameters if necessary
		String sourceComp;
		String sourcePort;
		String targetComp;
		String targetPort;
		
		if (_isSourceCompVariable) {
			sourceComp = mappings.get(_sourceComp);
			if (sourceComp == null) {
				throw new IllegalArgumentException("The variable " + _sourceComp + " was not instantiated.");
			}
		} else {
			sourceComp = _sourceComp;
		}

		if (_isSourcePortVariable) {
			sourcePort = mappings.get(_sourcePort);
			if (sourcePort == null) {
				throw new IllegalArgumentException("The variable " + _sourcePort + " was not instantiated.");
			}
		} else {
			sourcePort = _sourcePort;
		}

		if (_isTargetCompVariable) {
			targetComp = mappings.get(_targetComp);
			if (targetComp == null) {
				throw new IllegalArgumentException("The variable " + _targetComp + " was not instantiated.");
			}
		} else {
			targetComp = _targetComp;
		}

		if (_isTargetPortVariable) {
			targetPort = mappings.get(_targetPort);
			if (targetPort == null) {
				throw new IllegalArgumentException("The variable " + _targetPort + " was not instantiated.");
			}
		} else {
			targetPort = _targetPort;
		}
		
		// Main part
		Connection conn;
		Component targetComponent;
		
		// Both target ends known: getConnection yields the single connection into that input port,
		// and only its source ends are compared. Example: target C.in with a null source matches
		// whatever feeds C.in.
		if (targetComp != null && targetPort != null) {
			
			targetComponent = topology.getComponent(targetComp);
			if (targetComponent == null) {
				return false;
			}
			Port port = targetComponent.getInputPort(targetPort);
			if (port == null) {
				return false;
			}
			conn = topology.getConnection(targetComponent, port);
			if (conn == null) {
				return false;
			}
			if (sourceComp != null && !sourceComp.equals(conn.getSourceComponent().getName())) {
				return false;
			}
			if (sourcePort != null && !sourcePort.equals(conn.getSourcePort().getName())) {
				return false;
			}
			return true;
		}
		// Only the target component is known (targetPort is null here): the first incoming
		// connection whose source ends match is accepted.
		if (targetComp != null) {
			
			targetComponent = topology.getComponent(targetComp);
			if (targetComponent == null) {
				return false;
			}

			for (Iterator<Connection> iter = topology.targetConnections(targetComponent).iterator(); iter.hasNext();) {
				conn = iter.next();
				if ((sourceComp != null && !sourceComp.equals(conn.getSourceComponent().getName())) || (sourcePort != null && !sourcePort
						.equals(conn.getSourcePort().getName()))) {
					continue;
				}
				return true;
			}
			return false;
		}
		// Target component unknown but source component and output port known: the connections
		// from that port are scanned, checking only the target port.
		if (sourceComp != null && sourcePort != null) {
			
			Component comp = topology.getComponent(sourceComp);
			if (comp == null) {
				return false;
			}
			Port port = comp.getOutputPort(sourcePort);
			if (port == null) {
				return false;
			}
			for (Iterator<Connection> iter = topology.connections(comp, port).iterator(); iter.hasNext();) {
				conn = iter.next();
				if (targetPort != null && !targetPort.equals(conn.getTargetPort().getName())) {
					continue;
				}
				return true;
			}
			return false;
		}
		// Only the source component is known: its outgoing connections are scanned, filtering on
		// the target port alone.
		if (sourceComp != null) {

			Component comp = topology.getComponent(sourceComp);
			if (comp == null) {
				return false;
			}
			for (Iterator<Connection> iter = topology.sourceConnections(comp).iterator(); iter.hasNext();) {
				conn = iter.next();
				if (targetPort != null && !targetPort.equals(conn.getTargetPort().getName())) {
					continue;
				}
				return true;
			}
			return false;
		}
		// No component known: every connection is scanned, comparing ports only; with all four
		// ends null, any connection satisfies the condition.
		for (Iterator<Connection> iter = topology.connections().iterator(); iter.hasNext();) {
			conn = iter.next();
			if ((sourcePort != null && !sourcePort.equals(conn.getSourcePort().getName())) || (targetPort != null && !targetPort
					.equals(conn.getTargetPort().getName()))) {
				continue;
			}
			return true;
		}

		return false;

	}

	/**
	 * Removes from values, in place, each candidate that gives no matching connection when
	 * substituted for variable. Variable endpoints bound in mappings are replaced by their values,
	 * and ends still unbound and not under test act as wildcards.
	 */
	public Collection<String> possibleValues(Collection<String> allValues, Collection<String> values, String variable, Topology topology,
			Map<String, String> mappings) {

		boolean changeSourceComp = false;
		boolean changeTargetComp = false;
		boolean changeSourcePort = false;
		boolean changeTargetPort = false;

		String sourceComp = _sourceComp;
		boolean hasVariableSC = _isSourceCompVariable;
		// The change flags mark every endpoint that is the variable under test; if one name is
		// used as both source and target component, a candidate is substituted at both ends.
		if (hasVariableSC && sourceComp.equals(variable)) {
			changeSourceComp = true;
		}
		if (hasVariableSC) {
			String value = mappings.get(sourceComp);
			if (value != null) {
				sourceComp = value;
				hasVariableSC = false;
			}
		}

		String targetComp = _targetComp;
		boolean hasVariableTC = _isTargetCompVariable;
		if (hasVariableTC && targetComp.equals(variable)) {
			changeTargetComp = true;
		}
		if (hasVariableTC) {
			String value = mappings.get(targetComp);
			if (value != null) {
				targetComp = value;
				hasVariableTC = false;
			}
		}

		String sourcePort = _sourcePort;
		boolean hasVariableSP = _isSourcePortVariable;
		if (hasVariableSP && sourcePort.equals(variable)) {
			changeSourcePort = true;
		}
		if (hasVariableSP) {
			String value = mappings.get(sourcePort);
			if (value != null) {
				sourcePort = value;
				hasVariableSP = false;
			}
		}

		String targetPort = _targetPort;
		boolean hasVariableTP = _isTargetPortVariable;
		if (hasVariableTP && targetPort.equals(variable)) {
			changeTargetPort = true;
		}
		if (hasVariableTP) {
			String value = mappings.get(targetPort);
			if (value != null) {
				targetPort = value;
				hasVariableTP = false;
			}
		}

		// The variable appears at no endpoint of this condition, so no candidate is removed.
		if (!(changeSourceComp || changeTargetComp || changeSourcePort || changeTargetPort)) {
			return values;
		}

		Connection conn;
		Component comp;
		String currValue;
		Collection<Connection> conns;
		Component targetComponent;
		for (Iterator<String> iterVal = values.iterator(); iterVal.hasNext();) {
			currValue = iterVal.next();
			if (changeSourceComp) {
				sourceComp = currValue;
			}
			if (changeTargetComp) {
				targetComp = currValue;
			}
			if (changeSourcePort) {
				sourcePort = currValue;
			}
			if (changeTargetPort) {
				targetPort = currValue;
			}
			// Picks a component to narrow the scan: the source if it is constant or under test,
			// otherwise the target. A null constant source leaves target null, so every connection
			// is then scanned.
			String target = null;
			if (!hasVariableSC || changeSourceComp) {
				target = sourceComp;
			} else if (!hasVariableTC || changeTargetComp) {
				target = targetComp;
			}

			boolean exist = false;
			if (target == null) {
				conns = topology.connections();
			} else {
				targetComponent = topology.getComponent(target);
				// A candidate that names a component absent from the topology is dropped without
				// scanning.
				if (targetComponent == null) {
					iterVal.remove();
					continue;
				}
				// connections(component) is used whichever end was chosen; the nested tests below
				// still check all four endpoints.
				conns = topology.connections(targetComponent);
			}

			// The scan does not stop at the first match; exist only ever changes from false to
			// true.
			for (Iterator<Connection> iterConns = conns.iterator(); iterConns.hasNext();) {
				conn = iterConns.next();
				// An end that is null, or still unbound and not under test, matches any connection.
				if ((hasVariableSC && !changeSourceComp) || sourceComp == null || conn.getSourceComponent().getName().equals(sourceComp)) {
					if ((hasVariableTC && !changeTargetComp) || targetComp == null || conn.getTargetComponent().getName().equals(targetComp)) {
						if ((hasVariableSP && !changeSourcePort) || sourcePort == null || conn.getSourcePort().getName().equals(sourcePort)) {
							if ((hasVariableTP && !changeTargetPort) || targetPort == null || conn.getTargetPort().getName().equals(targetPort)) {
								exist = true;
							}
						}
					}
				}
			}
			if (!exist) {
				iterVal.remove();
			}
		}
		return values;
	}

	/**
	 * True only if variable is a port endpoint declared as a variable; componentVariable below
	 * does the same for component endpoints.
	 */
	public boolean portVariable(String variable) {
		if (_isSourcePortVariable && variable.equals(_sourcePort)) {
			return true;
		}
		if (_isTargetPortVariable && variable.equals(_targetPort)) {
			return true;
		}
		return false;
	}

	public boolean componentVariable(String variable) {
		if (_isSourceCompVariable && variable.equals(_sourceComp)) {
			return true;
		}
		if (_isTargetCompVariable && variable.equals(_targetComp)) {
			return true;
		}
		return false;
	}

	public Collection<String> variables() {
		return _variables;
	}
}
