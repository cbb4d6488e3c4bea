/*
 * Hands out consecutive variable numbers starting at 1, tracking in _n the highest number
 * allocated.
 */
package edu.belvalin.util.sat;

public class VariableLoader {
	private int _n;

	public VariableLoader() {
		_n = 0;
	}
	
	public VariableLoader(final VariableLoader vl) {
		// The copy continues numbering from where vl stood.
		_n = vl._n;
	}
	
	public int numberOfVariables() {
		return _n;
	}
	
	public synchronized int allocate(final int n) {
		if (n<0) throw new IllegalArgumentException("Must allocate a positiv number of variables.");
		// From _n = 0, allocate(3) returns 1 and reserves 1 to 3, and the next call returns 4;
		// allocate(0) returns _n+1 without reserving it.
		final int r = _n+1;
		_n += n;
		return r;
	}
	
}
