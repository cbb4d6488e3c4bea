/*
 * Represents the logical negation of one type-state condition inside a condition tree. The
 * evaluation methods ask the wrapped condition and invert its answer. The shape queries report a
 * negation, and the accessors for any other shape throw, so callers must check isNegation, isAnd
 * and so on first. negationOnTheLeaves uses De Morgan's laws to push the negation down until it
 * sits only on leaves.
 */
package edu.belvalin.csdl;

import java.util.Map;
import java.util.Set;

class NotExpression extends TypeStateCondition{

    /**
     * The wrapped condition whose truth value this node inverts; getNegation hands it out
     * directly.
     */
    private final TypeStateCondition _not;

    NotExpression(TypeStateCondition cond){
        _not = cond;
    }

    @Override
    public boolean satisfiedVarVal(Map<Variable,Assignment> map){
        return !_not.satisfiedVarVal(map);
    }

    @Override
    protected boolean abstractSatisfiedVarVal(Map<Variable,Assignment> map) throws AlwaysTrue{
        // An AlwaysTrue thrown by the operand passes straight through this method; only a normal
        // boolean result is inverted.
        return !_not.abstractSatisfiedVarVal(map);
    }

    @Override
    public boolean isAssignement(){
        return false;
    }

    /**
     * Every shape accessor except getNegation throws UnsupportedOperationException here, so check
     * the matching isX method first.
     */
    @Override
    public Assignment getAssignement(){
        throw new UnsupportedOperationException("Unsupported operation 'getAssignement' since this expression is a negation.");
    }

    @Override
    public boolean isNegation(){
        return true;
    }

    @Override
    public TypeStateCondition getNegation(){
        return _not;
    }

    @Override
    public boolean isAnd(){
        return false;
    }

    @Override
    public TypeStateCondition getAndLeftPart(){
        throw new UnsupportedOperationException("Unsupported operation 'getAndLeftPart' since this expression is a negation.");
    }

    @Override
    public TypeStateCondition getAndRightPart(){
        throw new UnsupportedOperationException("Unsupported operation 'getAndRightPart' since this expression is a negation.");
    }

    @Override
    public boolean isOr(){
        return false;
    }

    @Override
    public TypeStateCondition getOrLeftPart(){
        throw new UnsupportedOperationException("Unsupported operation 'getOrLeftPart' since this expression is a negation.");
    }

    @Override
    public TypeStateCondition getOrRightPart(){
        throw new UnsupportedOperationException("Unsupported operation 'getOrRightPart' since this expression is a negation.");
    }

    @Override
    public boolean isConstant(){
        return false;
    }

    @Override
    public boolean getConstant(){
        throw new UnsupportedOperationException("Unsupported operation 'getConstant' since this expression is a negation.");
    }

    @Override
    public TypeStateCondition negationOnTheLeaves(){
        // Double negation: not(not x) collapses to x, whose own negations are then pushed down.
        if (_not.isNegation()) return _not.getNegation().negationOnTheLeaves();
        // De Morgan: not(a and b) becomes (not a) or (not b), and each new negation is pushed down
        // further by recursion.
        if (_not.isAnd()){
            TypeStateCondition left = _not.getAndLeftPart();
            TypeStateCondition right = _not.getAndRightPart();
            return TypeStateCondition.or(TypeStateCondition.not(left).negationOnTheLeaves(),TypeStateCondition.not(right).negationOnTheLeaves());
        }
        // De Morgan: not(a or b) becomes (not a) and (not b), and each side is again pushed down
        // recursively.
        if (_not.isOr()){
            TypeStateCondition left = _not.getOrLeftPart();
            TypeStateCondition right = _not.getOrRightPart();
            return TypeStateCondition.and(TypeStateCondition.not(left).negationOnTheLeaves(),TypeStateCondition.not(right).negationOnTheLeaves());
        }
        // The operand is neither a negation, a conjunction nor a disjunction, so the negation
        // already sits on a leaf and is kept.
        return this;
    }

    @Override
    protected TypeStateCondition negToCNF(){
        // The negation is returned unchanged for the CNF step.
        return this;
    }

    @Override
    protected TypeStateCondition doAbstraction(Set<Variable> variables) throws AlwaysTrue{
        // The operand is abstracted first and the result is wrapped in a new negation; an
        // AlwaysTrue from the operand propagates.
        return TypeStateCondition.not(_not.doAbstraction(variables));
    }

    @Override
    protected boolean abstractSatisfied(TypeState state,int component) throws AlwaysTrue{
        return !_not.abstractSatisfied(state,component);
    }

    @Override
    public boolean equals(Object o){
        // Equality is structural: two negations are equal when their operands are equal, and any
        // other type is unequal.
        if (o instanceof NotExpression){
            return _not.equals(((NotExpression)o)._not);
        }else{
            return false;
        }
    }

    @Override
    public int hashCode(){
        // The constant 31*7 = 217 is added, so for an operand hash of 5 the result is 222, not 5
        // as for the operand itself; a null operand gives 217.
        return 31*7+(_not != null ? _not.hashCode() : 0);
    }

    @Override
    public Set<Assignment> getAssignements(){
        // Returns the operand's assignments as they are; the negation is not reflected in this
        // set.
        return _not.getAssignements();
    }

}
