/*
 * Maps each variable of a component type to its value, with unset variables falling back to the
 * variable's default. Assignments never change an instance: apply and putElement return a new
 * MapTypeState with one entry changed, or this same instance when the value is the identical
 * object.
 */
package edu.belvalin.csdl;

import edu.belvalin.util.UnmodifiableCollection;
import edu.belvalin.util.UnmodifiableMap;
import edu.belvalin.util.UnmodifiableMapConstructor;
import edu.belvalin.util.UnmodifiableSet;

import java.util.Collection;
import java.util.Map;

public class MapTypeState extends AbstractTypeState
{

    /**
     * Only the type's variables are read from action, each missing one taking its default; any
     * extra keys in action are ignored.
     */
    public MapTypeState(ComponentType cl, Map<Variable, Value> action)
    {
        _type = cl;

        UnmodifiableMapConstructor<Variable, Value> umc;
        umc = new UnmodifiableMapConstructor();

        for (Variable v : cl.variables())
        {
            Value a = action.get(v);
            if (a == null)
                a = v.defaultValue();
            umc.put(v, a);
        }

        _assMap = umc.getMap();
    }

    public MapTypeState(TypeState ts)
    {
        _type = ts.getComponentType();

        UnmodifiableMapConstructor<Variable, Value> umc;
        umc = new UnmodifiableMapConstructor();
        for (Variable v : _type.variables())
            umc.put(v, ts.getValue(v));

        _assMap = umc.getMap();
    }

    /**
     * Copies every variable's value from ts and then writes a's value, so a's variable gets that
     * value even if it is not among the type's variables.
     */
    public MapTypeState(TypeState ts, Assignment a)
    {
        _type = ts.getComponentType();

        UnmodifiableMapConstructor<Variable, Value> umc;
        umc = new UnmodifiableMapConstructor();
        for (Variable v : _type.variables())
            umc.put(v, ts.getValue(v));
        umc.put(a.getVariable(), a.getValue());

        _assMap = umc.getMap();
    }

    public MapTypeState(MapTypeState as, Variable v, Value a)
    { 
        _assMap = as._assMap.putElement(v, a);
        _type = as._type;
    }

    @Override
    public Assignment getAssignement(Variable v)
    {
        return v.getAssignement(getValue(v));
    }

    @Override
    public Value getValue(Variable v)
    {
        Value res = _assMap.get(v);
        if (res == null)
            res = v.defaultValue();
        return res;
    }

    @Override
    public MapTypeState apply(Assignment a)
    {
        Variable v = a.getVariable();
        Value newVal = a.getValue();
        return putElement(v, newVal);
    }

    public UnmodifiableMap<Variable, Value> getAssignements()
    {
        return _assMap;
    }

    @Override
    public TypeState apply(Collection<Assignment> as)
    {
        // Assignments are applied left to right, so a later assignment to the same variable
        // overrides an earlier one.
        MapTypeState res = this;

        for (Assignment a : as)
            res = res.apply(a);

        return res;
    }

    @Override
    public ComponentType getComponentType()
    {
        return _type;
    }

    @Override
    public UnmodifiableSet<Map.Entry<Variable, Value>> entrySet()
    {
        return _assMap.entrySet();
    }

    @Override
    public UnmodifiableSet<Variable> keySet()
    {
        return _assMap.keySet();
    }

    @Override
    public Value get(Object key)
    {
        // Keys that are not Variables yield null, while a Variable without an entry yields its
        // default.
        if (key instanceof Variable)
        {
            Variable v = (Variable) key;
            return getValue(v);
        }
        return null;
    }

    @Override
    public UnmodifiableCollection<Value> values()
    {
        return _assMap.values();
    }

    @Override
    public MapTypeState putElement(Variable v, Value a)
    {
        // The test is reference identity, so an equal but distinct Value object still produces a
        // new instance.
        if (a == getValue(v))
            return this;
        return new MapTypeState(this, v, a);
    }

    private final UnmodifiableMap<Variable, Value> _assMap;
    private final ComponentType _type;

}
