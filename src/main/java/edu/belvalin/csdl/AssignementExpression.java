package edu.belvalin.csdl;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Leaf condition, satisfied when its variable holds exactly this Assignment instance.
 */
class AssignementExpression extends TypeStateCondition {
	/** L'assignation represntée par cette boléen. */
	private final Assignment _ass;

	/**
	 * Cette classe représente l'assignation de la variable <code>var</code> évaluée à <code>val</code>.
	 * 
	 * @param a l'assignation représentée par cette boléen.
	 */
	AssignementExpression(final Assignment a) {
		_ass = a;
	}


	/**
	 * Cette méthode identifie si la règle booléenne est satisfaite par la comoposante utilisée comme paramètre.
	 * 
	 * @param m la map des valuation des variables.
	 * @return <code>true</code> si et seulement si la les paramétres en entrée satisfont la régle booléenne.
	 */
	public boolean satisfiedVarVal(final Map<Variable, Assignment> m) {
		final Variable v = _ass.getVariable();
		final Assignment a = m.get(v);
		// In the concrete check every variable of the expression must be assigned. A missing one
		// is a caller error.
		if (a == null) {
			throw new IllegalArgumentException("The variable " + v.toString() + " is not assigned in this map " + m.toString() + ".");
		}
		// This is a reference comparison, matching Assignment.equals, so the map must hold the
		// very Assignment instances used to build the expression.
		return a == _ass;
	}


	/**
	 * Cette méthode identifie si la règle booléenne est satisfaite par la comoposante utilisée comme paramètre.
	 * 
	 * @param m la map des valuation des variables.
	 * @return <code>true</code> si et seulement si la les paramétres en entrée satisfont la régle booléenne.
	 * @throws AlwaysTrue si les assignations contenues dans la map <code>m</code> ne sont pas suffisantes pour identifier un état
	 * puisque que dans ce cas l'expression serait forcément satisfaite même si une autre valuation de l'état viendait remplacer l'valuation abstraite.
	 */
	protected boolean abstractSatisfiedVarVal(final Map<Variable, Assignment> m) throws AlwaysTrue {
		final Assignment a = m.get(_ass.getVariable());
		// A missing variable is treated as abstracted: the leaf could be satisfied, so AlwaysTrue
		// lets the enclosing expression decide.
		if (a == null) {
			throw AlwaysTrue.getInstance();
		}
		return a == _ass;
	}


	/**
	 * Cette expression n'est pas un non.
	 * 
	 * @return <code>false</code>.
	 */
	public boolean isNegation() {
		return false;
	}


	/**
	 * Cette expression est une assignation.
	 *
	 * @return <code>true</code>.
	 */
	public boolean isAssignement() {
		return true;
	}


	/**
	 * Returns the assignement.
	 * 
	 * @return the assignement.
	 */
	public Assignment getAssignement() {
		return _ass;
	}


	/**
	 * Cette contruction retourne le non de cette expression.
	 * 
	 * @return le non de cette expression.
	 */
	public TypeStateCondition getNegation() {
		return TypeStateCondition.not(this);
	}


	/**
	 * Cette expression n'est pas un and.
	 * 
	 * @return <code>false</code>.
	 */
	public boolean isAnd() {
		return false;
	}


	/**
	 * Cette méthode n'est pas défine puisque cette expression est une assignation.
	 * 
	 * @return jamais.
	 */
	public TypeStateCondition getAndLeftPart() {
		throw new UnsupportedOperationException("Unsupported operation 'getAndLeftPart' since this expression is an assignment.");
	}
		


	/**
	 * Cette méthode n'est pas défine puisque cette expression est une assignation.
	 * 
	 * @return jamais.
	 */
	public TypeStateCondition getAndRightPart() {
		throw new UnsupportedOperationException("Unsupported operation 'getAndRightPart' since this expression is an assignment.");
	}
		


	/**
	 * Cette expression n'est pas une disjonction.
	 * 
	 * @return <code>false</code>.
	 */
	public boolean isOr() {
		return false;
	}


	/**
	 * Cette méthode n'est pas défine puisque cette expression n'est pas une disjonction.
	 * 
	 * @return jamais.
	 */
	public TypeStateCondition getOrLeftPart() {
		throw new UnsupportedOperationException("Unsupported operation 'getOrLeftPart' since this expression is an assignment.");
	}


	/**
	 * Cette méthode n'est pas défine puisque cette expression n'est pas une disjonction.
	 * 
	 * @return jamais.
	 */
	public TypeStateCondition getOrRightPart() {
		throw new UnsupportedOperationException("Unsupported operation 'getOrRightPart' since this expression is an assignment.");
	}



	/**
	 * Cette expression n'et pas une constante
	 * 
	 * @return <code>false</code>.
	 */
	public boolean isConstant() {
		return false;
	}


	/**
	 * Cette méthode n'est pas défine puisque cette expression n'est pas une constante.
	 * 
	 * @return jamais.
	 */
	public boolean getConstant() {
		throw new UnsupportedOperationException("Unsupported operation 'getConstant' since this expression is an assignment.");
	}


	/**
	 * Cette méthode n'a aucun effet puisquee cette expression ne contient pas de négation.
	 * 
	 * @return cette expression.
	 */
	public TypeStateCondition negationOnTheLeaves() {
		// A leaf carries no negation, so it is its own result here and in negToCNF.
		return this;
	}


	/**
	 * Cette méthode n'a aucun effet puisquee cette expression ne contient pas de négation.
	 * 
	 * @return cette expression.
	 */
	protected TypeStateCondition negToCNF() {
		return this;
	}


	/**
	 * Cette méthode supprime les assignations des variables de cette expression si la variable n'est pas dans les ensem1ble<code>e</code>,
	 * et identifie si l'expression résultante est satisfaite par des assignations quelconques.
	 * 
	 * @param e l'ensemble des variables conservées.
	 * @return cette expression si sa variable est dans <code>e</code>.
	 * @throws AlwaysTrue si la variable de cette expression n'est pas dans <code>e</code>.
	 */
	protected TypeStateCondition doAbstraction(final Set<Variable> e) throws AlwaysTrue {
		// A variable outside e is abstracted away. The leaf becomes true, which is signalled by
		// AlwaysTrue rather than by a constant expression.
		if (e.contains(_ass.getVariable())) {
			return this;
		} else {
			throw AlwaysTrue.getInstance();
		}
	}


	/**
	 * Cette méthode identifie si la règle booléenne est satisfaite par la comoposante utilisée comme paramètre.
	 * 
	 * @param ts l'état de la variable.
	 * @param l le numero de la compsante.
	 * @return <code>true</code> si et seulement si la les paramétres en entrée satisfont la régle booléenne.
	 * @throws AlwaysTrue si la variable n'est pas assignée dans l'état <code>ts</code> et que <code>l</code> est non nul.
	 */
	protected boolean abstractSatisfied(final TypeState ts, final int l) throws AlwaysTrue {
		final Assignment a = ts.getAssignement(_ass.getVariable());
		if (a != null) {
			return a == _ass;
		} else {
			// With l equal to 0 an unassigned variable is an error. For any other l it is treated
			// as abstracted.
			if (l == 0) {
				throw new IllegalArgumentException("The variable " + _ass.getVariable() + " is not assigned in the state.");
			} else {
				throw AlwaysTrue.getInstance();
			}
		}
	}


	/**
	 * Cette méthode identifie si cette expression est égale à l'objet passé en paramètre.
	 * 
	 * @return <code>true</code> si et seulement si l'objet est une assignation égale à celle-ci.
	 */
	public boolean equals(final Object e) {
		if (e instanceof AssignementExpression) {
			final AssignementExpression ae = (AssignementExpression) e;
			return _ass.equals(ae._ass);
		}
		return false;
	}

		/**
	 * Cette méthode retourne une représentation unique quelconque pour cet objet.
	 * 
	 * @return l'une représentation unique quelconque pour cet objet.
	 */
	public int hashCode() {
		final int seed = 31;
		final int result = 5;
		// The hash is 155 plus the assignment's hash, for instance 165 when that hash is 10. It
		// depends only on _ass, as equals does.
		return seed * result + (_ass != null ? _ass.hashCode() : 0);
	}

	/**
	 * Cette méthode retourne l'ensemble des assignations uti,iées dans
	 * cette expression booléenne. L'ensemble retourné est une clone
	 * de la collection utilisée en interne.
	 * 
	 * @return l'ensemble des assignations.
	 */
	public Set<Assignment> getAssignements() {
		// Returns a fresh mutable set on each call, since BinaryExpression adds into the set
		// returned for its left operand.
		final Set<Assignment> res = new HashSet<Assignment>();
		res.add(_ass);
		return res;
	}
}
