/*
 * Gives the component state of each component in a subsystem; implementations must define equality
 * and hashing.
 */
package edu.belvalin.csdl;

public interface SubsystemState{

    Subsystem getSubsystem();

    ComponentState getComponentState(Component c);

    @Override
    int hashCode();

    @Override
    boolean equals(Object o);

}
