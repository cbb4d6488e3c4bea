/*
 * Unchecked exception reporting a reconfiguration that cannot be applied, carrying the topology,
 * the pattern and the variable instantiation it was tried with.
 */
package edu.belvalin.csdl;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class NotApplicableReconfiguration
    extends RuntimeException
{
    public NotApplicableReconfiguration(Topology top,
                                        ReconfigurationPattern reconf,
                                        Map<String,String> inst,
                                        String msg)
    {
        super(msg);
        _top = top;
        _reconf = reconf;
        // Copies inst into a new map before wrapping it, so later changes to the caller's map do
        // not show here.
        _inst = Collections.unmodifiableMap(new HashMap(inst));
    }

    public Topology getTopology()
    {
        return _top;
    }

    public ReconfigurationPattern getReconfiguration()
    {
        return _reconf;
    }

    public String instanciation(String var)
    {
        return _inst.get(var);
    }

    public Iterator<String> instanciatedVariables()
    {
        return _inst.keySet().iterator();
    }

    /**
     * The returned key set cannot be modified, and elements cannot be removed through the iterator
     * from instanciatedVariables either.
     */
    public Set<String> variableSet()
    {
        return _inst.keySet();
    }

    private final ReconfigurationPattern _reconf;
    private final Map<String,String> _inst;
    private final Topology _top;
}
