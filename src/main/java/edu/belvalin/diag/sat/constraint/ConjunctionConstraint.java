/*
 * Groups path constraints and applies each one, in the order added, to the same variable assigner
 * and clause stream, so the emitted clauses are the union of theirs.
 */
package edu.belvalin.diag.sat.constraint;

import edu.belvalin.diag.sat.PathConstraint;
import edu.belvalin.util.sat.ClauseStream;
import edu.belvalin.util.sat.VariableAssigner;

import java.util.ArrayList;
import java.util.Collection;

public class ConjunctionConstraint
    implements PathConstraint
{

    private Collection<PathConstraint> _constraints;
    
    public ConjunctionConstraint() {
        _constraints = new ArrayList<PathConstraint>();
    }

    public void add(PathConstraint pc) {
        _constraints.add(pc);
    }

    /**
     * An empty conjunction emits nothing.
     */
    public void apply(VariableAssigner va, ClauseStream cs) {
        for(PathConstraint pc : _constraints) {
            pc.apply(va, cs);
        }
    }
}
