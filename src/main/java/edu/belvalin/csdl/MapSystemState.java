/*
 * Stores a system state as a topology plus an unmodifiable map from component to type state. Every
 * change, whether a single assignment, a map of assignments or a subsystem rule's effects on
 * active components, builds a new map and wraps it in a new MapSystemState. The receiver's final
 * fields are left as they were. checkAndApply and checkApplicability test each rule's precondition
 * with every variable required to be assigned.
 */
package edu.belvalin.csdl;

import edu.belvalin.util.UnmodifiableMap;
import edu.belvalin.util.UnmodifiableMapConstructor;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

public class MapSystemState
        extends AbstractSystemState
        implements SystemState
{

    public MapSystemState(Topology topo)
    {
        this(topo, Collections.<Component, Map<Variable, Value>>emptyMap());
    }

    /**
     * Each component in map gets a MapTypeState of its own type, filled from its variable values,
     * with defaults for any missing variable. Components absent from map get no entry.
     */
    public MapSystemState(Topology topo,
            Map<Component, Map<Variable, Value>> map)
    {
        _top = topo;

        UnmodifiableMapConstructor<Component, TypeState> umc;
        umc = new UnmodifiableMapConstructor();
        for (Component c : map.keySet())
        {
            Map<Variable, Value> as = map.get(c);
            MapTypeState ts = new MapTypeState(c.getType(), as);
            umc.addMapping(c, ts);
        }

        _map = umc.getMap();
    }

    public MapSystemState(Topology t, UnmodifiableMap<Component, TypeState> map)
    {
        _top = t;
        _map = map;
    }

    /**
     * Keeps only the components active in s0's topology, taking each one's type state through s0's
     * subsystem state.
     */
    private MapSystemState(SystemState s0)
    {
        super();

        _top = s0.getTopology();

        UnmodifiableMapConstructor<Component, TypeState> umc;
        umc = new UnmodifiableMapConstructor();

        for (Component c : _top.activeSubsystem())
            umc.addMapping(c, s0.getSubsystemState().getComponentState(c).getTypeState());

        _map = umc.getMap();
    }

    public MapSystemState(MapSystemState s0, Component c, Variable v, Assignment a)
    {
        super();

        _top = s0.getTopology();

        TypeState ts0 = s0.getTypeState(c);
        TypeState ts = ts0.apply(a);
        // Reuses s0's map with one entry replaced through putElement, so only c's type state
        // differs from s0.
        _map = s0._map.putElement(c, ts);
    }

    public MapSystemState(SystemState s0, Component c, Variable v, Assignment a)
    {
        super();

        _top = s0.getTopology();

        UnmodifiableMapConstructor<Component, TypeState> umc;
        umc = new UnmodifiableMapConstructor();
        Topology t = s0.getTopology();
        for (Component c0 : t.activeSubsystem())
            umc.put(c0, s0.getSubsystemState().getComponentState(c0).getTypeState());
        TypeState ts0 = s0.getSubsystemState().getComponentState(c).getTypeState();
        TypeState tsnew = ts0.apply(a);
        umc.addMapping(c, tsnew);

        _map = umc.getMap();
    }

    public MapSystemState add(Component c, Variable v, Assignment a)
    {
        return new MapSystemState(this, c, v, a);
    }

    /**
     * The starting map comes from the private copy constructor, so it holds only the active
     * components. Each component in m then has its assignments applied one by one to its current
     * type state. Example: m = {A: {x: x=1, y: y=2}} turns A's state s into
     * s.apply(x=1).apply(y=2).
     */
    public MapSystemState add(Map<Component, Map<Variable, Assignment>> m)
    {
        MapSystemState res = new MapSystemState(this);
        UnmodifiableMapConstructor<Component, TypeState> umc;
        umc = new UnmodifiableMapConstructor<Component, TypeState>(res._map);
        for (Map.Entry<Component, Map<Variable, Assignment>> me : m.entrySet())
        {
            Component c = me.getKey();
            TypeState ts = res.getTypeState(c);
            Map<Variable, Assignment> map = m.get(c);
            for (Variable v : map.keySet())
            {
                Assignment a = map.get(v);
                ts = ts.apply(a);
            }
            umc.put(c, ts);
        }
        return new MapSystemState(_top, umc.getMap());
    }

    @Override
    public Assignment getAssignement(Component c, Variable v)
    {
        TypeState ts = getTypeState(c);
        return ts.getAssignement(v);
    }

    @Override
    public String toString()
    {
        // Prints one tab-separated line per variable of each component's type: component name,
        // variable name and value label.
        StringBuffer res = new StringBuffer();

        for (Map.Entry<Component, TypeState> me : _map.entrySet())
        {
            Component c = me.getKey();
            ComponentType cl = c.getType();
            TypeState ts = me.getValue();
            for (Variable v : cl.variables())
            {
                Assignment a = ts.getAssignement(v);
                res.append(c.getName()).append("\t")
                        .append(v.getName()).append("\t")
                        .append(a.getValue().getLabel())
                        .append("\n");
            }
        }

        return res.toString();
    }

    @Override
    public SystemState apply(SubsystemRule ss_rule)
    {
        // Starts from all current entries and replaces only those active components that have a
        // rule in ss_rule; no precondition is checked here.
        UnmodifiableMapConstructor<Component, TypeState> umc;
        umc = new UnmodifiableMapConstructor<Component, TypeState>(_map);
        for (Component c : _top.activeSubsystem())
        {
            Rule r = ss_rule.getRule(c);
            if (r == null)
                continue;
            TypeState ts0 = getTypeState(c);
            TypeState ts = r.getEffect().modify(ts0);
            umc.put(c, ts);
        }

        return new MapSystemState(_top, umc.getMap());
    }

    @Override
    public SystemState checkAndApply(SubsystemRule ss_rule)
    {
        // Returns null as soon as one active component's current type state fails its rule's
        // precondition. Changes collect in a separate constructor, so no partially updated state
        // is ever returned.
        MapSystemState res = new MapSystemState(this);
        UnmodifiableMapConstructor<Component, TypeState> umc;
        umc = new UnmodifiableMapConstructor<Component, TypeState>(res._map);
        for (Component c : _top.activeSubsystem())
        {
            Rule r = ss_rule.getRule(c);
            if (r == null)
                continue;
            TypeState ts0 = res.getTypeState(c);
            if (!r.getPrecondition().satisfied(ts0, TypeStateCondition.ALL_VARIABLE_ASSIGNED))
                return null;
            TypeState ts = r.getEffect().modify(ts0);
            umc.put(c, ts);
        }

        return new MapSystemState(_top, umc.getMap());
    }

    @Override
    public Topology getTopology()
    {
        return _top;
    }

    @Override
    public boolean checkApplicability(SubsystemRule ss_rule)
    {
        // Runs the same precondition test as checkAndApply without computing any effect.
        MapSystemState res = new MapSystemState(this);
        for (Component c : _top.activeSubsystem())
        {
            Rule r = ss_rule.getRule(c);
            if (r == null)
                continue;
            TypeState ts0 = res.getTypeState(c);
            if (!r.getPrecondition().satisfied(ts0, TypeStateCondition.ALL_VARIABLE_ASSIGNED))
                return false;
        }

        return true;
    }

    /**
     * @deprecated Replace by the method {@link
     * #getSubsystemState() } then {@link
     * SubsystemState#getComponentState(edu.belvalin.csdl.Component) }.
     *
     */
    @Override
    @Deprecated
    public TypeState getTypeState(Component c)
    {
        return _map.get(c);
    }

    @Override
    public SubsystemState getSubsystemState()
    {
        // Builds a new MapSubsystemState over the same map on each call, so its subsystem is the
        // map's key set.
        return new MapSubsystemState(_map);
    }

    /**
     * Component-to-type-state entries; which components appear depends on the constructor used.
     */
    private final UnmodifiableMap<Component, TypeState> _map;
    private final Topology _top;

}
