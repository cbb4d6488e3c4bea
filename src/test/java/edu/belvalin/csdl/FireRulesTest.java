/*
 * Tests that subsystem rules fire on configurations. One test links a sender to a receiver, fires
 * send and receive together as one subsystem rule, and checks the new configuration while the old
 * one keeps its values. The other loads a model file and fires measurement, breakdown and merged
 * rules from its initial configuration. It also checks that a pairing whose events do not match
 * yields no rule.
 */
package edu.belvalin.csdl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

public class FireRulesTest {

    /**
     * Reads the label of a component variable's value in a configuration, so the asserts compare
     * plain strings.
     */
    private static String value(Configuration conf, Component c, String var) {
        return conf.getAssignement(c, c.getVariable(var)).getValue().getLabel();
    }

    /**
     * Finds a component's rule by its toString label and fails the test with that label when none
     * matches.
     */
    private static Rule rule(Component c, String label) {
        for (Rule r : c.rules()) {
            if (r.toString().equals(label)) {
                return r;
            }
        }
        throw new AssertionError(label);
    }

    @Test
    public void systemBuiltInCodeFiresASynchronisedRule() {
        CompositeSystemGenerator gen = new CompositeSystemGenerator();
        Message ping = gen.getMessage("ping");
        // getMessage returns the same message for a name, so the ports of both types share ping.
        assertSame(ping, gen.getMessage("ping"));
        Domain noYes = new Domain(List.of("no", "yes"), "no");

        ComponentTypeGenerator st = new ComponentTypeGenerator();
        st.setName("Sender");
        Port out = st.addOutputPort("out", Set.of(gen.getMessage("ping")));
        Port go = st.setSpontaneousPort(new Port("go", true, Set.of(gen.getMessage("go"))));
        Variable sent = st.addVariable("sent", noYes);
        // send is triggered by the go event of the spontaneous port; it needs sent to be no, emits
        // ping on out and sets sent to yes.
        Rule send = st.addRule(new Rule("send", TypeStateCondition.build(sent.getAssignement("no")),
                go.getEvent(gen.getMessage("go")), Set.of(out.getEvent(ping)),
                new RuleEffect(Map.of(sent, sent.getValue("yes")))));
        ComponentTypeGenerator rt = new ComponentTypeGenerator();
        rt.setName("Receiver");
        Port in = rt.addInputPort("in", Set.of(gen.getMessage("ping")));
        Variable got = rt.addVariable("got", noYes);
        // The condition built from true always holds, so receive depends only on ping arriving on
        // in.
        Rule receive = rt.addRule(new Rule("receive", TypeStateCondition.build(true), in.getEvent(ping),
                Set.of(), new RuleEffect(Map.of(got, got.getValue("yes")))));

        Component a = new Component("a", st.generates());
        Component b = new Component("b", rt.generates());
        gen.addComponent(a);
        gen.addComponent(b);
        Topology top = new FastAccessTopology(List.of(a, b), List.of(new Connection(a, out, b, in)), List.of());
        Configuration conf = new SeparateConfiguration(top,
                new MapSystemState(top, Map.<Component, Map<Variable, Value>>of(a, Map.of(), b, Map.of())));
        CompositeSystem cs = gen.getCompositeSystem("AB", conf);
        assertEquals(Set.of(a, b), cs.components());
        // After getCompositeSystem, the generator refuses both new messages and new components.
        assertThrows(IllegalStateException.class, () -> gen.getMessage("other"));
        assertThrows(IllegalStateException.class, () -> gen.addComponent(new Component("c", a.getType())));

        // This pairs a's send with b's receive over the subsystem {a, b}; the connection from out
        // to in lets the two match.
        SubsystemRule fire = ExplicitSubsystemRule.createSubsystemRule(conf, new ExplicitSubsystem(List.of(a, b)),
                Map.of(a, a.getComponentRule(send), b, b.getComponentRule(receive)));
        assertNotNull(fire);
        assertTrue(conf.checkApplicability(fire));
        // checkAndApply returns a new configuration, and conf keeps sent at no, as checked below.
        Configuration next = conf.checkAndApply(fire);
        assertEquals("yes", value(next, a, "sent"));
        assertEquals("yes", value(next, b, "got"));
        assertEquals("no", value(conf, a, "sent"));
        // sent is now yes, so send's condition fails, the rule is not applicable, and
        // checkAndApply gives null.
        assertFalse(next.checkApplicability(fire));
        assertNull(next.checkAndApply(fire));
    }

    @Test
    public void loadedModelFiresRulesFromItsInitialConfiguration() throws Exception {
        CompositeSystem cs = CompositeSystem.load("examples/plant.csdl");
        Configuration conf = cs.getInitialConfiguration();
        Component s1 = cs.getComponent("s1");
        Component ctrl = cs.getComponent("ctrl");
        // This pairs s1's measureHigh with ctrl's gotHigh; the first assert shows that it sets
        // ctrl's last to high.
        SubsystemRule measure = ExplicitSubsystemRule.createSubsystemRule(conf,
                new ExplicitSubsystem(List.of(s1, ctrl)),
                Map.of(s1, s1.getComponentRule(rule(s1, "measureHigh")), ctrl, ctrl.getComponentRule(rule(ctrl, "gotHigh"))));
        SubsystemRule breakDown = ExplicitSubsystemRule.createSubsystemRule(conf, new ExplicitSubsystem(s1),
                Map.of(s1, s1.getComponentRule(rule(s1, "breakDown"))));

        assertEquals("high", value(conf.checkAndApply(measure), ctrl, "last"));
        // The sensor's breakDown sends nothing on meas, so the controller cannot receive there.
        assertNull(ExplicitSubsystemRule.createSubsystemRule(conf, new ExplicitSubsystem(List.of(s1, ctrl)),
                Map.of(s1, s1.getComponentRule(rule(s1, "breakDown")), ctrl, ctrl.getComponentRule(rule(ctrl, "gotLow")))));
        // Merging over a given subsystem keeps the affected components of both rules.
        SubsystemRule sensor = new AffectedSubsystemAwareSubsystemRule(new ExplicitSubsystem(s1), Map.of(s1, rule(s1, "measureHigh")));
        // The merge combines two single-component rules over {s1, ctrl}, and it fires like the
        // explicit pairing.
        SubsystemRule merged = sensor.merge(new ExplicitSubsystem(List.of(s1, ctrl)),
                new AffectedSubsystemAwareSubsystemRule(new ExplicitSubsystem(ctrl), Map.of(ctrl, rule(ctrl, "gotHigh"))));
        assertEquals(Set.of(s1, ctrl), merged.getAffectedComponents());
        assertEquals("high", value(conf.checkAndApply(merged), ctrl, "last"));
        Configuration broken = conf.checkAndApply(breakDown);
        // breakDown sets s1's health to broken and leaves ctrl's last at its initial none.
        assertEquals("broken", value(broken, s1, "health"));
        assertEquals("none", value(broken, ctrl, "last"));
        // measure no longer passes the check on the broken configuration.
        assertNull(broken.checkAndApply(measure));
        // apply does not check the preconditions.
        assertEquals("high", value(broken.apply(measure), ctrl, "last"));
    }
}
