package com.belsatro.sdk.activity.contest;

import android.graphics.Color;

/**
 * Parses hex colours from styles ("#RRGGBB", "#AARRGGBB", with or without the '#'). Answers null
 * when the text is not a colour, so callers can fall back to a contrast colour.
 */
public final class BelsatroColorParser {

    private BelsatroColorParser() {
    }

    public static Integer parse(String hex) {
        if (hex == null) return null;
        String text = hex.trim();
        if (!text.startsWith("#")) text = "#" + text;
        try {
            return Color.parseColor(text);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
