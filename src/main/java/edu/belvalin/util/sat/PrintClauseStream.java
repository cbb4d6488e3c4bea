/*
 * Writes clauses as text lines of tab-separated literals ending with 0, one clause per line and no
 * header, and counts the clauses written. put(Clause) prints the clause's toString; the int and
 * array forms format the line here. Solving is not supported, as inherited.
 */
package edu.belvalin.util.sat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public class PrintClauseStream extends AbstractClauseStream implements ClauseStream {
	private PrintStream _out;
	/**
	 * Clauses written so far; batch puts add their whole length.
	 */
	private int _nb;
	/** Whether _out was opened by this stream, which then closes it. */
	private boolean _owned;

    public PrintClauseStream(final PrintStream out) {
    	_out = out;
    	_nb = 0;
    }
    
    public PrintClauseStream(final String filename) throws IOException {
    	this(new PrintStream(new FileOutputStream(new File(filename))));
    	// Set after delegation because the PrintStream constructor cannot tell that it was handed
    	// a stream this object opened.
    	_owned = true;
    }
    
	@Override
	public void put(final Clause clause) {
		_out.println(clause);
		_nb++;
	}

	@Override
	public void put(final int a) {
		_out.println(a+"\t0");
		_nb++;
	}

	@Override
	public void put(final int a, final int b) {
		// put(1, -2) prints "1\t-2\t0".
		_out.println(a+"\t"+b+"\t0");
		_nb++;
	}

	@Override
	public void put(final int a, final int b, final int c) {
		_out.println(a+"\t"+b+"\t"+c+"\t0");
		_nb++;
	}

	@Override
	public void put(final int[] clause) {
		// Each literal is followed by a tab, then the closing 0; an empty array prints a line
		// holding only 0.
		final StringBuffer buffer = new StringBuffer();
		for (int i=0;i<clause.length;i++) {
    		buffer.append(clause[i]).append("\t");
    	}
		buffer.append(0);
		_out.println(buffer);
		_nb++;
	}

	@Override
	public void put(final Clause[] cs) {
		final StringBuffer buffer = new StringBuffer();
		for (int i=0;i<cs.length;i++) {
    		// Relies on each Clause's toString giving one line, with the newline added here.
    		buffer.append(cs[i]).append("\n");
    	}
		_out.print(buffer);
		_nb += cs.length;
	}

	@Override
	public void put(final int[][] clauses) {
		final StringBuffer buffer = new StringBuffer();
		for (int i=0;i<clauses.length;i++) {
			final int[] c = clauses[i];
			for (int j=0;j<c.length;j++) {
				buffer.append(c[j]).append("\t");
			}
			// Ends each clause with 0 and a newline, so all the clauses go out in one print call.
			buffer.append("0\n");
		}
		_out.print(buffer);
		_nb += clauses.length;
	}
	
	/**
	 * Returned count of clauses passed in, including those printed through toString.
	 */
	public int getNumber() { return _nb; }
	
	/**
	 * Closes the PrintStream opened by the file name constructor, and leaves a given one open.
	 */
	@Override
	public void close() {
		if (_owned) {
			_out.close();
		}
	}
}
