package edu.belvalin.csdl;

import java.util.Map;
import java.util.Set;

/**
 * Une expression booléenne binaire est une conjonction (si <code>_isAnd</code> vaut <code>true</code>) ou une disjonction
 * (si <code>_isAnd</code> vaut <code>false</code>) de deux expressions booléennes.
 *
 */
class BinaryExpression extends TypeStateCondition {
	/**
	 * Opérateur binaire (<code>true</code> si c&apos; est un et et <code>false</code> si c&apos; est un ou).
	 */
	private final boolean _isAnd;
	/** L&apos;opérande gauche de cette expression. */
	private final TypeStateCondition _left;
	/** L&apos;opérande droite de cette expression. */
	private final TypeStateCondition _right;
	
	/**
	 * Cette classe contruit une expression binaire de type conjonction si <code>op</code> vaut <code>true</code> ou disjonction si <code>op</code> vaut <code>false</code>. 
	 *
	 * @param op l'opérateur (et si cette valeur vaut <code>true</code> ou ou si cette valeur vaut <code>false</code>).
	 * @param tsc1 l'opérande gauche.
	 * @param tsc2 l'opérande droite.
	 */
	public BinaryExpression(final boolean op, final TypeStateCondition tsc1, final TypeStateCondition tsc2) {
		_isAnd = op;
		_left = tsc1;
		_right = tsc2;
	}

	/**
	 * Cette méthode identifie si la règle booléenne est satisfaite
	 * par la comoposante utilisée comme paramètre.
	 * 
	 * @param m la map des valuation des variables.
	 * @return <code>true</code> si et seulement si les paramétres en entrée satisfont la régle booléenne.
	 */
	public boolean satisfiedVarVal(final Map<Variable, Assignment> m) {
		// Short-circuit: a true left decides an OR and a false left decides an AND. Otherwise the
		// right operand gives the result.
		final boolean r = _left.satisfiedVarVal(m);
		if (r == true && _isAnd == false) {
			return true;
		} else if (r == false && _isAnd == true) {
			return false;
		} else {
			return _right.satisfiedVarVal(m);
		}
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
		// AlwaysTrue from an operand means that operand is abstracted and counts as satisfied. An
		// AND then reduces to its other operand, while an OR becomes always true.
		try {
			final boolean r = _left.abstractSatisfiedVarVal(m);
			if (r == true && _isAnd == false) {
				// The right operand is still evaluated, so if it is abstracted the OR throws
				// AlwaysTrue through the catch below instead of returning true.
				_right.abstractSatisfiedVarVal(m);
				return true;
			} else if (r == false && _isAnd == true) {
				return false;
			} else {
				if (r == true && _isAnd == true) {
					try {
						return _right.abstractSatisfiedVarVal(m);
					} catch (AlwaysTrue at) {
						return true;
					}
				} else {
					return _right.abstractSatisfiedVarVal(m);
				}
			}
		} catch (AlwaysTrue a) {
			// For an AND, only the left operand's AlwaysTrue lands here, since the right one is
			// caught above. For an OR, either operand's exception is rethrown.
			if (_isAnd) {
				return _right.abstractSatisfiedVarVal(m);
			} else {
				throw a;
			}
		}
	}


	/**
	 * Cette expression n'est pas une assignation.
	 * 
	 * @return <code>false</code>.
	 */
	public boolean isAssignement() {
		return false;
	}


	/**
	 * Cette méthode n'est pas défine puisque cette expression est une expression binaire.
	 * 
	 * @return jamais.
	 */
	public Assignment getAssignement() {
		throw new UnsupportedOperationException("Unsupported operation 'getAssignement' since this expression is a binary operation.");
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
	 * Cette contruction retourne le non de cette expression.
	 * 
	 * @return le non de cette expression.
	 */
	public TypeStateCondition getNegation() {
		return TypeStateCondition.not(this);
	}

	/**
	 * Returns <code>true</code> if and only if the current boolean expression is a and.
	 * 
	 * @return <code>true</code> if and only if the current boolean expression is a and.
	 */
	public boolean isAnd() {
		return _isAnd;
	}


	/**
	 * Cette méthode retourne l'opérande gauche de cette conjonction si cette expression est une conjonction,
	 * sinon une exception de jette.
	 * 
	 * @return l'opérande gauche de cette conjonction.
	 * @throws UnsupportedOperationException si cette expression binaire n'est pas une conjonction.
	 */
	public TypeStateCondition getAndLeftPart() {
		if (_isAnd) {
			return _left;
		} else {
			throw new UnsupportedOperationException("Unsupported operation 'getAndLeftPart' since this expression is a OR.");
		}
	}
		


	/**
	 * Cette méthode retourne l'opérande droite de cette conjonction si cette expression est une conjonction,
	 * sinon une exception de jette.
	 * 
	 * @return l'opérande droite de cette conjonction.
	 * @throws UnsupportedOperationException si cette expression binaire n'est pas une conjonction.
	 */
	public TypeStateCondition getAndRightPart() {
		if (_isAnd) {
			return _right;
		} else {
			throw new UnsupportedOperationException("Unsupported operation 'getAndRightPart' since this expression is a OR.");
		}
	}

	/**
	 * Returns <code>true</code> if and only if this boolean expression is a disjunction.
	 *
	 * @return <code>true</code> if and only if this boolean expression is a disjunction.
	 */
	public boolean isOr() {
		return !_isAnd;
	}


	/**
	 * Cette méthode retourne l'opérande gauche de cette disjunction si cette expression est une disjunction,
	 * sinon une exception de jette.
	 * 
	 * @return l'opérande gauche de cette disjunction.
	 * @throws UnsupportedOperationException si cette expression binaire n'est pas une disjunction.
	 */
	public TypeStateCondition getOrLeftPart() {
		if (_isAnd) {
				throw new UnsupportedOperationException("Unsupported operation 'getOrLeftPart' since this expression is a AND.");
		}
		return _left;
	}
		

	/**
	 * Cette méthode retourne l'opérande droite de cette disjunction si cette expression est une disjunction,
	 * sinon une exception de jette.
	 * 
	 * @return l'opérande droite de cette disjunction.
	 * @throws UnsupportedOperationException si cette expression binaire n'est pas une disjunction.
	 */
	public TypeStateCondition getOrRightPart() {
		if (_isAnd) {
			throw new UnsupportedOperationException("Unsupported operation 'getOrRightPart' since this expression is a AND.");
		}
		return _right;
	}
		


	/**
	 * Cette expression n'est pas une constante.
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
		throw new UnsupportedOperationException("Unsupported operation 'getConstant' since this expression is a binary expression.");
	}


	/**
	 * Cette méthode suuprime les négationsd de cette expression booléenne.
	 * 
	 * @return cette expression sans les négations.
	 */
	public TypeStateCondition negationOnTheLeaves() {
		return new BinaryExpression(_isAnd, _left.negationOnTheLeaves(), _right.negationOnTheLeaves());
	}



	/**
	 * Retourne la premier expression de cette expression binaire.
	 * 
	 * @return l'opérande gauche de cette expression.
	 */
	/*package*/ TypeStateCondition firstElement() {
		return _left;
	}

	/**
	 * Retourne la deuxiéme expression de cette expression binaire.
	 * 
	 * @return l'opérande droite de cette expression.
	 */
	/*package*/ TypeStateCondition secondElement() {
		return _right;
	}



	/**
	 * Cette méthode retourne une forme normale conjonctive de cette expression booléenne.
	 * Cettte méthode n&apos; a pas d&apos;effet de bord sur cet objet.
	 * 
	 * @return une forme normale conjonctive de cette expression booléenne.
	 */
	protected TypeStateCondition negToCNF() {
		// Conjunctions come out nested to the right and disjunctions are distributed over them.
		// Each rewrite is normalised again by the recursive call.
		final TypeStateCondition lc = _left.negToCNF();
		if (_isAnd) {
			if (!lc.isAnd()) {
				return TypeStateCondition.and(lc, _right.negToCNF());
			}
			// (a and b) and c is rewritten to a and (b and c), so the left operand is no longer a
			// conjunction.
			return TypeStateCondition.and(lc.getAndLeftPart(), TypeStateCondition.and(lc.getAndRightPart(), _right)).negToCNF();
		} else {
			if (lc.isAnd()) {
				final TypeStateCondition lc1 = lc.getAndLeftPart();
				final TypeStateCondition lc2 = lc.getAndRightPart();
				// Distribution: (a and b) or c becomes (a or c) and (b or c).
				return TypeStateCondition.and(TypeStateCondition.or(lc1, _right), TypeStateCondition.or(lc2, _right)).negToCNF();
			}
			final TypeStateCondition rc = _right.negToCNF();
			if (rc.isAnd()) {
				final TypeStateCondition rc1 = rc.getAndLeftPart();
				final TypeStateCondition rc2 = rc.getAndRightPart();
				// The same distribution applies when the conjunction is on the right: a or (b and
				// c) becomes (a or b) and (a or c).
				return TypeStateCondition.and(TypeStateCondition.or(lc, rc1), TypeStateCondition.or(lc, rc2)).negToCNF();
			}
			if (lc.isOr()) {
				// (a or b) or c is reassociated to a or (b or c).
				return TypeStateCondition.or(lc.getOrLeftPart(), TypeStateCondition.or(lc.getOrRightPart(), rc)).negToCNF();
			}
			return TypeStateCondition.or(lc, rc);
		}
	}


	/**
	 * Cette méthode retourne l'abstraction de cette expression booléenne sur les variables de <code>els</code>.
	 * L'abstraction de cette expression ne contient que les variables du sous-ensemble <code>els</code> des variables d'origine,
	 * les autres sont abstraites.
	 * 
	 * @param els l'ensemble des variables conservées.
	 * @return l'abstraction de cette expression sur les varaibles de <code>els</code>.
	 * @throws AlwaysTrue si l'abstraction est toujours satisfaite.
	 */
	protected TypeStateCondition doAbstraction(final Set<Variable> els) throws AlwaysTrue {
		TypeStateCondition l = null;
		try {
			l = _left.doAbstraction(els);
		} catch (AlwaysTrue a) {
			// An abstracted operand is true, so an AND keeps the other operand and an OR is always
			// true. For example, keeping only x, (x=1 and y=2) gives x=1, while (x=1 or y=2)
			// throws AlwaysTrue.
			if (_isAnd) {
				// If the right operand is abstracted too, its AlwaysTrue propagates and the whole
				// AND is always true.
				return _right.doAbstraction(els);
			} else {
				throw a;
			}
		}
		try {
			final TypeStateCondition r = _right.doAbstraction(els);
			if (_isAnd) {
				return TypeStateCondition.and(l, r);
			} else {
				return TypeStateCondition.or(l, r);
			}
		} catch (AlwaysTrue a) {
			if (_isAnd) {
				return l;
			} else {
				throw a;
			}
		}
	}


	/**
	 * Cette méthode identifie si la règle booléenne est satisfaite
	 * par la comoposante utilisée comme paramètre.
	 * 
	 * @param ts la map des valuation des variables.
	 * @param l le numéro de la composante.
	 * @return <code>true</code> si et seulement si les paramétres en entrée satisfont la régle booléenne.
	 * @throws AlwaysTrue si l'abstraction est toujours satisfaite.
	 */
	protected boolean abstractSatisfied(final TypeState ts, final int l) throws AlwaysTrue {
		boolean r = false;
		try {
			r = _left.abstractSatisfied(ts, l);
		} catch (AlwaysTrue a) {
			if (_isAnd) {
				return _right.abstractSatisfied(ts, l);
			} else {
				throw a;
			}
		}
		if (r == true && _isAnd == false) {
			// The right operand is evaluated even though the OR is already true. An abstracted
			// right operand therefore still turns the result into AlwaysTrue, and an unassigned
			// one with l equal to 0 still throws IllegalArgumentException.
			_right.abstractSatisfied(ts, l);
			return true;
		} else if (r == false && _isAnd == true) {
			return false;
		} else {
			if (r == true && _isAnd == true) {
				try {
					return _right.abstractSatisfied(ts, l);
				} catch (AlwaysTrue a) {
					return true;
				}
			} else {
				// Unlike abstractSatisfiedVarVal, an OR with a false left and an abstracted right
				// returns true here instead of throwing.
				try {
					return _right.abstractSatisfied(ts, l);
				} catch (AlwaysTrue a) {
					return true;
				}
			}
		}
	}


	/**
	 * Cette méthode identifie si cette expression est égale à l'objet passé en paramètre.
	 * 
	 * @return <code>true</code> si et seulement si l'objet est une expression binaire de même opérateur et de mêmes opérandes.
	 */
	public boolean equals(final Object e) {
		if (e instanceof BinaryExpression) {
			final BinaryExpression be = (BinaryExpression) e;
			if (_isAnd != be._isAnd) {
				return false;
			}
			return _left.equals(be._left) && _right.equals(be._right);
		}
		return false;
	}

	/**
	 * Cette méthode retourne une représentation unique quelconque pour cet objet.
	 * 
	 * @return l'une représentation unique quelconque pour cet objet.
	 */
	public int hashCode() {
		final int seed = 97;
		final int result = 3;
		// The hash is 97 * (97 * (97 * 3 + op) + left hash) + right hash, with op 1 for an AND.
		// With both operand hashes 0, an AND gives 2747428. Operand order changes the hash, just
		// as equals compares operands by position.
		return seed * (seed * (seed * result + (_isAnd ? 1 : 0))
				+ (_left != null ? _left.hashCode() : 0))
				+ (_right != null ? _right.hashCode() : 0);
	}

	/**
	 * Cette méthode retourne l'ensemble des assignations uti,iées dans
	 * cette expression booléenne. L'ensemble retourné est une clone
	 * de la collection utilisée en interne.
	 * 
	 * @return l'ensemble des assignations.
	 */
	public Set<Assignment> getAssignements() {
		final Set<Assignment> sl = _left.getAssignements();
		final Set<Assignment> sr = _right.getAssignements();
		// The left operand's set is extended in place and returned. This relies on each operand
		// returning a new set per call, as the leaf does.
		sl.addAll(sr);
		return sl;
	}
}
