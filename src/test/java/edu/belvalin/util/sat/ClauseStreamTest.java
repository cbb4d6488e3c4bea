/*
 * Tests the clause streams, which are chained as decorators: ImplyStream appends the negation of
 * its literal to every clause, ClausePruner drops clauses that contain a literal and its negation,
 * and PrintClauseStream writes each clause as tab-separated literals ending in 0 and counts them.
 * It also checks that Clause copies its array and that CNF.finalizeCNF adds comment lines and a
 * header.
 */
package edu.belvalin.util.sat;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ClauseStreamTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void implyStreamAddsTheNegatedLiteralAndThePrunerDropsTautologies() {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // The literal 9 is added before pruning, so List.of(9) becomes 9 and -9 and is dropped,
        // just as the clause 3, -3, 4 is.
        ClauseStream out = new ImplyStream(new ClausePruner(new PrintClauseStream(new PrintStream(buf, true))), 9);
        out.put(1);
        out.put(1, -2);
        out.put(3, -3, 4);
        out.put(new int[] {5, 6, 7});
        out.put(List.of(9));
        // This clause extends the clause 2 with the literal -4.
        out.put(new Clause(new Clause(2), -4));
        // Carriage returns are removed so the comparison works with either line separator.
        assertEquals("1\t-9\t0\n1\t-2\t-9\t0\n5\t6\t7\t-9\t0\n2\t-4\t-9\t0\n", buf.toString().replace("\r", ""));
    }

    @Test
    public void printClauseStreamCountsClausesPutInBatches() {
        PrintClauseStream print = new PrintClauseStream(new PrintStream(new ByteArrayOutputStream(), true));
        print.put(new Clause[] {new Clause(5), new Clause(new int[] {6, -7})});
        print.put(new int[][] {{1}, {2, 3}, {4}});
        print.put(8, 9);
        // The batches hold 2, 3 and 1 clauses, and a list of literals counts as one clause, so the
        // total is 6.
        assertEquals(6, print.getNumber());
    }

    @Test
    public void clauseCopiesTheArrayItIsGiven() {
        int[] lits = {1, 2};
        Clause c = new Clause(lits);
        lits[0] = 5;
        assertEquals("1\t2\t0", c.toString());
    }

    @Test
    public void finalizeCnfWritesCommentsAndACountedHeader() throws Exception {
        File clauses = dir.newFile();
        File cnf = dir.newFile();
        Files.writeString(clauses.toPath(), "1\t-3\t0\n2\t0\n");
        CNF.finalizeCNF("first\nsecond", clauses.getPath(), cnf.getPath());
        // The header gives 3, the largest variable index (from -3), and 2 clauses; each line of
        // the comment becomes its own line starting with c.
        assertEquals(List.of("c first", "c second", "p cnf 3 2", "1\t-3\t0", "2\t0"), Files.readAllLines(cnf.toPath()));
    }
}
