package edu.belvalin.csdl;

import java.util.Map;
import java.util.Set;

/**
 * <em>TypeStateCondition</em> represente une expression booleenne etant 
 * une conjonction de negations de formule de logique propositionnelle 
 * ou chaque formule est une simple assignation de variable du type d'etat.
 * Par exemple, l'expression =>((a=b and c=d) or x=y)
 * 
 * 
 */
public abstract class TypeStateCondition {

    /**
     * Evaluation modes for satisfied and satisfiedVarVal. Any value other than
     * ALL_VARIABLE_ASSIGNED takes the abstract path.
     */
    public final static int ALL_VARIABLE_ASSIGNED = 0;
    public final static int STATE_ABSTRACTED = 1;

    public static TypeStateCondition build(boolean b) {
        return new ValuatedExpression(b);
    }

    public static TypeStateCondition build(Assignment ass) {
        return new AssignementExpression(ass);
    }

    public static TypeStateCondition not(TypeStateCondition exp) {
        return new NotExpression(exp);
    }

    /**
     * and and or share BinaryExpression; a true flag selects conjunction and a false flag selects
     * disjunction.
     */
    public static TypeStateCondition and(TypeStateCondition expleft, TypeStateCondition expright) {
        return new BinaryExpression(true, expleft, expright);
    }

    public static TypeStateCondition or(TypeStateCondition expleft, TypeStateCondition expright) {
        return new BinaryExpression(false, expleft, expright);
    }

    /**
     * permet de determiner si la condition est verifiee a partir
     * d'un etat.
     * 
     * @param etat l'etat sur lequel la condition doit etre verifiee
     * @return <code>true</code> si la condition est verifie pour 
     *      l'etat passe en argument, et <code>false</code> sinon
     */
    public abstract boolean satisfiedVarVal(Map<Variable, Assignment> etat);

    /**
     * Only ALL_VARIABLE_ASSIGNED evaluates directly. Any other mode, not only STATE_ABSTRACTED,
     * uses the abstract evaluation, where an AlwaysTrue thrown anywhere in the tree makes the
     * whole condition true.
     */
    public final boolean satisfiedVarVal(Map<Variable, Assignment> etat, int abstraction) {
        if (abstraction == ALL_VARIABLE_ASSIGNED) {
            return satisfiedVarVal(etat);
        } else {
            try {
                return abstractSatisfiedVarVal(etat);
            } catch (AlwaysTrue at) {
                return true;
            }
        }
    }

    /**
     * Unlike satisfiedVarVal, this always goes through abstractSatisfied, even for
     * ALL_VARIABLE_ASSIGNED, and an AlwaysTrue becomes true.
     */
    public final boolean satisfied(TypeState etat, int abstraction) {
        try {
            return abstractSatisfied(etat, abstraction);
        } catch (AlwaysTrue at) {
            return true;
        }
    }

    public final boolean satisfied(TypeState etat) {
        return satisfied(etat, ALL_VARIABLE_ASSIGNED);
    }

    /**
     * given an expression 'e' this method returns true if
     * this expression can be reduced to an assignement 'var=val'
     * false otherwise.
     * 
     * Precondition:
     * this method should return false iff the method isNegation, getAndRightPart, getOrLeftPart and getOrRightPart
     * return 'false' 
     * 
     * If e.isAssignement returns 'true' then e.getAssignement should not throw an expception.
     */
    public abstract boolean isAssignement();

    /**
     * If isAssignement return 'true' then this method
     * returns the assignement represented by this expression.
     * Otherwise this method may throw an exception or the 
     * returned assignement is not defined and should not be used.
     * 
     * Should never throw an exception in the case isAssignement return 'true'.
     */
    public abstract Assignment getAssignement();

    public abstract boolean isNegation();

    /**
     * le contrat de cette methode est plus implicite que explicite car
     * en verite, comme la negation d'une condition de type etat est aussi
     * une condition du type etat, en  theorie la methode 'getNegation'
     * n'aura jamais besoin de renvoyer autre chose. Pour des questions
     * d'implementation elle peut renvoyer une expression un peu differente
     * mais toujours ayant une semantique identique a la negation. Ces deux
     * methodes doivent toujours repondre sur la semantique de l'objet 
     * implementant cette classe et non sur son implementation.
     */
    public abstract TypeStateCondition getNegation();

    public abstract boolean isAnd();

    public abstract TypeStateCondition getAndLeftPart();

    public abstract TypeStateCondition getAndRightPart();

    public abstract boolean isOr();

    public abstract TypeStateCondition getOrLeftPart();

    public abstract TypeStateCondition getOrRightPart();

    public abstract boolean isConstant();

    public abstract boolean getConstant();

    public abstract boolean equals(Object o);

    /**
     * If any part of the abstraction throws AlwaysTrue, the result collapses to the constant true
     * condition.
     */
    public TypeStateCondition abstraction(Set<Variable> vars) {
        try {
            return doAbstraction(vars);
        } catch (AlwaysTrue at) {
            return build(true);
        }
    }

    /**
     * The hash comes from the set of assignments only, so differently shaped conditions over the
     * same leaves collide. For example, a=b and not(a=b) share a hash; equals must still tell them
     * apart.
     */
    @Override
    public int hashCode() {
        return getAssignements().hashCode();
    }

    public abstract Set<Assignment> getAssignements();

    /**
     * Negations are pushed down to the leaves first, so negToCNF receives that form when called
     * from here.
     */
    public TypeStateCondition cnf() {
        return negationOnTheLeaves().negToCNF();
    }

    protected abstract TypeStateCondition doAbstraction(Set<Variable> vars) throws AlwaysTrue;

    protected abstract boolean abstractSatisfied(TypeState etat, int abstraction) throws AlwaysTrue;

    protected abstract boolean abstractSatisfiedVarVal(Map<Variable, Assignment> etat) throws AlwaysTrue;

    public abstract TypeStateCondition negationOnTheLeaves();

    protected abstract TypeStateCondition negToCNF();
}
