package edu.belvalin.diag.sat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import edu.belvalin.csdl.Component;
import edu.belvalin.csdl.ComponentEvent;
import edu.belvalin.csdl.CompositeSystem;
import edu.belvalin.util.sat.CNF;
import edu.belvalin.util.sat.ClausePruner;
import edu.belvalin.util.sat.PrintClauseStream;

import java.io.BufferedReader;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.sat4j.minisat.SolverFactory;
import org.sat4j.reader.DimacsReader;
import org.sat4j.specs.ContradictionException;

public class NDTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /** Writes the formula as ND does and asks a SAT solver whether it has a model. */
    private boolean notDiagnosable(CompositeSystem cs, String observed, int n) throws Exception {
        File clauses = dir.newFile();
        File cnf = dir.newFile();
        Set<ComponentEvent> faults = ND.readFaults(
                new BufferedReader(new StringReader("s1 ctl kill\n")), cs.getInitialTopology());
        Component comp = cs.getComponent(observed);
        try (PrintStream ps = new PrintStream(clauses)) {
            ND.nonDiagty(new ClausePruner(new PrintClauseStream(ps)), n, cs, Set.of(comp), faults, null);
        }
        CNF.finalizeCNF("test", clauses.getPath(), cnf.getPath());
        List<String> lines = Files.readAllLines(cnf.toPath());
        assertEquals("c test", lines.get(0));
        assertEquals(lines.size() - 2, Integer.parseInt(lines.get(1).split(" ")[3]));
        try {
            return new DimacsReader(SolverFactory.newDefault()).parseInstance(cnf.getPath()).isSatisfiable();
        } catch (ContradictionException e) {
            return false;
        }
    }

    @Test
    public void silentFaultIsNotDiagnosableButAnObservedOneIs() throws Exception {
        // Only the controller's alarm is observed: after the kill the sensor is silent, and a
        // healthy sensor may be silent too.
        assertTrue(notDiagnosable(CompositeSystem.load("examples/plant.csdl"), "ctrl", 2));
        assertFalse(notDiagnosable(CompositeSystem.load("examples/plant.csdl"), "ctrl", 1));

        // The same plant with the shock's port observed: the kill itself is seen.
        String codl = Files.readString(new File("examples/plant.codl").toPath())
                .replace("observe [ctrl.alarm];", "observe [shock.hit];");
        Files.writeString(new File(dir.getRoot(), "p.codl").toPath(), codl);
        File csdl = new File(dir.getRoot(), "p.csdl");
        Files.writeString(csdl.toPath(), "P { library: insert \"" + new File("examples/plant.dmdl").getAbsolutePath()
                + "\" domain: insert \"p.codl\" reconfigurations: }");
        assertFalse(notDiagnosable(CompositeSystem.load(csdl.getPath()), "shock", 3));
    }
}
