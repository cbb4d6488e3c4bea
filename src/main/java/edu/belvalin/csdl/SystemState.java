/*
 * Declares the state of a composite system: its topology, each component's type state and variable
 * assignments, and new states derived by applying a subsystem rule.
 */
package edu.belvalin.csdl;

public interface SystemState
{
    public Assignment getAssignement(Component comp,Variable var);
    public Topology getTopology();
    public SystemState apply(SubsystemRule rule);
    public SystemState checkAndApply(SubsystemRule rule);
    public boolean checkApplicability(SubsystemRule rule);
    public TypeState getTypeState(Component comp);
    public ComponentState getState(Component comp);
    public SubsystemState getSubsystemState();
}
