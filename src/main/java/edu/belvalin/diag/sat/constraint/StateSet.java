package edu.belvalin.diag.sat.constraint;

import edu.belvalin.csdl.Component;
import edu.belvalin.csdl.TypeState;
import edu.belvalin.csdl.SubsystemState;
import edu.belvalin.csdl.Variable;
import edu.belvalin.diag.sat.PathConstraint;
import edu.belvalin.diag.sat.sem.TimedAssignement;
import edu.belvalin.util.sat.ClauseStream;
import edu.belvalin.util.sat.VariableAssigner;

/**
 * Forces each component of the subsystem state into its values at every state step from begin()
 * to end() inclusive.
 */
public class StateSet
    extends BoundedPathConstraint
    implements PathConstraint
{
    private final SubsystemState _state;

    public StateSet(SubsystemState state, TimeInterval ti) {
        super(ti);
        _state = state;
    }

    public void apply(VariableAssigner va, ClauseStream cs) {
        for(Component comp : _state.getSubsystem()) {
            TypeState ts = _state.getComponentState(comp).getTypeState();
            for(Variable var : comp.getType().variables()) {
                for(int t = begin(); t <= end(); t++) {
                    int v = va.getVariable(new TimedAssignement(comp, ts.getAssignement(var), t));
                    // Components the assigner does not know have no variable to set.
                    if(v != 0) {
                        cs.put(v);
                    }
                }
            }
        }
    }
}
