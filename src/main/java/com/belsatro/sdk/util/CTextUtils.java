package com.belsatro.sdk.util;

/**
 * Null-safe text checks.
 */
public final class CTextUtils {

    private CTextUtils() {
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isSame(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * True for null, empty, or only whitespace.
     */
    public static boolean isWhitespaceString(String text) {
        return text == null || text.trim().isEmpty();
    }
}
