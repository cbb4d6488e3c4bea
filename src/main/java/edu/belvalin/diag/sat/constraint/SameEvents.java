package edu.belvalin.diag.sat.constraint;

import edu.belvalin.csdl.ComponentEvent;
import edu.belvalin.diag.sat.PathConstraint;
import edu.belvalin.diag.sat.sem.EventOccurrence;
import edu.belvalin.util.sat.ClauseStream;
import edu.belvalin.util.sat.VariableAssigner;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Applied with the assigner of a second view, makes each event occur at step t (begin() <= t <
 * end()) in the first view exactly when it occurs in the second.
 */
public class SameEvents
    extends BoundedPathConstraint
    implements PathConstraint
{
    private final Collection<ComponentEvent> _events;
    private final VariableAssigner _first;

    public SameEvents(Collection<ComponentEvent> events, VariableAssigner first, TimeInterval ti) {
        super(ti);
        _events = new ArrayList<ComponentEvent>(events);
        _first = first;
    }

    public void apply(VariableAssigner va, ClauseStream cs) {
        for(ComponentEvent e : _events) {
            for(int t = begin(); t < end(); t++) {
                int first_var = _first.getVariable(
                        new EventOccurrence(e.getComponent(), e.getEvent(), t));
                int second_var = va.getVariable(
                        new EventOccurrence(e.getComponent(), e.getEvent(), t));
                equivalentOccurrences(cs, first_var, second_var);
            }
        }
    }
}
