package edu.belvalin.util.sat;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;

/**
 * DIMACS files.
 */
public class CNF {

	/**
	 * Writes outFile in DIMACS form from clauseFile, which holds one clause a line, each ended by 0:
	 * the comment as "c" lines, the header "p cnf V C" (V the largest variable, C the number of
	 * clauses), then the clauses.
	 */
	public static void finalizeCNF(final String comment, final String clauseFile, final String outFile) throws IOException {
		int nbVars = 0;
		int nbClauses = 0;
		try (BufferedReader in = new BufferedReader(new FileReader(clauseFile))) {
			String line;
			while ((line = in.readLine()) != null) {
				line = line.trim();
				if (line.isEmpty()) continue;
				nbClauses++;
				for (final String lit : line.split("\\s+")) {
					nbVars = Math.max(nbVars, Math.abs(Integer.parseInt(lit)));
				}
			}
		}
		try (BufferedReader in = new BufferedReader(new FileReader(clauseFile));
				PrintStream out = new PrintStream(outFile)) {
			for (final String c : comment.split("\n")) {
				out.println("c " + c);
			}
			out.println("p cnf " + nbVars + " " + nbClauses);
			String line;
			while ((line = in.readLine()) != null) {
				if (!line.trim().isEmpty()) out.println(line);
			}
		}
	}
}
