/*
 * Describes one SAT variable: the given rule of a component is triggered at a transition step. The
 * getters read the three parts back, and toString gives the readable text.
 */
package edu.belvalin.diag.sat.sem;

import edu.belvalin.csdl.Component;
import edu.belvalin.csdl.Rule;
import edu.belvalin.util.sat.VariableSemantics;

/**
 * The rule of the component is triggered at this transition step.
 */
public class RuleTrigger implements VariableSemantics {
	private final Component _comp;
	private final Rule _rule;
	private final int _time;

	public RuleTrigger(Component comp, Rule rule, int time) {
		_comp = comp;
		_rule = rule;
		_time = time;
	}

	public Component getComponent() {
		return _comp;
	}

	public Rule getRule() {
		return _rule;
	}

	public int getTime() {
		return _time;
	}

	@Override
	public String toString() {
		// Prints the component by its name, followed by the rule as its own toString renders it.
		return "step " + _time + ": " + _comp.getName() + " triggers rule " + _rule;
	}
}
