package com.belsatro.sdk.util;

/**
 * Asked by the host activity on back and up, newest listener first. Returning true consumes the
 * press.
 */
public interface OnBackListener {

    boolean onBackPressed();

    /**
     * A listener does not consume up unless it overrides onUpClick, so the screen closes.
     */
    default boolean onUpClick() {
        return false;
    }
}
