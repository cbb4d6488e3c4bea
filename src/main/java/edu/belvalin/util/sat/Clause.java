package edu.belvalin.util.sat;

import java.util.Arrays;
import java.util.Collection;

/**
 * A disjunction of literals, fixed at construction.
 */
public class Clause {
	private final int[] _lits;

	public Clause(final int a) {
		_lits = new int[] {a};
	}

	/**
	 * Copies the array, so later changes to it do not reach this clause.
	 */
	public Clause(final int[] ls) {
		_lits = ls.clone();
	}

	public Clause(final Collection<Integer> ls) {
		_lits = new int[ls.size()];
		int i = 0;
		for (final int l : ls) {
			_lits[i++] = l;
		}
	}

	/**
	 * The literals of c plus l.
	 */
	public Clause(final Clause c, final int l) {
		_lits = Arrays.copyOf(c._lits, c._lits.length + 1);
		_lits[c._lits.length] = l;
	}

	/**
	 * True when the clause holds a literal and its negation, so every assignment satisfies it.
	 */
	public boolean isTrue() {
		for (int i = 0; i < _lits.length; i++) {
			for (int j = i + 1; j < _lits.length; j++) {
				if (_lits[i] == -_lits[j]) return true;
			}
		}
		return false;
	}

	/**
	 * The literals separated by tabs and ended by 0, as in a DIMACS file.
	 */
	@Override
	public String toString() {
		final StringBuilder buffer = new StringBuilder();
		for (final int l : _lits) {
			buffer.append(l).append('\t');
		}
		return buffer.append(0).toString();
	}
}
