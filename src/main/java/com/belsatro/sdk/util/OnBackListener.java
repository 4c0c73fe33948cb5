package com.belsatro.sdk.util;

import navigation.UpNavigationHelper;

/**
 * Asked by the host activity on back and up, newest listener first. Returning true consumes the
 * press.
 */
public interface OnBackListener {

    boolean onBackPressed();

    default boolean onUpClick() {
        return UpNavigationHelper.onUpClick(this);
    }
}
