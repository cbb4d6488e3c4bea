/*
 * Filter in front of another ClauseStream that drops every clause whose isTrue reports true and
 * forwards the rest. Solving is not forwarded, so solve and model throw as inherited.
 */
package edu.belvalin.util.sat;

public class ClausePruner extends AbstractClauseStream implements ClauseStream {
	private final ClauseStream _out;
	
	public ClausePruner(final ClauseStream cs) {
		if (cs == null) throw new NullPointerException();
		_out = cs;
	}
	
	@Override
	public void put(final Clause clause) {
		if (!clause.isTrue()) {
			_out.put(clause);
		}
	}
	
	@Override
	public void close() {
		_out.close();
	}
	@Override
	public void put(final Clause[] cs) {
		// Counting first lets the array go through unchanged when nothing is dropped, and
		// otherwise sizes the copy exactly.
		int nb =0;
		for (int i=0;i<cs.length;i++) if (cs[i].isTrue()) nb++;
		if (nb==0) {
			_out.put(cs);
		} else {
			final Clause[] cs2 = new Clause[cs.length - nb];
			int i2=0;
			for (int i=0;i<cs.length;i++) {
				if (!cs[i].isTrue()) {
					cs2[i2++] = cs[i];
				}
			}
			_out.put(cs2);			
		}
	}
}
