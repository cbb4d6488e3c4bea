/*
 * Ties sending and receiving across each connection whose two components both belong to the chosen
 * subsystem, at each step in [begin, end). For every message the source port can send, the source
 * emission and the target reception at the same step are made equivalent, or the emission is
 * forbidden when the target port has no event for that message. Messages the target port accepts
 * but the source port can never produce are forbidden at the target. The two-argument constructor
 * uses the topology's active subsystem.
 */
package edu.belvalin.diag.sat.constraint;

import edu.belvalin.csdl.Component;
import edu.belvalin.csdl.Connection;
import edu.belvalin.csdl.Event;
import edu.belvalin.csdl.Message;
import edu.belvalin.csdl.Port;
import edu.belvalin.csdl.Subsystem;
import edu.belvalin.csdl.Topology;
import edu.belvalin.diag.sat.PathConstraint;
import edu.belvalin.diag.sat.sem.EventOccurrence;
import edu.belvalin.util.sat.ClauseStream;
import edu.belvalin.util.sat.VariableAssigner;

public class CommunicationConstraints
    extends BoundedPathConstraint
    implements PathConstraint
{

    private final Topology _top;
    private final Subsystem _comps;
    
    public CommunicationConstraints(Topology t, Subsystem sub, TimeInterval ti) {
        super(ti);
        _top = t;
        _comps = sub;
    }

    public CommunicationConstraints(Topology t, TimeInterval ti) {
        this(t, t.activeSubsystem(), ti);
    }

    public void apply(VariableAssigner va, ClauseStream cs) {
        // A connection with either end outside the subsystem is skipped entirely, so no clause
        // links events across the subsystem boundary.
        for(Connection con : _top.connections()) {
            Component source = con.getSourceComponent();
            if(! _comps.containsComponent(source)) {
                continue;
            }
            Component target = con.getTargetComponent();
            if(! _comps.containsComponent(target)) {
                continue;
            }
            Port sourcePort = con.getSourcePort();
            Port targetPort = con.getTargetPort();
            for(Message msg : sourcePort.messages()) {
                Event source_event = sourcePort.getEvent(msg);
                Event target_event = targetPort.getEvent(msg);
                for(int t = begin(); t < end(); t++) {
                    int source_var =
                        va.getVariable(new EventOccurrence(source,
                                                           source_event,
                                                           t));
                    // The target port has no event for this message, so it cannot be delivered and
                    // the source may not emit it; a zero source variable needs no clause.
                    if(target_event == null){
                        if (source_var != 0) {
                            cs.put(-source_var);
                        }
                    }
                    else {
                        int target_var =
                            va.getVariable(new EventOccurrence(target,
                                                               target_event,
                                                               t));
                        // Missing variables are handled by equivalentOccurrences, e.g. source
                        // variable 12 with a zero target variable yields the unit clause [-12],
                        // forbidding the emission.
                        equivalentOccurrences(cs, source_var, target_var);
                    }
                }
            }

            for(Message msg : targetPort.messages()) {
                // Messages the source port may emit were already linked by the first loop; only
                // messages it can never send are forbidden here, at every step where the target
                // has a variable.
                if(sourcePort.mayOccur(msg)){
                    continue;
                }
                Event target_event = targetPort.getEvent(msg);
                
                for(int t = begin(); t < end(); t++) {
                    int target_var =
                        va.getVariable(new EventOccurrence(target,
                                                           target_event,
                                                           t));
                    if (target_var != 0) {
                        cs.put(-target_var);
                    }
                }
            }
        }
    }
}
