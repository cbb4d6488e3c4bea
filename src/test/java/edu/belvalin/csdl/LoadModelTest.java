/*
 * Tests that composite-system models load from the example files and from small models written
 * into a temporary folder, and that ModelTester reports the problems in them. A shared helper
 * checks the components, connections, observable ports, pattern count and one initial variable
 * value of the plant example, so both example formats must yield the same system. Event and state
 * files are written with the write helper and read back through the loaded system; text after `%`
 * is ignored up to the end of the line. ModelTester runs in-process with the standard streams
 * captured when its messages are checked, and as a child JVM when only its exit status matters.
 */
package edu.belvalin.csdl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LoadModelTest {

    /**
     * JUnit creates a fresh folder before each test and deletes it afterwards, so files written by
     * write never carry over from one test to the next.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * The patterns argument is the expected number of reconfiguration patterns, the one figure
     * that differs between the two example files (3 and 1); s2 is declared but must stay outside
     * the initial active subsystem.
     */
    private static void checkPlant(CompositeSystem cs, int patterns) {
        Topology top = cs.getInitialTopology();
        Component s1 = cs.getComponent("s1");
        Component ctrl = cs.getComponent("ctrl");
        Component shock = cs.getComponent("shock");
        assertEquals(Set.of("s1", "s2", "ctrl", "shock"), cs.componentNames());
        assertEquals(3, cs.types().size());
        assertEquals(Set.of(s1, ctrl, shock), top.activeSubsystem());
        assertEquals(2, top.connections().size());
        // The connection is looked up by its receiving component and input port; here s1's meas
        // port feeds ctrl's level port.
        Connection c = top.getConnection(ctrl, ctrl.getPort("level"));
        assertEquals(s1, c.getSourceComponent());
        assertEquals("meas", c.getSourcePort().getName());
        assertEquals(shock, top.getConnection(s1, s1.getPort("ctl")).getSourceComponent());
        // In the initial topology the only observable port is ctrl's alarm.
        assertEquals(Set.of(ctrl.getComponentPort(ctrl.getPort("alarm"))), top.observablePorts());
        assertEquals(patterns, cs.reconfigurations().size());
        Variable health = s1.getVariable("health");
        // The initial configuration must give s1's health variable the value labelled ok.
        assertEquals("ok", cs.getInitialConfiguration().getAssignement(s1, health).getValue().getLabel());
    }

    @Test
    public void loadsTheCodlExample() throws Exception {
        // The path is relative, so the examples folder must be reachable from the working
        // directory the tests run in.
        CompositeSystem cs = CompositeSystem.load("examples/plant.csdl");
        checkPlant(cs, 3);
        // The switchSensor pattern must bind at least the variables a and b, the names the
        // reconfiguration tests use in their bindings.
        assertTrue(cs.getReconfiguration("switchSensor").variables().containsAll(Set.of("a", "b")));
    }

    @Test
    public void loadsTheCodl2Example() throws Exception {
        checkPlant(CompositeSystem.load("examples/plant2.csdl"), 1);
    }

    @Test
    public void readsEventAndStateFiles() throws Exception {
        CompositeSystem cs = CompositeSystem.load("examples/plant.csdl");
        Component s1 = cs.getComponent("s1");
        Component ctrl = cs.getComponent("ctrl");
        // Each event line names component.port.message; the trailing `%` remark and the
        // comment-only line are skipped, leaving two events.
        File events = write("e.txt", "s1.meas.high % measured\n% a comment\nctrl.alarm.ring\n");
        // The result is compared as a List, so the events must come back in file order: s1's
        // meas.high first, then ctrl's alarm.ring.
        assertEquals(List.of(s1.getComponentEvent(s1.getPort("meas").getEvent(s1.getPort("meas").getMessage("high"))),
                ctrl.getComponentEvent(ctrl.getPort("alarm").getEvent(ctrl.getPort("alarm").getMessage("ring")))),
                cs.readEvents(events.getPath(), null, null));
        // Each state line gives a component, one of its variables and the label of the new value;
        // readState resolves them against the topology it is given.
        File state = write("s.txt", "s1 health broken % failed\nctrl last low\n");
        SystemState st = cs.readState(cs.getInitialTopology(), state.getPath());
        assertEquals("broken", st.getAssignement(s1, s1.getVariable("health")).getValue().getLabel());
        assertEquals("low", st.getAssignement(ctrl, ctrl.getVariable("last")).getValue().getLabel());
    }

    @Test
    public void modelTesterReportsMismatchesAndUnusedEvents() throws Exception {
        // A can emit m1 and m2 on o but only ever outputs m1; B accepts m1 and m3 on i but only
        // has a rule for m1, so connecting them leaves messages that one side cannot match.
        write("m.dmdl", "A(output o) { variables: events: spontaneous: go; o: m1, m2;\n"
                + "  rule r require true when go output o.m1 effect () }\n"
                + "B(input i) { variables: events: i: m1, m3;\n"
                + "  rule r require true when i.m1 effect () }\n");
        // One instance of each type, both active, with a.o connected to b.i so the message sets of
        // the two ports are compared.
        write("m.codl", "A a; B b;\nInitial configuration:\na; b;\nconnect [a.o, b.i];\n");
        // The inserted names are relative, and both files sit beside m.csdl in the temporary
        // folder.
        File model = write("m.csdl", "M { library: insert \"m.dmdl\" domain: insert \"m.codl\" reconfigurations: }");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        // The original streams are kept so the finally block can restore them even if main throws;
        // otherwise every later test would print into these buffers.
        PrintStream oldOut = System.out;
        PrintStream oldErr = System.err;
        // Autoflush makes sure everything printed is already in the buffers when the assertions
        // read them.
        System.setOut(new PrintStream(out, true));
        System.setErr(new PrintStream(err, true));
        try {
            ModelTester.main(new String[] {model.getPath()});
        } finally {
            System.setOut(oldOut);
            System.setErr(oldErr);
        }
        // The captured output doubles as the failure message, so a mismatch shows what ModelTester
        // actually printed; the two counts must be on consecutive lines.
        assertTrue(out.toString(), out.toString().contains("2 Warning(s).\n2 Error(s)."));
        assertTrue(err.toString().contains("message m2 cannot be handled"));
        assertTrue(err.toString().contains("message m3 cannot be emitted"));
        assertTrue(err.toString().contains("no rule associated with event i.m3"));
    }

    @Test
    public void modelTesterFailsOnABrokenOrMissingIncludedFile() throws Exception {
        // The example files are inserted by absolute path because b.csdl is written into the
        // temporary folder, away from the examples folder.
        String plant = new File("examples/plant.dmdl").getAbsolutePath();
        String parts = new File("examples/plant-components.codl2").getAbsolutePath();
        // Each of these files stops in the middle of a declaration, so parsing it cannot succeed.
        write("bad.dmdl", "A(output o) {");
        write("bad.codl", "Sensor s1;\nInitial");
        write("bad.codl2", "define(Sensor");
        // outer.dmdl only inserts bad.dmdl, so the failure happens one include deeper.
        write("outer.dmdl", "insert \"bad.dmdl\"");
        // Each entry breaks a different include: the library directly, the library through
        // outer.dmdl, the domain after a valid library, a domain2 file after a valid one, and a
        // domain2 file that does not exist.
        String[] includes = {
            "library: insert \"bad.dmdl\" domain: insert \"bad.codl\"",
            "library: insert \"outer.dmdl\" domain: insert \"bad.codl\"",
            "library: insert \"" + plant + "\" domain: insert \"bad.codl\"",
            "library: insert \"" + plant + "\" domain2: insert \"" + parts + "\" insert \"bad.codl2\"",
            "library: insert \"" + plant + "\" domain2: insert \"" + parts + "\" insert \"none.codl2\"",
        };
        for (String include : includes) {
            // b.csdl is overwritten on every pass, so each run sees only the current include text.
            File model = write("b.csdl", "B { " + include + " reconfigurations: }");
            // ModelTester runs in a separate JVM with the same java binary and classpath so its
            // exit status can be observed; output is merged and discarded, so nothing has to be
            // read from the child.
            Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                    System.getProperty("java.class.path"), ModelTester.class.getName(), model.getPath())
                    .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            // Every broken include must end the process with status 1; the include text is the
            // failure message, naming the case that failed.
            assertEquals(include, 1, p.waitFor());
        }
    }

    /**
     * Files land in the per-test temporary folder, and a second write with the same name replaces
     * the earlier content.
     */
    private File write(String name, String text) throws Exception {
        File f = new File(dir.getRoot(), name);
        Files.writeString(f.toPath(), text);
        return f;
    }
}
