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
        Rule rule = gen.addRule(new Rule("startPump",
                TypeStateCondition.build(state.getAssignement("off")),
                cmd.getEvent(start), Set.of(flow.getEvent(water)),
                new RuleEffect(Map.of(state, state.getValue("on")))));
        ComponentType type = gen.generates();

        assertSame(cmd, type.getInputPort("cmd"));
        assertSame(flow, type.getPort("flow"));
        assertSame(state, type.getVariable("state"));
        assertEquals(Set.of(rule), type.triggeringRules(cmd.getEvent(start)));
        assertEquals(Set.of(rule), type.generatingRules(flow.getEvent(water)));
        assertTrue(type.ruleAffecting(state.getAssignement("on")).contains(rule));
        assertEquals(2, type.ports().size());
        assertThrows(UnsupportedOperationException.class, () -> type.ports().add(cmd));

        // A type state never changes: putElement gives a new one.
        TypeState off = type.defaultTypeState();
        TypeState on = off.putElement(state, state.getValue("on"));
        assertSame(state.getValue("off"), off.get(state));
        assertSame(state.getValue("on"), on.get(state));
        assertThrows(UnsupportedOperationException.class, () -> on.put(state, state.getValue("off")));
    }
}
