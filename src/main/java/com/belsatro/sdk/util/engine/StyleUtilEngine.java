/*
 * Each getter builds the list from setStyle and addParentStyle, walks it front to back, and
 * returns the first value that is set; otherwise it returns the caller's default. The setters
 * return the engine, so calls chain, and the getters read that state fresh on every call. Colours
 * are stored as hex text and parsed only when found.
 */
package com.belsatro.sdk.util.engine;

import com.belsatro.sdk.db.realm.model.article.BelsatroStyle;
import com.belsatro.sdk.util.CTextUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Resolves style values through a cascade: the style set first, then the parent styles in the
 * order added, then the caller's default.
 */
public class StyleUtilEngine {

    private BelsatroStyle style;
    /**
     * LinkedHashMap keeps insertion order; putting an existing name again swaps the style but
     * keeps the name's first position.
     */
    private final Map<String, BelsatroStyle> parents = new LinkedHashMap<>();

    public StyleUtilEngine setStyle(BelsatroStyle style) {
        this.style = style;
        return this;
    }

    /**
     * A parent under a name; adding the same name again replaces it.
     */
    public StyleUtilEngine addParentStyle(String name, BelsatroStyle parent) {
        parents.put(name, parent);
        return this;
    }

    public int getSize(int defaultValue) {
        // Only null counts as unset here, so a size of 0 on the main style still beats any
        // parent's size.
        for (BelsatroStyle s : cascade()) {
            if (s.getSize() != null) {
                return s.getSize();
            }
        }
        return defaultValue;
    }

    public float getAlpha(float defaultValue) {
        for (BelsatroStyle s : cascade()) {
            if (s.getAlpha() != null) {
                return s.getAlpha();
            }
        }
        return defaultValue;
    }

    public int getBackgroundColor(int defaultValue) {
        return color(0, defaultValue);
    }

    public int getPrimaryColor(int defaultValue) {
        return color(1, defaultValue);
    }

    public int getSecondaryColor(int defaultValue) {
        return color(2, defaultValue);
    }

    public int getTextColor(int defaultValue) {
        return color(3, defaultValue);
    }

    public String getFontKey(String defaultValue) {
        for (BelsatroStyle s : cascade()) {
            // For text values an empty string also counts as unset, so an empty font key on the
            // main style falls through to the parents.
            if (!CTextUtils.isEmpty(s.getFontKey())) {
                return s.getFontKey();
            }
        }
        return defaultValue;
    }

    /** which: 0 background, 1 primary, 2 secondary, 3 text. */
    private int color(int which, int defaultValue) {
        for (BelsatroStyle s : cascade()) {
            String hex = which == 0 ? s.getBgColor() : which == 1 ? s.getPrimaryColor() : which == 2 ? s.getSecondaryColor() : s.getTextColor();
            if (!CTextUtils.isEmpty(hex)) {
                // Adds a missing '#' before parsing; non-empty text that is not a colour makes
                // Color.parseColor throw rather than moving on to the next style.
                return BelsatroUtil.color().hexToColor(hex);
            }
        }
        return defaultValue;
    }

    /**
     * Null entries are left out, so a parent added as null is skipped but still holds its name in
     * the map.
     */
    private List<BelsatroStyle> cascade() {
        List<BelsatroStyle> list = new ArrayList<>();
        if (style != null) {
            list.add(style);
        }
        for (BelsatroStyle parent : parents.values()) {
            if (parent != null) {
                list.add(parent);
            }
        }
        return list;
    }
}
