/*
 * Describes one SAT variable: an assignment holds for a component in the state at a given time.
 * The getters read the three parts back, and toString gives the readable text.
 */
package edu.belvalin.diag.sat.sem;

import edu.belvalin.csdl.Assignment;
import edu.belvalin.csdl.Component;
import edu.belvalin.util.sat.VariableSemantics;

/**
 * The assignment holds for the component in the state at this time step.
 */
public class TimedAssignement implements VariableSemantics {
	private final Component _comp;
	private final Assignment _ass;
	private final int _time;

	public TimedAssignement(Component comp, Assignment ass, int time) {
		_comp = comp;
		_ass = ass;
		_time = time;
	}

	public Component getComponent() {
		return _comp;
	}

	public Assignment getAssignement() {
		return _ass;
	}

	public int getTime() {
		return _time;
	}

	@Override
	public String toString() {
		// The text starts with "state" rather than "step", because this time counts states, not
		// transitions.
		return "state " + _time + ": " + _comp.getName() + " " + _ass;
	}
}
