/*
 * Tests component types built through ComponentTypeGenerator and the orderings of model elements.
 * The first test builds a pump type with one input port, one output port, a two-valued variable
 * and one rule. It then checks the lookups, the rule indexes by event and by assignment, that port
 * sets and type states cannot be changed, and how a nested negation is put in CNF. The second
 * checks that compareTo follows string hashes where subtracting them would overflow, and that
 * equal hashes still order.
 */
package edu.belvalin.csdl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

public class ComponentTypeGeneratorTest {

    @Test
    public void generatedTypeIndexesItsPortsVariablesAndRules() {
        Message start = new Message("start");
        Message water = new Message("water");
        ComponentTypeGenerator gen = new ComponentTypeGenerator();
        gen.setName("Pump");
        Port cmd = gen.addInputPort("cmd", Set.of(start));
        Port flow = gen.addOutputPort("flow", Set.of(water));
        Variable state = gen.addVariable("state", new Domain(List.of("off", "on"), "off"));
        // The rule fires on start at cmd while state is off, emits water on flow and sets state to
        // on; each index below must find this same rule.
        Rule rule = gen.addRule(new Rule("startPump",
                TypeStateCondition.build(state.getAssignement("off")),
                cmd.getEvent(start), Set.of(flow.getEvent(water)),
                new RuleEffect(Map.of(state, state.getValue("on")))));
        ComponentType type = gen.generates();

        assertSame(cmd, type.getInputPort("cmd"));
        assertSame(flow, type.getPort("flow"));
        assertSame(state, type.getVariable("state"));
        // triggeringRules indexes rules by the input event they consume, and generatingRules by
        // the events they emit.
        assertEquals(Set.of(rule), type.triggeringRules(cmd.getEvent(start)));
        assertEquals(Set.of(rule), type.generatingRules(flow.getEvent(water)));
        // Emitting an event does not make a rule triggered by it.
        assertEquals(Set.of(), type.triggeringRules(flow.getEvent(water)));
        assertTrue(type.ruleAffecting(state.getAssignement("on")).contains(rule));
        assertEquals(2, type.ports().size());
        // ports() has two entries here and refuses add.
        assertThrows(UnsupportedOperationException.class, () -> type.ports().add(cmd));

        // A type state never changes: putElement gives a new one.
        TypeState off = type.defaultTypeState();
        TypeState on = off.putElement(state, state.getValue("on"));
        assertSame(state.getValue("off"), off.get(state));
        assertSame(state.getValue("on"), on.get(state));
        assertThrows(UnsupportedOperationException.class, () -> on.put(state, state.getValue("off")));

        // not(not(not(off and on))) has its negations pushed down to the assignments.
        TypeStateCondition isOff = TypeStateCondition.build(state.getAssignement("off"));
        TypeStateCondition isOn = TypeStateCondition.build(state.getAssignement("on"));
        TypeStateCondition cnf = TypeStateCondition.not(TypeStateCondition.not(TypeStateCondition.not(
                TypeStateCondition.and(isOff, isOn)))).cnf();
        // Three negations leave one, and not(off and on) becomes (not off) or (not on), so the
        // result is an or of two negated assignments.
        assertTrue(cnf.isOr());
        assertTrue(cnf.getOrLeftPart().isNegation() && cnf.getOrLeftPart().getNegation().isAssignement());
        assertTrue(cnf.getOrRightPart().isNegation() && cnf.getOrRightPart().getNegation().isAssignement());
    }

    @Test
    public void orderingsFollowTheHashesWithoutOverflow() {
        // "sensorA" hashes to 1980376007 and "pressureValve" to -1776832949; "Aa" and "BB" hash alike.
        String high = "sensorA";
        String low = "pressureValve";
        Message m = new Message(high);
        Domain d = new Domain(List.of("x"), "x");
        ComponentTypeGenerator gen = new ComponentTypeGenerator();
        gen.setName("T");
        ComponentType type = gen.generates();

        // The two hashes differ by 3757208956, which is more than the largest int, so a compare by
        // subtraction would wrap negative; each element built from high must still compare
        // greater.
        assertTrue(m.compareTo(new Message(low)) > 0);
        assertTrue(new Port(high, true, Set.of(m)).compareTo(new Port(low, true, Set.of(m))) > 0);
        assertTrue(new Variable(high, d).compareTo(new Variable(low, d)) > 0);
        assertTrue(new Component(high, type).compareTo(new Component(low, type)) > 0);
        assertTrue(new Value(high).compareTo(new Value(low)) > 0);
        // "Aa" and "BB" hash alike yet compare below zero, so the order does not stop at the hash.
        assertTrue(new Value("Aa").compareTo(new Value("BB")) < 0);
        assertEquals(0, new Value("Aa").compareTo(new Value("Aa")));
    }
}
