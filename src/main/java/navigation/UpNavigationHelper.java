package navigation;

import com.belsatro.sdk.util.OnBackListener;

/**
 * The default body of OnBackListener.onUpClick, callable from overrides.
 */
public final class UpNavigationHelper {

    private UpNavigationHelper() {
    }

    /**
     * A listener does not consume up unless it overrides onUpClick, so the screen closes.
     */
    public static boolean onUpClick(OnBackListener self) {
        return false;
    }
}
