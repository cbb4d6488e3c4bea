/*
 * Encodes rule effects: if a rule of a subsystem component fires at step i, every variable its
 * effect assigns takes the assigned value at step i+1. Each pair becomes a binary clause
 * (-trigger, assignment), so assignment variables are read one step past each trigger step, up to
 * end() itself.
 */
package edu.belvalin.diag.sat.constraint;

import edu.belvalin.csdl.Component;
import edu.belvalin.csdl.ComponentType;
import edu.belvalin.csdl.Rule;
import edu.belvalin.csdl.Subsystem;
import edu.belvalin.csdl.Value;
import edu.belvalin.csdl.Variable;
import edu.belvalin.diag.sat.PathConstraint;
import edu.belvalin.diag.sat.sem.RuleTrigger;
import edu.belvalin.diag.sat.sem.TimedAssignement;
import edu.belvalin.util.sat.ClauseStream;
import edu.belvalin.util.sat.VariableAssigner;

import java.util.Map;

public class EffectOfRule
    extends BoundedPathConstraint
    implements PathConstraint
{

    private final Subsystem _sub;
    
    public EffectOfRule(Subsystem sub, TimeInterval ti) {
        super(ti);
        _sub = sub;
    }

    public void apply(VariableAssigner va, ClauseStream cs) {
        for(Component comp : _sub) {
            ComponentType t = comp.getType();
            for(Rule r : t.rules()) {
                // Only the first entry of the effect's assignments map is used; its keys and
                // values give the variable-to-value pairs the clauses enforce, and an effect with
                // no entries makes next() throw.
                Map<Variable, Value> assig =
                    r.getEffect().assignments().values().iterator().next();
                for(int i = begin(); i < end(); i++){
                    int trigger = va.getVariable(new RuleTrigger(comp, r, i));
                    if(trigger == 0) {
                        continue;
                    }
                    // The trigger is negated once here so each clause reads "not fired, or value
                    // assigned".
                    trigger = -trigger;
                    for(Variable var : assig.keySet()) {
                        Value val = assig.get(var);
                        int assignement_var =
                            va.getVariable(new TimedAssignement(comp,
                                                                var.getAssignement(val),
                                                                i+1));
                        // When the assigned value has no variable at i+1 it cannot hold there, so
                        // the rule is forbidden at i; e.g. trigger 7 with a missing assignment
                        // gives the unit clause [-7].
                        if(assignement_var == 0) {
                            cs.put(trigger);
                            continue;
                        }
                        cs.put(trigger,assignement_var);
                    }
                }
            }
        }
    }
}
