/*
 * Emits one clause requiring that at least one of the given component events occurs at some step
 * of the half-open interval [begin, end). Each event at each step is looked up as an occurrence
 * variable through the assigner, and all found variables go into a single disjunction.
 */
package edu.belvalin.diag.sat.constraint;

import edu.belvalin.csdl.ComponentEvent;
import edu.belvalin.diag.sat.PathConstraint;
import edu.belvalin.diag.sat.sem.EventOccurrence;
import edu.belvalin.util.sat.ClauseStream;
import edu.belvalin.util.sat.VariableAssigner;

import java.util.ArrayList;
import java.util.Collection;

public class AtLeastOneEvent
    extends BoundedPathConstraint
    implements PathConstraint
{

    private final Collection<ComponentEvent> _events;
    
    public AtLeastOneEvent(Collection<ComponentEvent> events, TimeInterval ti) {
        super(ti);
        // The events are copied, so later changes to the caller's collection do not alter the
        // clause.
        _events = new ArrayList<ComponentEvent>(events);
    }

    @Override public void apply(VariableAssigner va, ClauseStream cs) {
        Collection<Integer> vars = new ArrayList<Integer>();
        for(ComponentEvent event : _events) {
            for(int t = begin(); t < end(); t++) {
                int var = va.getVariable(
                          new EventOccurrence(event.getComponent(),
                                              event.getEvent(),t));
                // Zero marks an occurrence that cannot happen, so it adds nothing to the
                // disjunction; with no variables at all the list passed on is empty.
                if(var != 0){
                    vars.add(var);
                }
            }
        }
        cs.put(vars);
    }

}
