/*
 * Gives type states value semantics over their component type's variables. Hashing, equality and
 * printing all walk getComponentType().variables() and read each variable's value. apply folds a
 * collection of assignments into a state one at a time, each step working on the previous result.
 * Assignment lookups go through the variable, which maps the current value to an assignment.
 */
package edu.belvalin.csdl;

import java.util.Collection;
import java.util.Iterator;

public abstract class AbstractTypeState extends TypeState
{
    public Assignment getAssignement(Variable variable)
    {
        return
            variable.getAssignement(
                getValue(variable)
            );
    }

    @Override
    public int hashCode()
    {
        return hashCode(this);
    }

    public static int hashCode(TypeState typeState)
    {
        int hashCode = 0;

        for (
            Iterator iterator = typeState.getComponentType().variables().iterator();
            iterator.hasNext();
        ) {
            Variable variable = (Variable)iterator.next();
            Value value = typeState.getValue(variable);

            // Each variable adds the product of its own hash and its value's hash, so order does
            // not matter; every variable must have a non-null value or this line throws.
            hashCode += variable.hashCode() * value.hashCode();
        }

        return hashCode;
    }

    @Override
    public boolean equals(Object object)
    {
        if (object == null) {
            return false;
        } else if (! (object instanceof TypeState)) {
            return false;
        } else {
            return equals(this, (TypeState)object);
        }
    }

    public static boolean equals(TypeState typeState1, TypeState typeState2)
    {
        // Only typeState1's variables are visited and values are compared by reference; when that
        // type has no variables the result is true.
        for (
            Iterator iterator = typeState1.getComponentType().variables().iterator(); 
            iterator.hasNext();
        ) {
            Variable variable = (Variable)iterator.next();

            if (
                typeState1.getValue(variable) != 
                typeState2.getValue(variable)
            ) {
                return false;
            }
        }

        return true;
    }

    @Override
    public String toString()
    {
        return toString(this);
    }

    /*
     * [(x1 = a), (x2 = b), ...]
     */
    public static String toString(TypeState typeState)
    {
        StringBuffer str = new StringBuffer();

        str.append("[");

        for (
            Iterator iterator = typeState.getComponentType().variables().iterator();
            iterator.hasNext();
        ) {
            Variable variable = (Variable)iterator.next();
            Value value = typeState.getValue(variable);

            str.
                append("(").
                append(variable.getName()).
                append(" = ").
                append(value.getLabel()).
                append("), ");
        }
            
        // The trailing separator is cut only if at least one entry was written, so a type with no
        // variables prints "[]".
        if (typeState.getComponentType().variables().size() != 0) {
            // delete last ', '
            str.delete(
                str.length() - 2, 
                str.length()
            );
        }

        str.append("]");

        return str.toString();
    }

    public TypeState apply(Collection<Assignment> assignments)
    {
        return
            apply(
                this,
                assignments
            );
    }

    public static TypeState apply(TypeState typeState, Collection<Assignment> assignments)
    {
        // Assignments are applied in the collection's iteration order, each to the state the
        // previous step produced; an empty collection returns the given state object itself.
        TypeState newState = typeState;

        for (
            Iterator<Assignment> iterator = assignments.iterator();
            iterator.hasNext();
        ) {
            Assignment assignment = iterator.next();

            newState = newState.apply(assignment);
        }

        return newState;
    }
}
