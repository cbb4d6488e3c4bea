/*
 * Represents a constant true or false leaf of a TypeStateCondition tree, as built by
 * TypeStateCondition.build(boolean). Every evaluation returns the stored flag whatever state is
 * given, so no state is read and AlwaysTrue is never thrown. It holds no assignment and no
 * operands: isConstant is the only structural query that answers true, and the accessors for
 * assignments or operands throw UnsupportedOperationException. The normal-form and abstraction
 * steps return the expression itself.
 */
package edu.belvalin.csdl;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class ValuatedExpression extends TypeStateCondition {

    private final boolean _value;

    ValuatedExpression(boolean b) {
        _value = b;
    }

    @Override
    public boolean satisfiedVarVal(Map<Variable, Assignment> etat) {
        return _value;
    }

    @Override
    public boolean isAssignement() {
        return false;
    }

    @Override
    public Assignment getAssignement() {
        throw new UnsupportedOperationException(
                "Unsupported operation 'getAssignement' since this expression is a constant.");
    }

    @Override
    public boolean isNegation() {
        return false;
    }

    /**
     * @inheritDocs
     * <p> For this expression the negation of the constance expression is returned.
     */
    @Override
    public TypeStateCondition getNegation() {
        // Wraps this constant in a NotExpression instead of returning the opposite constant; by
        // the TypeStateCondition contract only the meaning, not the form, must be the negation.
        return TypeStateCondition.not(this);
    }

    @Override
    public boolean isAnd() {
        return false;
    }

    @Override
    public TypeStateCondition getAndLeftPart() {
        throw new UnsupportedOperationException(
                "Unsupported operation 'getAndLeftPart' since this expression is a constant.");
    }

    @Override
    public TypeStateCondition getAndRightPart() {
        throw new UnsupportedOperationException(
                "Unsupported operation 'getAndRightPart' since this expression is a constant.");
    }

    @Override
    public boolean isOr() {
        return false;
    }

    @Override
    public TypeStateCondition getOrLeftPart() {
        throw new UnsupportedOperationException(
                "Unsupported operation 'getOrLeftPart' since this expression is a constant.");
    }

    @Override
    public TypeStateCondition getOrRightPart() {
        throw new UnsupportedOperationException(
                "Unsupported operation 'getOrRightPart' since this expression is a constant.");
    }

    @Override
    public boolean isConstant() {
        return true;
    }

    @Override
    public boolean getConstant() {
        return _value;
    }

    @Override
    protected boolean abstractSatisfied(TypeState state, int abstraction) throws AlwaysTrue {
        return _value;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof ValuatedExpression) {
            return _value == ((ValuatedExpression) o)._value;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Gives 9 for false and 34 for true, matching equals, which compares only the flag.
        return 9 + 25 * (_value ? 1 : 0);
    }

    @Override
    protected boolean abstractSatisfiedVarVal(Map<Variable, Assignment> etat) {
        return _value;
    }

    @Override
    public Set<Assignment> getAssignements() {
        // A new empty set on each call, so the inherited hashCode based on assignments would be
        // equal for both constants; the override above tells them apart.
        return new HashSet<Assignment>();
    }

    @Override
    public TypeStateCondition negationOnTheLeaves() {
        return this;
    }

    @Override
    protected TypeStateCondition negToCNF() {
        return this;
    }

    /**
     * A constant uses no variables, so abstracting any set of them leaves it unchanged and raises
     * no AlwaysTrue.
     */
    @Override
    protected TypeStateCondition doAbstraction(Set<Variable> vars) throws AlwaysTrue {
        return this;
    }
}
