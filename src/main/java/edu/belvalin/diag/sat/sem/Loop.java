package edu.belvalin.diag.sat.sem;

import edu.belvalin.util.sat.VariableSemantics;

/**
 * Both runs loop from the state at step to back to the state at step from.
 */
public class Loop implements VariableSemantics {
	private final int _from;
	private final int _to;

	public Loop(int from, int to) {
		_from = from;
		_to = to;
	}

	@Override
	public String toString() {
		return "loop from state " + _to + " back to state " + _from;
	}
}
