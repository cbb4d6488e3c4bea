/*
 * Declares a condition over a topology whose variables, each a component or port variable, are
 * bound by a string parameter map; possibleValues lists the candidate bindings for one variable.
 */
package edu.belvalin.csdl;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * Classe TopologyCondition.
 */
public interface TopologyCondition
{
    public boolean isSatisfied(Topology topology, Map<String, String> params);
    public Iterator<String> variableIterator();
    public Collection<String> variables();
    public Collection<String> possibleValues(
        Collection<String> ids,
        Collection<String> vars,
        String var,
        Topology topo,
        Map<String, String> params);
    public boolean portVariable(String var);
    public boolean componentVariable(String var);
}
