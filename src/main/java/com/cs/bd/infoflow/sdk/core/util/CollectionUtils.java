/*
 * Null-tolerant helpers that give a default, null or zero instead of throwing on null,
 * out-of-range or unparsable input.
 */
package com.cs.bd.infoflow.sdk.core.util;

import java.util.Collection;
import java.util.List;

public final class CollectionUtils {

    /**
     * The text is trimmed first, so " 42 " gives 42; null, empty or non-integer text such as "4.2"
     * gives def.
     */
    public static int parseInt(String s, int def) {
        try {
            return s == null ? def : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * True only for "true" in any case after trimming; null and any other text give false.
     */
    public static boolean parseBoolean(String s) {
        return s != null && Boolean.parseBoolean(s.trim());
    }

    /**
     * Indices below zero or at or past the length give null rather than an exception.
     */
    public static <T> T get(T[] array, int index) {
        return array != null && index >= 0 && index < array.length ? array[index] : null;
    }

    public static <T> T getOrNull(List<T> list, int index) {
        return list != null && index >= 0 && index < list.size() ? list.get(index) : null;
    }

    public static int size(Collection<?> c) {
        return c == null ? 0 : c.size();
    }

    public static int size(Object[] array) {
        return array == null ? 0 : array.length;
    }

    public static boolean isEmpty(Collection<?> c) {
        return size(c) == 0;
    }
}
