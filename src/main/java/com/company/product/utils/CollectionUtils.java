/*
 * Static helpers build lists, sets and maps from varargs, copy and invert collections, compare
 * collections ignoring order and render them as text. Each method stands alone and keeps no data
 * between calls. The varargs builders differ in mutability: some wrap the argument array, others
 * copy it into a new HashSet, ArrayList or map. Null handling differs from method to method, so
 * check each one before passing null.
 */
package com.company.product.utils;

import com.company.product.services.core.annotations.N;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class CollectionUtils {
    /**
     * Returns the varargs array itself, so the caller gets the same array built for the call.
     */
    public static <T> T[] ar(T... e) {
        return e;
    }

    /**
     * Arrays.asList gives a fixed-size list backed by the argument array: set works, but add and
     * remove throw UnsupportedOperationException.
     */
    public static <T> List<T> arl(T... e) {
        return Arrays.asList(e);
    }

    public static <T> List<T> arlNonNullItem(T... e) {
        // Capacity is the full argument count and nulls are skipped, so ("a", null, "b") yields
        // [a, b].
        List<T> result = new ArrayList<T>(e.length);
        for (T item: e) {
            if (item != null) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Copies into an ArrayList so that, unlike arl, the result can grow and shrink.
     */
    public static <T> List<T> arlm(T... e) {
        return new ArrayList<>(Arrays.asList(e));
    }
    public static <T> Set<T> set(T... e) {
        // Duplicates collapse into one element and argument order is not kept.
        return new HashSet<>(Arrays.asList(e));
    }

    public static <T, K> Map<T, K> map(Object... elements) {
        Map<T, K> map = new HashMap<T, K>();
        // Arguments alternate key, value. An odd count makes elements[i+1] throw
        // ArrayIndexOutOfBoundsException. A repeated key keeps its last value, so ("a",1,"a",2)
        // gives {a=2}. The casts are unchecked, so a wrong type surfaces only where entries are
        // read.
        for (int i = 0, elementsLength = elements.length; i < elementsLength; i+=2) {
            map.put((T) elements[i],(K) elements[i+1]);
        }
        return map;
    }

    public static <T, K> Map<T, K> lmap(Object... elements) {
        // Same pairing as map, but LinkedHashMap keeps the order in which keys were first
        // inserted.
        Map<T, K> map = new LinkedHashMap<T, K>();
        for (int i = 0, elementsLength = elements.length; i < elementsLength; i+=2) {
            map.put((T) elements[i],(K) elements[i+1]);
        }
        return map;
    }

    public static <T> Map<T, T> map(Collection<T> c) {
        Map<T, T> map = new HashMap<T, T>();
        // Each element maps to itself, and equal elements collapse into one entry.
        for (T o : c) {
            map.put(o, o);
        }
        return map;
    }

    public static <V, K> Map<V, K> invert(Map<K, V> map) {
        Map<V, K> result = new HashMap<>(map.size());
        Iterator<Map.Entry<K, V>> mapIterator = map.entrySet().iterator();
        while (mapIterator.hasNext()) {
            Map.Entry<K, V> e = mapIterator.next();
            // When values repeat, the entry visited last in the source map's iteration wins, so
            // {a=1, b=1} inverts to a single key 1.
            result.put(e.getValue(), e.getKey());
        }
        return result;
    }

    /**
     * Deep cloning of matrix.
     *
     * <pre>
     *     int i[][] such as i = { { 1, 5 }, { 2, 6 }}
     *     int j[][] such as j = i.clone();
     *
     *     i[0] == j[0] && i[1] == j[1] => true;
     *     i == j => false;
     * </pre>
     */
    public static int[][] copyOf(int[][] original) {
        // Each row gets its own array sized from the source row, so jagged shapes are kept and
        // writes to the copy never reach the original.
        final int[][] copy = new int[original.length][];
        for (int i = 0; i < original.length; i++) {
            copy[i] = new int[original[i].length];
            System.arraycopy(original[i], 0, copy[i], 0, original[i].length);
        }
        return copy;
    }

    /**
     * Take all the elements (values) of a map which their keys are list into another list.
     *
     * @param map to collect values
     * @param keys list to collect
     * @param <K> key class
     * @param <V> value class
     * @return values collected
     */
    public static <K, V> List<V> collect(Map<K, V> map, Collection<K> keys) {
        List<V> result = new ArrayList<V>(keys.size());
        // Walks the map's keys rather than the requested ones. The result therefore follows the
        // map's iteration order, skips requested keys absent from the map, and lists each key once
        // even if keys repeats it. Each map key costs one contains call on keys.
        List<V> sortedCollected = map.keySet().stream()
                .filter(keys::contains)
                .map(map::get)
                .collect(Collectors.toList());
        result.addAll(sortedCollected);
        return result;
    }

    public static boolean isNullOrEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNotNullAndNotEmpty(Collection<?> collection) {
        return !isNullOrEmpty(collection);
    }

    /**
     * To avoid:
     * 'List<Object>' cannot be converted to 'List<String>'
     * If you can cast, to list of any type
     *
     * This ensures safety at compile time
     */
    public static <T> List<T> convertFrom(List<? extends T> list) {
        // Null passes through unchanged; otherwise a new list holds the same elements, so it can
        // change without touching the argument.
        if (list == null) {
            return null;
        }
        List<T> result = new ArrayList<>(list.size());
        result.addAll(list);
        return result;
    }

    public static boolean equals(
            @N Collection<?> collection1, @N Collection<?> collection2
    ) {
        // Two nulls are equal and one null is not. Otherwise isEqualCollection compares element
        // counts ignoring order, so [a, b, a] equals [a, a, b] but not [a, b].
        if (collection1 == null && collection2 == null) {
            return true;
        } else if (collection1 == null || collection2 == null) {
            return false;
        } else {
            return org.apache.commons.collections4.CollectionUtils.isEqualCollection(collection1, collection2);
        }
    }

    /**
     * @param items to convert
     * @return string of the toString() of each element, separated by comma
     */
    public static String toString(Collection items) {
        // Null and empty both give "[]". Elements are joined with commas and no spaces, so [1, 2]
        // gives "[1,2]".
        return (items == null) ? "[]" : "[" + org.apache.commons.lang3.StringUtils.join(items, ",") + "]";
    }

    public static String toPrettyString(Collection items) {
        if (items == null || items.isEmpty()) {
            return "[]";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("\n[");
        items.forEach(o -> {
            sb.append("\n\t");
            // Removes every newline and space from each element's text, so "a b\nc" prints as
            // "abc", one tab-indented element per line.
            sb.append(o.toString().replaceAll("\n", "").replaceAll(" ", ""));
        });
        sb.append("\n]");
        return sb.toString();
    }

    public static String toString(Map map) {
        if (map == null || map.isEmpty()) {
            return "[]";
        }
        StringBuilder sb = new StringBuilder("[");
        map.forEach((key, value) -> {
            // Each entry renders as "[key -> value]" inside outer brackets, so {a=1} gives "[[a ->
            // 1]]".
            sb.append("[" + key.toString() + " -> " + value.toString() + "]");
        });
        return sb.append("]").toString();
    }

}
