/*
 * Limits each subsystem component to at most one input event per step and, for each input event,
 * at most one of its generating rules per step, over [begin, end). Input events are collected once
 * per component from all its input ports, then copied into an array so pairs can be indexed with j
 * < k. Both parts use a pairwise encoding where each two existing variables give a clause
 * forbidding them together.
 */
package edu.belvalin.diag.sat.constraint;

import edu.belvalin.csdl.Component;
import edu.belvalin.csdl.ComponentType;
import edu.belvalin.csdl.Event;
import edu.belvalin.csdl.Port;
import edu.belvalin.csdl.Rule;
import edu.belvalin.csdl.Subsystem;
import edu.belvalin.diag.sat.PathConstraint;
import edu.belvalin.diag.sat.sem.EventOccurrence;
import edu.belvalin.diag.sat.sem.RuleTrigger;
import edu.belvalin.util.sat.ClauseStream;
import edu.belvalin.util.sat.VariableAssigner;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class OneTransitionPerComponent
    extends BoundedPathConstraint
    implements PathConstraint
{

    private final Subsystem _sub;
    
    public OneTransitionPerComponent(Subsystem sub, TimeInterval ti) {
        super(ti);
        _sub = sub;
    }

    public void apply(VariableAssigner va, ClauseStream cs) {
        for(Component comp : _sub) {
            ComponentType t = comp.getType();
            // A set merges an event reachable from several input ports, so it is never paired with
            // itself.
            Set<Event> es = new HashSet<Event>();
            for(Port p : t.inputPorts()) {
                es.addAll(p.events());
            }
            // The array fixes an order; only k > j is visited, so each unordered pair yields one
            // clause.
            Event[] events = new Event[es.size()];
            es.toArray(events);
            for(int i = begin(); i < end(); i++) {
                for(int j = 0; j < events.length; j++) {
                    int var_j = va.getVariable(new EventOccurrence(comp,
                                                                   events[j],
                                                                   i));
                    // A missing variable for event j means it cannot occur, so none of its pairs
                    // need a clause; pairs with a missing event k are skipped the same way.
                    if(var_j == 0) {
                        continue;
                    }
                    for(int k = j+1; k < events.length; k++) {
                        int var_k = va.getVariable(new EventOccurrence(comp,
                                                                       events[k],
                                                                       i));
                        if(var_k == 0) {
                            continue;
                        }
                        cs.put(-var_j,-var_k);
                    }
                }
            }
            // at most one of the rules generating a given event may trigger
            for(int j = 0; j < events.length; j++) {
                Collection<Rule> rules = t.generatingRules(events[j]);
                // With fewer than two generating rules there is no pair to exclude; three rules
                // give at most three clauses per step.
                if(rules.size() < 2) {
                    continue;
                }
                Rule[] generating_rules = new Rule[rules.size()];
                rules.toArray(generating_rules);
                for(int ii = begin(); ii < end(); ii++) {
                    for(int jj = 0; jj < generating_rules.length; jj++){
                        Rule r1 = generating_rules[jj];
                        int var_r1 = va.getVariable(new RuleTrigger(comp, r1,
                                                                    ii));
                        if(var_r1 == 0) {
                            continue;
                        }
                        for(int kk = jj + 1; kk < generating_rules.length;
                            kk++){
                            Rule r2 = generating_rules[kk];
                            int var_r2 = va.getVariable(new RuleTrigger(comp, r2,
                                                                        ii));
                            if(var_r2 == 0) {
                                continue;
                            }
                            cs.put(-var_r1, -var_r2);
                        }
                    }
                }
            }
        }
    }
}
