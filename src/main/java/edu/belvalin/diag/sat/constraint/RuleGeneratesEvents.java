/*
 * For each rule of each subsystem component, requires that when the rule fires at a step its
 * triggering event and each of its output events occur at that same step. Each requirement is a
 * binary clause (-rule, event), emitted only when both variables exist, and events or ports
 * carrying the "optional" option get no clause.
 */
package edu.belvalin.diag.sat.constraint;

import edu.belvalin.csdl.Component;
import edu.belvalin.csdl.ComponentType;
import edu.belvalin.csdl.Event;
import edu.belvalin.csdl.Rule;
import edu.belvalin.csdl.Subsystem;
import edu.belvalin.diag.sat.PathConstraint;
import edu.belvalin.diag.sat.sem.EventOccurrence;
import edu.belvalin.diag.sat.sem.RuleTrigger;
import edu.belvalin.util.sat.ClauseStream;
import edu.belvalin.util.sat.VariableAssigner;

public class RuleGeneratesEvents
    extends BoundedPathConstraint
    implements PathConstraint
{

    private final Subsystem _sub;
    
    public RuleGeneratesEvents(Subsystem sub, TimeInterval ti) {
        super(ti);
        _sub = sub;
    }

    public void apply(VariableAssigner va, ClauseStream cs) {
        for(Component comp : _sub) {
            ComponentType t = comp.getType();
            for(Rule r : t.rules()) {
                ruleImpliesEvent(va, cs, comp, r, r.getTriggeringEvent());
                for( Event e : r.outputEvents()) {
                    ruleImpliesEvent(va, cs, comp, r, e);
                }
            }
        }
    }

    private void ruleImpliesEvent(VariableAssigner va,
                                  ClauseStream cs,
                                  Component comp,
                                  Rule rule,
                                  Event event) {
        // An optional event, or any event on an optional port, may be absent when the rule fires,
        // so no implication is emitted for it.
        if(event.containsOption("optional")) {
            return;
        }
        if(event.getPort().containsOption("optional")) {
            return;
        }
        for(int i = begin(); i < end(); i++) {
            int rule_var = va.getVariable(new RuleTrigger(comp,rule, i));
            if(rule_var == 0) {
                continue;
            }
            int event_var =
                va.getVariable(new EventOccurrence(comp,event,i));
            // A missing event variable skips the clause rather than forbidding the rule, so the
            // rule can still fire; with both present, e.g. rule 6 and event 11 give [-6, 11].
            if(event_var == 0) {
                continue;
            }
            cs.put(-rule_var,event_var);
        }
    }
}
