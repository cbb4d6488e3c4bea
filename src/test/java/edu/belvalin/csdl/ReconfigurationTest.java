/*
 * Tests the reconfiguration patterns of the plant example: whether their preconditions hold for a
 * binding, what applying them yields, and that the topology they start from is left unchanged. The
 * same check helper runs on the parser's initial topology and on a FastReconfigTopology built from
 * it, so both implementations must give the same answers. Bindings map pattern variables such as
 * a, b and c to component names. A separate test covers possibleValues, which narrows the
 * candidate components for one pattern variable.
 */
package edu.belvalin.csdl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

import edu.belvalin.csdl.topcond.ActiveComponent;
import edu.belvalin.csdl.topcond.ConnectionExist;
import edu.belvalin.csdl.topcond.Or;

public class ReconfigurationTest {

    @Test
    public void patternsOnTheParsersTopology() throws Exception {
        CompositeSystem cs = CompositeSystem.load("examples/plant.csdl");
        check(cs, cs.getInitialTopology());

        // newApply works on copies: the topology it starts from keeps its observable ports.
        FastAccessTopology top = (FastAccessTopology) cs.getInitialTopology();
        Component s1 = cs.getComponent("s1");
        Component ctrl = cs.getComponent("ctrl");
        // The topologies returned by both calls are dropped, so the assertions below see only what
        // happened to top itself.
        top.newApply(cs, cs.getReconfiguration("quiet"), Map.of("c", "ctrl"));
        top.newApply(cs, cs.getReconfiguration("watchSensor"), Map.of("a", "s1"));
        assertTrue(top.isObservable(ctrl, ctrl.getPort("alarm")));
        assertFalse(top.isObservable(s1, s1.getPort("meas")));
    }

    @Test
    public void patternsOnAFastReconfigTopology() throws Exception {
        CompositeSystem cs = CompositeSystem.load("examples/plant.csdl");
        // The fast topology is built from the initial one and must pass exactly the same checks.
        check(cs, new FastReconfigTopology(cs.getInitialTopology()));
    }

    @Test
    public void possibleValuesKeepTheCandidatesThatCanMatch() throws Exception {
        CompositeSystem cs = CompositeSystem.load("examples/plant.csdl");
        List<String> all = List.of("s1", "s2", "ctrl", "shock");
        // Both branches of the Or are evaluated for the variable c over the four component names.
        TopologyCondition either = new Or(new ActiveComponent("s1", false), new ConnectionExist("s1", "meas", "c", "level", Set.of("c")));
        // All four candidates come back, in their original order, so this condition does not
        // narrow c.
        assertEquals(all, either.possibleValues(all, new ArrayList<>(all), "c", cs.getInitialTopology(), new HashMap<>()));
        // connection[a.meas, _._]: the null target matches any connection leaving s1.meas.
        TopologyCondition watch = cs.getReconfiguration("watchSensor").getPrecondition();
        // In the initial topology only s1 has a connection leaving its meas port, so s1 is the
        // only value left for a.
        assertEquals(List.of("s1"), watch.possibleValues(all, new ArrayList<>(all), "a", cs.getInitialTopology(), new HashMap<>()));
    }

    /**
     * top must be the plant's initial topology; each apply returns a new topology, and the
     * assertions on top after each apply confirm it is unchanged.
     */
    private static void check(CompositeSystem cs, Topology top) {
        Component s1 = cs.getComponent("s1");
        Component s2 = cs.getComponent("s2");
        Component ctrl = cs.getComponent("ctrl");
        Component shock = cs.getComponent("shock");
        ReconfigurationPattern swap = cs.getReconfiguration("switchSensor");
        ReconfigurationPattern watch = cs.getReconfiguration("watchSensor");
        ReconfigurationPattern quiet = cs.getReconfiguration("quiet");
        Map<String, String> s1ToS2 = Map.of("a", "s1", "b", "s2");
        Map<String, String> s2ToS1 = Map.of("a", "s2", "b", "s1");

        // Binding a to s1 and b to s2 asks switchSensor to move s1's role over to s2.
        assertTrue(top.canBeApplied(cs, swap, s1ToS2));
        // s2 is neither active nor connected.
        assertFalse(top.canBeApplied(cs, swap, s2ToS1));

        // In the result, s2 takes s1's place: it feeds ctrl's level port and is fed by shock,
        // while s1 leaves the active subsystem; the sets are copied into HashSets so only
        // membership is compared.
        Topology swapped = top.apply(cs, swap, s1ToS2);
        assertEquals(Set.of(s2, ctrl, shock), new HashSet<>(swapped.activeSubsystem()));
        assertEquals(2, swapped.connections().size());
        assertEquals(s2, swapped.getConnection(ctrl, ctrl.getPort("level")).getSourceComponent());
        assertEquals(shock, swapped.getConnection(s2, s2.getPort("ctl")).getSourceComponent());
        assertEquals(Set.of(s1, ctrl, shock), new HashSet<>(top.activeSubsystem()));
        assertEquals(s1, top.getConnection(ctrl, ctrl.getPort("level")).getSourceComponent());

        // watchSensor with a bound to s1 adds s1's meas port to the observable ports, next to
        // ctrl's alarm.
        Topology watched = top.apply(cs, watch, Map.of("a", "s1"));
        assertEquals(Set.of(ctrl.getComponentPort(ctrl.getPort("alarm")), s1.getComponentPort(s1.getPort("meas"))),
                new HashSet<>(watched.observablePorts()));
        // Once applied, the same binding can no longer be applied to the result.
        assertFalse(watched.canBeApplied(cs, watch, Map.of("a", "s1")));
        // quiet on ctrl leaves no observable port in the result, while top still has its single
        // one.
        assertTrue(top.apply(cs, quiet, Map.of("c", "ctrl")).observablePorts().isEmpty());
        assertEquals(1, top.observablePorts().size());

        // Preconditions, with and without wildcards.
        assertTrue(swap.getPrecondition().isSatisfied(top, s1ToS2));
        // After the swap, the same binding no longer satisfies the switchSensor precondition.
        assertFalse(swap.getPrecondition().isSatisfied(swapped, s1ToS2));
        assertTrue(watch.getPrecondition().isSatisfied(top, Map.of("a", "s1")));
        assertFalse(watch.getPrecondition().isSatisfied(top, Map.of("a", "s2")));
        // After the swap, the watchSensor precondition holds for s2, the sensor now in the loop.
        assertTrue(watch.getPrecondition().isSatisfied(swapped, Map.of("a", "s2")));
        // A condition on the connections into an inactive component is false.
        assertFalse(new ConnectionExist(null, "hit", "s2", null, Set.of()).isSatisfied(top, Map.of()));
        // In the swapped topology s2 is active and receives a connection from shock's hit port, so
        // the same wildcard condition now holds.
        assertTrue(new ConnectionExist(null, "hit", "s2", null, Set.of()).isSatisfied(swapped, Map.of()));
    }
}
