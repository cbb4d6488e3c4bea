package edu.belvalin.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class EquivalenceTest {

    private static List<List<String>> classes(Equivalence<String> eq) {
        List<List<String>> res = new ArrayList<List<String>>();
        for (EquivalenceClass<String> c : eq.classes()) {
            res.add(new ArrayList<String>(c));
        }
        return res;
    }

    @Test
    public void joinsAndRemovals() {
        Equivalence<String> eq = new Equivalence<String>();
        for (String s : List.of("a", "b", "c", "d", "e")) {
            eq.add(s);
        }
        eq.equivalent("a", "b");
        eq.merge("c", "d");
        eq.merge("b", "c");
        assertEquals(List.of(List.of("a", "b", "c", "d"), List.of("e")), classes(eq));

        // b leaves alone; the others stay joined, and joining with b does nothing now.
        eq.remove("b");
        eq.equivalent("b", "e");
        assertFalse(eq.contains("b"));
        assertEquals(List.of(List.of("a", "c", "d"), List.of("e")), classes(eq));

        // Removing a live class removes all its members, and the same event can go twice.
        eq.removeAll(eq.equivalenceClass("c"));
        eq.removeAll(eq.equivalenceClass("c"));
        assertTrue(eq.equivalenceClass("a").isEmpty());
        assertEquals(List.of(List.of("e")), classes(eq));
    }
}
