/*
 * Builds a component's state on demand by pairing the component with its type state.
 */
package edu.belvalin.csdl;

public abstract class AbstractSystemState implements SystemState
{
    @Deprecated
    public ComponentState getState(Component component)
    {
        return new BasicComponentState(component, getTypeState(component));
    }
}
