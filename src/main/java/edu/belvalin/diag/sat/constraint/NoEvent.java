/*
 * Forbids each given component event at every step in [begin, end) by emitting a unit clause with
 * its negated occurrence variable. Events are held in a HashSet, so an event given twice to the
 * constructor yields its clauses once.
 */
package edu.belvalin.diag.sat.constraint;

import edu.belvalin.csdl.Component;
import edu.belvalin.csdl.ComponentEvent;
import edu.belvalin.csdl.Event;
import edu.belvalin.diag.sat.PathConstraint;
import edu.belvalin.diag.sat.sem.EventOccurrence;
import edu.belvalin.util.sat.ClauseStream;
import edu.belvalin.util.sat.VariableAssigner;

import java.util.Collection;
import java.util.HashSet;

public class NoEvent
    extends BoundedPathConstraint
    implements PathConstraint
{

    private final Collection<ComponentEvent> _compEvents;
    
    public NoEvent(Collection<ComponentEvent> events, TimeInterval ti) {
        super(ti);
        _compEvents = new HashSet<ComponentEvent>(events);
    }

    public NoEvent(ComponentEvent event, TimeInterval ti) {
        super(ti);
        _compEvents = new HashSet<ComponentEvent>();
        _compEvents.add(event);
    }

    public void apply(VariableAssigner va, ClauseStream cs) {
        for(ComponentEvent e : _compEvents) {
            Component comp = e.getComponent();
            Event event = e.getEvent();
            for(int i = begin(); i < end(); i++) {
                // The variable is looked up with surelyGetVariable rather than getVariable; a
                // result of zero still means there is no occurrence to forbid, so no clause is
                // emitted.
                int trigger = va.surelyGetVariable(new EventOccurrence(comp,
                                                                       event,
                                                                       i));
                if(trigger == 0) {
                    continue;
                }
                cs.put(-trigger);
            }
        }
    }
}
