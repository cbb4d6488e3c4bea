/*
 * Holds the states of a set of components as an unmodifiable map from component to type state,
 * with the subsystem built from the map's key set. Equality accepts any SubsystemState and
 * compares the subsystem and each component's type state. merge combines two states that agree on
 * their shared components.
 */
package edu.belvalin.csdl;

import edu.belvalin.util.UnmodifiableMap;
import edu.belvalin.util.UnmodifiableMapConstructor;

public class MapSubsystemState
    implements SubsystemState
{

    public MapSubsystemState()
    {
        _sub = new ExplicitSubsystem();
        _map = new UnmodifiableMapConstructor().getMap();
    }

    public MapSubsystemState(UnmodifiableMap<Component,TypeState> map)
    {
        _map = map;
        _sub = new ExplicitSubsystem(_map.keySet());
    }

    @Override
    public Subsystem getSubsystem()
    {
        return _sub;
    }

    @Override
    public ComponentState getComponentState(Component c)
    {
        return ComponentState.getComponentState(c, _map.get(c));
    }

    @Override
    public int hashCode()
    {
        // The hash adds each component's type-state hash to the subsystem hash, so the result does
        // not depend on iteration order.
        int res = _sub.hashCode();
        for( Component c : _sub )
            res += getComponentState(c).getTypeState().hashCode();
        return res;
    }

    @Override
    public boolean equals(Object o)
    {
        if( o instanceof SubsystemState )
        {
            SubsystemState ss = (SubsystemState)o;
            if( !getSubsystem().equals(ss.getSubsystem()) )
                return false;
            for( Component c : getSubsystem() )
            {
                ComponentState cs0 = getComponentState(c);
                ComponentState cs1 = ss.getComponentState(c);
                if( !cs0.getTypeState().equals(cs1.getTypeState()) )
                    return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Returns null when the two states differ on a shared component; otherwise it returns the
     * union, in which shared components get the same state from either side. Example: {A:s, B:t}
     * and {B:t, C:u} give {A:s, B:t, C:u}, while {B:v} as the second state gives null.
     */
    public static MapSubsystemState merge(SubsystemState ss0, SubsystemState ss1)
    {
        // Check compatibility:
        for( Component c : ss0.getSubsystem().intersection(ss1.getSubsystem()) )
        {
            if( !ss0.getComponentState(c).equals(ss1.getComponentState(c)) )
                return null;
        }

        UnmodifiableMapConstructor umc = new UnmodifiableMapConstructor();
        for( Component c : ss0.getSubsystem() )
            umc.put(c, ss0.getComponentState(c).getTypeState());
        for( Component c : ss1.getSubsystem() )
            umc.put(c, ss1.getComponentState(c).getTypeState());
        return new MapSubsystemState(umc.getMap());
    }

    @Override
    public String toString()
    {
        return _map.toString();
    }

    private final Subsystem _sub;
    private final UnmodifiableMap<Component,TypeState> _map;
}
