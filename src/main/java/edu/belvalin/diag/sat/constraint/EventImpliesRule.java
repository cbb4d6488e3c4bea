/*
 * For each event of each subsystem component at each step in [begin, end), emits a clause saying
 * that if the event occurs, some rule that generates it fires at that same step. The generating
 * rules are fetched once per event and reused at every step; rule triggers without a variable are
 * left out of the clause.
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

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

public class EventImpliesRule
    extends BoundedPathConstraint
    implements PathConstraint
{

    private final Subsystem _sub;
    
    public EventImpliesRule(Subsystem sub, TimeInterval ti) {
        super(ti);
        _sub = sub;
    }

    public void apply(VariableAssigner va, ClauseStream cs) {
        for(Component comp : _sub) {
            ComponentType t = comp.getType();
            for(Event e : t.events()) {
                // Copying into a HashSet drops duplicate rules so no literal is repeated in a
                // clause.
                Collection<Rule> gen = new HashSet<Rule>(t.generatingRules(e));
                for(int i = begin(); i < end(); i++){
                    Collection<Integer> clause =
                        new ArrayList<Integer>();
                    int event_var =
                        va.getVariable(new EventOccurrence(comp, e, i));
                    if(event_var == 0){
                        continue;
                    }
                    // If no generating rule has a variable, the clause is only the negated event,
                    // which forbids the event at that step; e.g. event variable 5 with no rule
                    // variables gives [-5].
                    clause.add(-event_var);
                    for(Rule r : gen) {
                        int rule_var =
                            va.getVariable(new RuleTrigger(comp, r, i));
                        if(rule_var == 0) {
                            continue;
                        }
                        clause.add(rule_var);
                    }
                    cs.put(clause);
                }
            }
        }
    }
}
