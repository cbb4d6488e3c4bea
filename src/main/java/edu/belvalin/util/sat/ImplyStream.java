/*
 * Wraps another stream and adds the negation of _literal to every clause, so clause C is written
 * as (-literal or C), meaning literal implies C. Forms not overridden reach put(Clause) through
 * AbstractClauseStream.
 */
package edu.belvalin.util.sat;

public class ImplyStream extends AbstractClauseStream implements ClauseStream {
	private final int _literal;
	private final ClauseStream _out;
	
	public ImplyStream(final ClauseStream out, final int literal) {
		_literal = literal;
		_out = out;
	}
	
	@Override
	public void put(final Clause clause) {
		_out.put(new Clause(clause, -_literal));
	}

	@Override
	public void put(final int a) {
		// With literal 3, put(5) writes the clause (5, -3).
		_out.put(a, -_literal);
	}

	@Override
	public void put(final int a, final int b) {
		_out.put(a, b, -_literal);
	}

	@Override
	public void close() {
		_out.close();
	}
}
