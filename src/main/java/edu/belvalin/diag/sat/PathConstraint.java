package edu.belvalin.diag.sat;

import edu.belvalin.util.sat.ClauseStream;
import edu.belvalin.util.sat.VariableAssigner;

/**
 * A constraint on one run; ND applies each one to both views.
 */
public interface PathConstraint {
	/** Apply the action of this path constraint with the given assigner and stores all the clauses that must hold in the given clause stream */
	public void apply(VariableAssigner assigner, ClauseStream cs);
}
