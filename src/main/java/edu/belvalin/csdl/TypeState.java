/*
 * Declares a component type's state as an UnmodifiableMap from variables to values, read through
 * getValue or getAssignement and changed through apply or putElement, each returning a TypeState.
 */
package edu.belvalin.csdl;

import edu.belvalin.util.UnmodifiableMap;

import java.util.Collection;

public abstract class TypeState extends UnmodifiableMap<Variable, Value> {

    public abstract ComponentType getComponentType();

    public abstract Assignment getAssignement(Variable var);

    public abstract Value getValue(Variable var);

    public abstract TypeState apply(Assignment action);

    public abstract TypeState apply(Collection<Assignment> assignements);

    @Override
    public abstract TypeState putElement(Variable var, Value value);

    @Override
    public abstract boolean equals(Object o);

    @Override
    public abstract int hashCode();
}
