/*
 * Frame axiom for component state: if a value holds at step i+1, then either it already held at
 * step i or a rule affecting that assignment fired at step i. For each value of each variable of
 * each subsystem component and each step in [begin, end), one clause over timed-assignment and
 * rule-trigger variables is emitted, so a value can only appear through a rule firing. Timed
 * assignments are read up to step end().
 */
package edu.belvalin.diag.sat.constraint;

import edu.belvalin.csdl.Assignment;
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

import java.util.ArrayList;
import java.util.Collection;

public class FrameAxiom
    extends BoundedPathConstraint
    implements PathConstraint
{

    private final Subsystem _sub;
    
    public FrameAxiom(Subsystem sub, TimeInterval ti) {
        super(ti);
        _sub = sub;
    }

    public void apply(VariableAssigner va, ClauseStream cs) {
        for(Component comp : _sub) {
            ComponentType t = comp.getType();
            for(Variable var : t.variables()) {
                for(Value val : var.getDomain().values()) {
                    Assignment assignement = var.getAssignement(val);
                    Collection<Rule> affecting_rules =
                        t.ruleAffecting(assignement);
                    // One list is reused for every step and emptied before each clause is built.
                    Collection<Integer> clause = new ArrayList<Integer>();
                    for(int i = begin(); i < end(); i++) {
                        clause.clear();
                        int clause_var =
                            va.getVariable(new TimedAssignement(comp,
                                                                assignement,
                                                                i+1));
                        // No variable for the value at i+1 means it cannot hold there, so there is
                        // nothing to justify.
                        if(clause_var == 0) {
                            continue;
                        }
                        clause_var = - clause_var;
                        clause.add(clause_var);
                        clause_var =
                            va.getVariable(new TimedAssignement(comp,
                                                                assignement,
                                                                i));
                        // If the value cannot hold at i, only a rule firing can explain it; e.g.
                        // value variable 9 at i+1, none at i, and one affecting rule with trigger
                        // 4 give [-9, 4], while with no rule variables either the clause [-9]
                        // forbids the value at i+1.
                        if(clause_var != 0) {
                            clause.add(clause_var);
                        }
                        for(Rule r : affecting_rules) {
                            int rule_var =
                                va.getVariable(new RuleTrigger(comp,
                                                               r,
                                                               i));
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
}
