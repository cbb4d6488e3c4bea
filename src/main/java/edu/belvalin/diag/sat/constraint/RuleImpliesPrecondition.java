/*
 * Requires each rule's precondition to hold in the state at the step where the rule fires. The
 * precondition is converted to CNF and split at its top-level conjunctions; each conjunct, a
 * disjunction of possibly negated assignments, becomes one clause per step holding the negated
 * trigger plus the timed-assignment literals. Constant preconditions are handled before the split.
 */
package edu.belvalin.diag.sat.constraint;

import edu.belvalin.csdl.Assignment;
import edu.belvalin.csdl.Component;
import edu.belvalin.csdl.ComponentType;
import edu.belvalin.csdl.Rule;
import edu.belvalin.csdl.Subsystem;
import edu.belvalin.csdl.TypeStateCondition;
import edu.belvalin.diag.sat.PathConstraint;
import edu.belvalin.diag.sat.sem.RuleTrigger;
import edu.belvalin.diag.sat.sem.TimedAssignement;
import edu.belvalin.util.sat.Clause;
import edu.belvalin.util.sat.ClauseStream;
import edu.belvalin.util.sat.VariableAssigner;

public class RuleImpliesPrecondition
    extends BoundedPathConstraint
    implements PathConstraint
{

    private final Subsystem _sub;
    
    public RuleImpliesPrecondition(Subsystem sub, TimeInterval ti) {
        super(ti);
        _sub = sub;
    }

    public void apply(VariableAssigner va, ClauseStream cs) {
        for(Component comp : _sub) {
            ComponentType t = comp.getType();
            for(Rule r : t.rules()) {
                TypeStateCondition tsc = r.getPrecondition().cnf();
                // A constant true precondition needs no clause; a constant false one forbids the
                // rule at every step where it has a variable.
                if(tsc.isConstant()) {
                    if(!tsc.getConstant()){
                        for(int i = begin(); i < end(); i++) {
                            int trigger = va.getVariable(new RuleTrigger(comp,r,i));
                            if(trigger != 0) {
                                cs.put(-trigger);
                            }
                        }
                    }
                    continue;
                }
                // Walks a right-nested conjunction: the left part is emitted and the right part
                // becomes the remainder, until a part that is not an And is emitted last; e.g. A
                // and (B and C) yields the conjuncts A, B and C.
                while(true) {
                    TypeStateCondition part;
                    boolean and =  tsc.isAnd();
                    if(and) {
                        part = tsc.getAndLeftPart();
                        tsc = tsc.getAndRightPart();
                    }
                    else {
                        part = tsc;
                    }
                    apply(va, cs, r, part, comp);
                    if(!and) {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Builds one clause per step where the rule has a trigger variable, walking the disjunction
     * the same right-nested way and looking up each literal's assignment at step i, negated when
     * the literal is a negation.
     */
    private void apply(VariableAssigner va, ClauseStream cs, Rule r,
               TypeStateCondition tsc, Component comp) {
        for(int i = begin(); i < end(); i++){
            TypeStateCondition clauseCondition = tsc;
            int trigger = va.getVariable(new RuleTrigger(comp,r,i));
            if(trigger == 0) {
                continue;
            }
            Clause clause = new Clause(-trigger);
            while(true) {
                boolean or = clauseCondition.isOr();
                TypeStateCondition part;
                if(or) {
                    part = clauseCondition.getOrLeftPart();
                    clauseCondition = clauseCondition.getOrRightPart();
                }
                else {
                    part = clauseCondition;
                }
                boolean not = part.isNegation();
                if(not) {
                    part = part.getNegation();
                }
                Assignment part_a = part.getAssignement();
                TimedAssignement ta_part = new TimedAssignement(comp,
                                                                part_a,
                                                                i);
                int atom = va.getVariable(ta_part);
                // An atom without a variable cannot be true, so it is dropped; if all are dropped
                // the clause is only -trigger and forbids the rule at that step. E.g. trigger 5,
                // atom x with variable 2 and negated atom y with variable 3 give [-5, 2, -3].
                if(atom != 0){
                    if(not){
                        atom = -atom;
                    }
                    clause = new Clause(clause, atom);
                }
                if(!or) break;
            }
            cs.put(clause);
        }
    }
}
