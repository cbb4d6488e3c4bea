/*
 * Describes one SAT variable: the named event of a component occurs at a given transition step.
 * The getters let code read these three parts back, and toString gives the readable text.
 */
package edu.belvalin.diag.sat.sem;

import edu.belvalin.csdl.Component;
import edu.belvalin.csdl.Event;
import edu.belvalin.util.sat.VariableSemantics;

/**
 * The event of the component occurs at this transition step.
 */
public class EventOccurrence implements VariableSemantics {
	private final Component _comp;
	private final Event _event;
	private final int _time;

	public EventOccurrence(Component comp, Event event, int time) {
		_comp = comp;
		_event = event;
		_time = time;
	}

	public Component getComponent() {
		return _comp;
	}

	public Event getEvent() {
		return _event;
	}

	public int getTime() {
		return _time;
	}

	@Override
	public String toString() {
		// The event is printed through the component's getComponentEvent rather than on its own.
		return "step " + _time + ": " + _comp.getComponentEvent(_event) + " occurs";
	}
}
