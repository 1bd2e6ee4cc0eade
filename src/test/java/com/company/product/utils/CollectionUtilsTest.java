/*
 * Checks the small builders and helpers in CollectionUtils: array, list, set and map construction,
 * ordered and inverted maps, deep array copy, multiset equality and string rendering.
 */
package com.company.product.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

class CollectionUtilsTest {
    @Test
    void buildsArraysListsSetsAndMaps() {
        assertArrayEquals(new String[]{"a", "b"}, CollectionUtils.ar("a", "b"));
        assertEquals(List.of("a", "b"), CollectionUtils.arl("a", "b"));
        // Null items are dropped instead of being stored.
        assertEquals(List.of("a", "b"), CollectionUtils.arlNonNullItem("a", null, "b"));
        List<String> mutable = CollectionUtils.arlm("a");
        mutable.add("b");
        assertEquals(List.of("a", "b"), mutable);
        // The duplicate "a" collapses, leaving two elements.
        assertEquals(Set.of("a", "b"), CollectionUtils.set("a", "b", "a"));

        assertEquals(Map.of("a", 1, "b", 2), CollectionUtils.map("a", 1, "b", 2));
        // Keys keep insertion order z, a, m rather than sorted order.
        Map<String, Integer> ordered = CollectionUtils.lmap("z", 1, "a", 2, "m", 3);
        assertEquals(List.of("z", "a", "m"), new ArrayList<>(ordered.keySet()));
        // A list becomes a map from each item to itself.
        assertEquals(Map.of("x", "x", "y", "y"), CollectionUtils.map(List.of("x", "y")));
        assertEquals(Map.of(1, "z", 2, "a", 3, "m"), CollectionUtils.invert(ordered));
        // Values for the requested keys come out in the map's key order, z then m, giving 1 then
        // 3, not in the set's order.
        assertEquals(List.of(1, 3), CollectionUtils.collect(ordered, Set.of("m", "z")), "in the map's order");
    }

    @Test
    void copyOfIsDeep() {
        // A jagged array checks that each row is copied, not just the outer array.
        int[][] original = {{1, 5}, {2, 6, 7}};
        int[][] copy = CollectionUtils.copyOf(original);
        copy[0][0] = 9;
        assertEquals(1, original[0][0]);
        assertNotSame(original[1], copy[1]);
        assertArrayEquals(original[1], copy[1]);
    }

    @Test
    void checksComparesAndPrints() {
        assertTrue(CollectionUtils.isNullOrEmpty(null));
        assertTrue(CollectionUtils.isNullOrEmpty(List.of()));
        assertTrue(CollectionUtils.isNotNullAndNotEmpty(List.of(1)));
        assertNull(CollectionUtils.convertFrom(null));
        List<Number> numbers = CollectionUtils.convertFrom(List.of(1, 2));
        assertEquals(List.of(1, 2), numbers);

        // Two nulls are equal, but null is not equal to an empty list.
        assertTrue(CollectionUtils.equals(null, null));
        assertFalse(CollectionUtils.equals(null, List.of()));
        // Order is ignored but counts matter: [1, 1, 2] and [1, 2, 2] hold the same values yet
        // differ.
        assertTrue(CollectionUtils.equals(List.of(1, 2), List.of(2, 1)));
        assertFalse(CollectionUtils.equals(List.of(1, 1, 2), List.of(1, 2, 2)));

        // Rendering has no spaces after commas, and null prints as an empty list.
        assertEquals("[]", CollectionUtils.toString((List<?>) null));
        assertEquals("[1,2]", CollectionUtils.toString(List.of(1, 2)));
        // Each item goes on its own tab-indented line after a leading newline, with its whitespace
        // removed, so "a b" becomes "ab"; an empty list stays "[]".
        assertEquals("\n[\n\tab\n\tcd\n]", CollectionUtils.toPrettyString(List.of("a b", "c\nd")));
        assertEquals("[]", CollectionUtils.toPrettyString(List.of()));
    }
}
