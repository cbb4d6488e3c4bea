/*
 * Encodes exactly one value per state variable: at each step from begin() to end() inclusive, each
 * variable of each subsystem component takes one of its domain values and no two at once. For each
 * step it collects the timed-assignment variables that exist, emits one at-least-one clause over
 * them, then a binary at-most-one clause for every pair.
 */
package edu.belvalin.diag.sat.constraint;

import edu.belvalin.csdl.Assignment;
import edu.belvalin.csdl.Component;
import edu.belvalin.csdl.ComponentType;
import edu.belvalin.csdl.Domain;
import edu.belvalin.csdl.Subsystem;
import edu.belvalin.csdl.Value;
import edu.belvalin.csdl.Variable;
import edu.belvalin.diag.sat.PathConstraint;
import edu.belvalin.diag.sat.sem.TimedAssignement;
import edu.belvalin.util.sat.ClauseStream;
import edu.belvalin.util.sat.VariableAssigner;

import java.util.ArrayList;
import java.util.List;

public class OneStateAtATime
    extends BoundedPathConstraint
    implements PathConstraint
{

    private final Subsystem _sub;
    
    public OneStateAtATime(Subsystem sub, TimeInterval ti) {
        super(ti);
        _sub = sub;
    }

    public void apply(VariableAssigner va, ClauseStream cs) {
        for(Component comp : _sub) {
            ComponentType t = comp.getType();
            for(Variable var : t.variables()) {
                Domain dom = var.getDomain();
                List<Integer> l = new ArrayList<Integer>();
                // The bound is inclusive, unlike the half-open rule loops, because EffectOfRule
                // and FrameAxiom read values at i+1 up to end() and Loop reads end() directly.
                for(int i = begin(); i <= end(); i++) {
                    l.clear();
                    for(Value val : dom) {
                        Assignment a = var.getAssignement(val);
                        TimedAssignement ta =
                            new TimedAssignement(comp, a, i);
                        int v = va.getVariable(ta);
                        if(v == 0) {
                            continue;
                        }
                        l.add(v);
                    }
                    // A warning is printed, but the empty list is still emitted as a clause.
                    if(l.isEmpty()){
                        System.err.println("Empty list.");
                    }
                    cs.put(l);
                    int vars = l.size();
                    // Pairwise encoding: n values give n(n-1)/2 clauses, e.g. 4 values give 6
                    // clauses such as [-a, -b].
                    for(int ii = 0; ii < vars; ii++) {
                        for(int jj = ii + 1; jj < vars; jj++) {
                            cs.put(-l.get(ii), -l.get(jj));
                        }
                    }
                }
            }
        }
    }
}
