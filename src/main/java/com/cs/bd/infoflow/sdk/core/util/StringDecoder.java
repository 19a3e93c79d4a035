/*
 * A pass-through, so null comes back as null.
 */
package com.cs.bd.infoflow.sdk.core.util;

/** Decodes nothing: hands its argument back unchanged. */
public final class StringDecoder {
    public static String decode(String s) {
        return s;
    }
}
