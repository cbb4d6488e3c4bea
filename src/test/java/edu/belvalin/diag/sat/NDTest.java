/*
 * Tests the non-diagnosability encoding of ND: it writes the clauses for a bounded number of
 * steps, turns them into a DIMACS file and asks a SAT4J solver for a model, where a model means
 * the fault on s1's ctl port can stay hidden from the observed component. Variants of the plant
 * are made by text replacement in copies of the example library or domain. A second test builds a
 * one-component system in code and checks that a rule with a false precondition and no variable
 * produces no clause.
 */
package edu.belvalin.diag.sat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import edu.belvalin.csdl.Component;
import edu.belvalin.csdl.ComponentEvent;
import edu.belvalin.csdl.ComponentTypeGenerator;
import edu.belvalin.csdl.CompositeSystem;
import edu.belvalin.csdl.CompositeSystemGenerator;
import edu.belvalin.csdl.FastAccessTopology;
import edu.belvalin.csdl.MapSystemState;
import edu.belvalin.csdl.Port;
import edu.belvalin.csdl.RuleEffect;
import edu.belvalin.csdl.SeparateConfiguration;
import edu.belvalin.csdl.Topology;
import edu.belvalin.csdl.TypeStateCondition;
import edu.belvalin.csdl.Value;
import edu.belvalin.csdl.Variable;
import edu.belvalin.diag.sat.constraint.RuleImpliesPrecondition;
import edu.belvalin.diag.sat.constraint.TimeInterval;
import edu.belvalin.util.sat.CNF;
import edu.belvalin.util.sat.ClausePruner;
import edu.belvalin.util.sat.PrintClauseStream;
import edu.belvalin.util.sat.VariableLoader;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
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
        // One file receives the raw clauses and the other the finished DIMACS formula.
        File clauses = dir.newFile();
        File cnf = dir.newFile();
        // The fault set is read from a single line naming component, port and message, resolved in
        // the initial topology.
        Set<ComponentEvent> faults = ND.readFaults(
                new BufferedReader(new StringReader("s1 ctl kill\n")), cs.getInitialTopology());
        Component comp = cs.getComponent(observed);
        // Closing the stream before finalizeCNF reads the file guarantees that every clause has
        // been written out.
        try (PrintStream ps = new PrintStream(clauses)) {
            // Only the chosen component is observed, n bounds the steps, and the pruner drops
            // tautologies before they are printed.
            ND.nonDiagty(new ClausePruner(new PrintClauseStream(ps)), n, cs, Set.of(comp), faults, null);
        }
        CNF.finalizeCNF("test", clauses.getPath(), cnf.getPath());
        List<String> lines = Files.readAllLines(cnf.toPath());
        assertEquals("c test", lines.get(0));
        // The header reads "p cnf <variables> <clauses>", so its fourth token must equal the
        // number of lines after the comment and header lines; each clause takes exactly one line.
        assertEquals(lines.size() - 2, Integer.parseInt(lines.get(1).split(" ")[3]));
        try {
            // SAT4J can already detect a conflict while parsing and throw ContradictionException,
            // which is reported as unsatisfiable, meaning the fault is diagnosable.
            return new DimacsReader(SolverFactory.newDefault()).parseInstance(cnf.getPath()).isSatisfiable();
        } catch (ContradictionException e) {
            return false;
        }
    }

    /** The example plant with one text replaced in its library or its domain. */
    private CompositeSystem plant(String file, String text, String replacement) throws Exception {
        // Both files are copied so the model can be loaded from the temporary folder; only the
        // named file is changed, and a text that is not found leaves it unchanged.
        for (String name : List.of("plant.dmdl", "plant.codl")) {
            String content = Files.readString(new File("examples", name).toPath());
            Files.writeString(new File(dir.getRoot(), name).toPath(), name.equals(file) ? content.replace(text, replacement) : content);
        }
        File csdl = new File(dir.getRoot(), "p.csdl");
        // The model has no reconfiguration patterns and inserts the two copies lying beside it.
        Files.writeString(csdl.toPath(), "P { library: insert \"plant.dmdl\" domain: insert \"plant.codl\" reconfigurations: }");
        return CompositeSystem.load(csdl.getPath());
    }

    @Test
    public void aFaultIsNotDiagnosableOnlyWhenTheObservationsInTheLoopHideIt() throws Exception {
        // Only the controller's alarm is observed. Each loop must show an alarm, and after the kill
        // the silent sensor never makes it ring again.
        assertFalse(notDiagnosable(CompositeSystem.load("examples/plant.csdl"), "ctrl", 2));

        // A broken sensor that still measures high keeps the alarm ringing, as a healthy one does.
        CompositeSystem measuring = plant("plant.dmdl", "broken when tick effect", "broken when tick output meas.high effect");
        assertTrue(notDiagnosable(measuring, "ctrl", 2));
        // The answer depends on the bound: with one step no model hides the fault, with two one
        // does.
        assertFalse(notDiagnosable(measuring, "ctrl", 1));

        // The shock's port observed: the kill itself is seen.
        assertFalse(notDiagnosable(plant("plant.codl", "observe [ctrl.alarm];", "observe [shock.hit];"), "shock", 3));
    }

    @Test
    public void aFalsePreconditionOfARuleWithoutVariableAddsNoClause() {
        // The rule is triggered on a port that nothing connects, so it has no variable.
        CompositeSystemGenerator gen = new CompositeSystemGenerator();
        // Type Idle has one input port, in, accepting ping, and a single rule that fires on
        // in.ping with a precondition built from false.
        ComponentTypeGenerator type = new ComponentTypeGenerator();
        type.setName("Idle");
        Port in = type.addInputPort("in", Set.of(gen.getMessage("ping")));
        type.addRule(new edu.belvalin.csdl.Rule("never", TypeStateCondition.build(false), in.getEvent(gen.getMessage("ping")),
                Set.of(), new RuleEffect(Map.of())));
        // x is the only component, and the topology has no connections, so nothing is ever sent to
        // its port.
        Component x = new Component("x", type.generates());
        gen.addComponent(x);
        Topology top = new FastAccessTopology(List.of(x), List.of(), List.of());
        CompositeSystem cs = gen.getCompositeSystem("X",
                new SeparateConfiguration(top, new MapSystemState(top, Map.<Component, Map<Variable, Value>>of(x, Map.of()))));
        CompositeSystemAssigner2 va = new CompositeSystemAssigner2(cs, new VariableLoader());
        // Variables are allocated for the steps 0 to 2, the same interval the constraint covers.
        va.allocate(0, 2);
        PrintClauseStream out = new PrintClauseStream(new PrintStream(new ByteArrayOutputStream()));
        new RuleImpliesPrecondition(top.activeSubsystem(), new TimeInterval(0, 2)).apply(va, out);
        // getNumber counts the clauses written, so zero means the constraint added nothing.
        assertEquals(0, out.getNumber());
    }
}
