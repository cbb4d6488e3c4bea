/*
 * Sink for clauses given as Clause objects, one to three int literals, arrays or collections, plus
 * close and solve/model queries that an implementation may leave unsupported.
 */
package edu.belvalin.util.sat;

import java.util.Collection;

public interface ClauseStream {
	void put(final Clause clause);
	void put(final int a);
	void put(final int a, final int b);
	void put(final int a, final int b, final int c);
	void put(final int[] clause);
	void put(final Collection<Integer> c);
	void put(final Clause[] clause);
	void put(final int[][] clauses);
	
	void close();
	
	boolean solve();
	boolean solve(final int[] assumptions);
	boolean model(final int literal);
	boolean[] model(final int[] literals);
	boolean solve(final Collection<Integer> assumptions);
}
