/*
 * Reduces the convenience forms of ClauseStream to put(Clause), which concrete streams supply, and
 * batch forms to repeated single puts. solve(int[]) and model(int) throw
 * UnsupportedOperationException here, so solve(), solve(Collection) and model(int[]) work only
 * where a subclass overrides those two.
 */
package edu.belvalin.util.sat;

import java.util.Collection;

public abstract class AbstractClauseStream implements ClauseStream {
	/**
	 * Scratch arrays refilled on every two- and three-literal put instead of allocating a new
	 * array each call.
	 */
	protected final int[] _tab2 = new int[2];
	protected final int[] _tab3 = new int[3];

	@Override
	public void put(final int a) {
		put(new Clause(a));
	}
	@Override
	public void put(final int a, final int b) {
		_tab2[0] = a;
		_tab2[1] = b;
		put(new Clause(_tab2));
	}
	@Override
	public void put(final int a, final int b, final int c) {
		_tab3[0] = a;
		_tab3[1] = b;
		_tab3[2] = c;
		put(new Clause(_tab3));
	}
	@Override
	public void put(final int[] is) {
		put(new Clause(is));
	}
	
	@Override
	public void put(final Clause[] cs) {
		for (int i=0;i<cs.length;i++) put(cs[i]);
	}

	@Override
	public void put(final int[][] is) {
		for (int i=0;i<is.length;i++) put(is[i]);
	}
	@Override
	public boolean solve() {
		// No assumptions is passed as an empty array.
		return solve(new int[0]);
	}
	@Override
	public boolean solve(final int[] assumption) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public boolean solve(final Collection<Integer> assumption) {
		// Each Integer is unboxed, so a null element throws NullPointerException before solving.
		final int[] c = new int[assumption.size()];
		int i=0;
		for (final int lit : assumption) {
			c[i++] = lit;
		}
		return solve(c);
	}
	
	@Override
	public boolean model(final int l) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public boolean[] model(final int[] l) {
		final boolean[] r = new boolean[l.length];
		// Queries each literal in order; for {3,-4} the result is {model(3), model(-4)}.
		for (int i=0;i<l.length;i++) r[i] = model(l[i]);
		return r;
	}
	@Override
	public void put(final Collection<Integer> ls) {
		put(new Clause(ls));
	}
}
