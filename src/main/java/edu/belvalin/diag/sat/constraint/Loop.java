/*
 * Relates the state at begin() to the state at end(): for each value of each variable of each
 * subsystem component, holding at begin() implies holding at end(). If OneStateAtATime also holds
 * on both steps, this implication for every value forces the same value at both ends. When exactly
 * one side has no variable, the other side is forbidden; with both missing nothing is emitted.
 */
package edu.belvalin.diag.sat.constraint;

import edu.belvalin.csdl.Assignment;
import edu.belvalin.csdl.Component;
import edu.belvalin.csdl.ComponentType;
import edu.belvalin.csdl.Subsystem;
import edu.belvalin.csdl.Value;
import edu.belvalin.csdl.Variable;
import edu.belvalin.diag.sat.PathConstraint;
import edu.belvalin.diag.sat.sem.TimedAssignement;
import edu.belvalin.util.sat.ClauseStream;
import edu.belvalin.util.sat.VariableAssigner;

public class Loop
    extends BoundedPathConstraint
    implements PathConstraint
{

    private final Subsystem _sub;
    
    public Loop(Subsystem sub, TimeInterval ti) {
        super(ti);
        _sub = sub;
    }

    public void apply(VariableAssigner va, ClauseStream cs) {
        for(Component comp : _sub) {
            ComponentType t = comp.getType();
            for(Variable var : t.variables()) {
                for(Value val : var.getDomain().values()) {
                    Assignment assignement = var.getAssignement(val);
                    TimedAssignement begin_assignement =
                        new TimedAssignement(comp, assignement, begin());
                    // This reads step end() itself, not end()-1, so a value with no variable at
                    // end() is forbidden at begin().
                    TimedAssignement end_assignement =
                        new TimedAssignement(comp, assignement, end());
                    int begin_assignement_var =
                        va.getVariable(begin_assignement);
                    int end_assignement_var =
                        va.getVariable(end_assignement);
                    if(begin_assignement_var == 0 &&
                       end_assignement_var == 0) {
                        continue;
                    }
                    if(begin_assignement_var == 0) {
                        cs.put(-end_assignement_var);
                        continue;
                    }
                    if(end_assignement_var == 0) {
                        cs.put(-begin_assignement_var);
                        continue;
                    }
                    // E.g. begin variable 3 and end variable 8 give the clause [-3, 8].
                    cs.put(-begin_assignement_var,end_assignement_var);
                }
            }
        }
    }
}
