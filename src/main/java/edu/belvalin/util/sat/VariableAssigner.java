/*
 * Maps VariableSemantics values to integer variables through two lookup methods, and can print to
 * a PrintStream.
 */
package edu.belvalin.util.sat;

import java.io.PrintStream;

public interface VariableAssigner {

	public int getVariable(final VariableSemantics vs);

	public int surelyGetVariable(final VariableSemantics vs);
	
	public void print(final PrintStream out);

}
