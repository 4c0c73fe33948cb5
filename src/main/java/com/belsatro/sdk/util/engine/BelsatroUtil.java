package com.belsatro.sdk.util.engine;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.net.Uri;
import android.text.Html;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import com.belsatro.sdk.db.realm.model.ImageIdentifierInterface;
import com.belsatro.sdk.db.realm.model.app.BelsatroNavigationData;
import com.belsatro.sdk.db.realm.model.article.BelsatroStyle;
import com.belsatro.sdk.db.realm.model.contest.BelsatroContestData;
import com.belsatro.sdk.service.image.ImageChooser;
import com.belsatro.sdk.util.BelsatroResultListener;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Entry to the SDK's helpers: views, text, colours, time, retries, links, styles, images, web views
 * and sharing.
 */
public final class BelsatroUtil {

    private static final ColorHelper COLOR = new ColorHelper();
    private static final TimeHelper TIME = new TimeHelper();
    private static final ApiHelper API = new ApiHelper();
    private static final WebHelper WEB = new WebHelper();
    private static final ShareHelper SHARE = new ShareHelper();

    private BelsatroUtil() {
    }

    public static ViewHelper view() {
        return new ViewHelper(null);
    }

    public static ViewHelper view(View view) {
        return new ViewHelper(view);
    }

    public static TextHelper text() {
        return new TextHelper(null);
    }

    public static TextHelper text(TextView view) {
        return new TextHelper(view);
    }

    public static ColorHelper color() {
        return COLOR;
    }

    public static TimeHelper time() {
        return TIME;
    }

    public static ApiHelper api() {
        return API;
    }

    public static LinkEngine link(String internalUrl) {
        return new LinkEngine(internalUrl);
    }

    public static StyleUtilEngine style() {
        return new StyleUtilEngine();
    }

    public static StyleUtilEngine style(BelsatroStyle style) {
        return new StyleUtilEngine().setStyle(style);
    }

    public static ImageHelper image() {
        return new ImageHelper(null);
    }

    public static ImageHelper image(View view) {
        return new ImageHelper(view);
    }

    public static WebHelper web() {
        return WEB;
    }

    public static ShareHelper share() {
        return SHARE;
    }

    /**
     * Window and view sizes, bar colours, layout and background changes of the target view.
     */
    public static class ViewHelper {

        protected final View view;

        ViewHelper(View view) {
            this.view = view;
        }

        public int getWindowWidth(Context context) {
            return context.getResources().getDisplayMetrics().widthPixels;
        }

        public int getWindowHeight(Context context) {
            return context.getResources().getDisplayMetrics().heightPixels;
        }

        public int dpToPx(float dp) {
            return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
        }

        /**
         * Height of the system navigation bar in pixels, 0 when the platform names none.
         */
        public int getNavigationBarHeight() {
            Resources resources = Resources.getSystem();
            int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            return id == 0 ? 0 : resources.getDimensionPixelSize(id);
        }

        public int getStatusBarColor(Activity activity) {
            return activity.getWindow().getStatusBarColor();
        }

        public int getNavigationBarColor(Activity activity) {
            return activity.getWindow().getNavigationBarColor();
        }

        /**
         * Places the target inside its FrameLayout or LinearLayout parent.
         */
        public ViewHelper setGravity(int gravity) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params instanceof FrameLayout.LayoutParams) {
                ((FrameLayout.LayoutParams) params).gravity = gravity;
            } else if (params instanceof LinearLayout.LayoutParams) {
                ((LinearLayout.LayoutParams) params).gravity = gravity;
            }
            view.setLayoutParams(params);
            return this;
        }

        public ViewHelper setViewHeight(int height) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.height = height;
            view.setLayoutParams(params);
            return this;
        }

        public ViewHelper setMarginTop(int margin) {
            ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).topMargin = margin;
            view.requestLayout();
            return this;
        }

        public ViewHelper setMarginLeft(int margin) {
            ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).leftMargin = margin;
            view.requestLayout();
            return this;
        }

        /**
         * The laid-out height, or the height measured at the window's width while not laid out.
         */
        public int getViewHeight(View target) {
            if (target.getHeight() > 0) {
                return target.getHeight();
            }
            target.measure(View.MeasureSpec.makeMeasureSpec(getWindowWidth(target.getContext()), View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            return target.getMeasuredHeight();
        }

        /**
         * Sets the height from the width (or the window's width before layout) divided by the
         * aspect ratio, and returns it.
         */
        public int setupViewHeight(double aspectRatio) {
            int width = view.getWidth() > 0 ? view.getWidth() : getWindowWidth(view.getContext());
            int height = (int) Math.round(width / aspectRatio);
            setViewHeight(height);
            return height;
        }

        public void applyRoundedCorners(int radiusPx) {
            view.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View v, Outline outline) {
                    outline.setRoundRect(0, 0, v.getWidth(), v.getHeight(), radiusPx);
                }
            });
            view.setClipToOutline(true);
        }

        public void changeViewBackgroundColor(boolean animate, int fromColor, int toColor) {
            if (!animate) {
                view.setBackgroundColor(toColor);
                return;
            }
            ValueAnimator animator = ValueAnimator.ofArgb(fromColor, toColor);
            animator.addUpdateListener(a -> view.setBackgroundColor((int) a.getAnimatedValue()));
            animator.start();
        }

        /**
         * Background of colour with a ripple; shape is a GradientDrawable shape (RECTANGLE or
         * OVAL), the mask colour bounds the ripple. A disabled view shows the colour greyed.
         */
        public void setupRippleBackground(int color, int rippleColor, int maskColor, int shape, int cornerRadiusPx) {
            GradientDrawable content = new GradientDrawable();
            content.setShape(shape);
            int disabledColor = ColorUtils.setAlphaComponent(ColorUtils.blendARGB(color, Color.GRAY, 0.6f), Color.alpha(color));
            content.setColor(new ColorStateList(new int[][]{{-android.R.attr.state_enabled}, {}}, new int[]{disabledColor, color}));
            content.setCornerRadius(cornerRadiusPx);
            GradientDrawable mask = new GradientDrawable();
            mask.setShape(shape);
            mask.setColor(maskColor);
            mask.setCornerRadius(cornerRadiusPx);
            view.setBackground(new RippleDrawable(ColorStateList.valueOf(rippleColor), content, mask));
            // A background tint applied by setBackground mutates the layers, and the copies lose the
            // drawable state: resetting the state hands the view's own state to them again.
            view.getBackground().setState(new int[0]);
            view.getBackground().setState(view.getDrawableState());
        }
    }

    /**
     * Image views: icon tint, sizes by aspect ratio, and image loading.
     */
    public static class ImageHelper extends ViewHelper {

        ImageHelper(View view) {
            super(view);
        }

        public ImageChooser getImageChooser(ImageIdentifierInterface image) {
            return image != null ? image.getImageChooser() : new ImageChooser(null);
        }

        public ImageHelper changeIconTint(int color) {
            ((ImageView) view).setImageTintList(ColorStateList.valueOf(color));
            return this;
        }

        public void setupRippleBackground(int color, int rippleColor, int maskColor, int shape) {
            setupRippleBackground(color, rippleColor, maskColor, shape, 0);
        }

        /**
         * Gives the view the height and a width of height times the aspect ratio (width / height).
         */
        public void setupViewWidth(float aspectRatio, int height, Object unused) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.height = height;
            params.width = Math.round(height * aspectRatio);
            view.setLayoutParams(params);
        }
    }

    /**
     * Text views: HTML text, fonts, colours, links, keyboard.
     */
    public static class TextHelper {

        private final TextView view;

        TextHelper(TextView view) {
            this.view = view;
        }

        public TextHelper html(String html) {
            view.setText(html == null ? "" : Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY));
            return this;
        }

        public TextHelper setVisibility(int visibility) {
            view.setVisibility(visibility);
            return this;
        }

        public TextHelper textColor(int color) {
            view.setTextColor(color);
            return this;
        }

        public TextHelper setTextColor(int color) {
            return textColor(color);
        }

        /**
         * The font key is a font family name (for example "sans-serif-medium"); empty keeps the
         * font.
         */
        public TextHelper setFont(String fontKey) {
            if (fontKey != null && !fontKey.isEmpty()) {
                view.setTypeface(Typeface.create(fontKey, Typeface.NORMAL));
            }
            return this;
        }

        public TextHelper linkify() {
            Linkify.addLinks(view, Linkify.ALL);
            return this;
        }

        public TextHelper setViewWidth(int width) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = width;
            view.setLayoutParams(params);
            return this;
        }

        /**
         * Shows the number with the locale's grouping.
         */
        public void formatNumber(long number) {
            view.setText(NumberFormat.getInstance().format(number));
        }

        /**
         * part of whole in whole percent, 0 when whole is 0.
         */
        public int getPercentage(int part, int whole) {
            return whole == 0 ? 0 : Math.round(part * 100f / whole);
        }

        public void toggleKeyboard(View target, boolean show) {
            InputMethodManager imm = (InputMethodManager) target.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (show) {
                target.requestFocus();
                imm.showSoftInput(target, InputMethodManager.SHOW_IMPLICIT);
            } else {
                imm.hideSoftInputFromWindow(target.getWindowToken(), 0);
            }
        }

        /**
         * Opens the keyboard for the activity's focused view.
         */
        public void openKeyboard(Activity activity) {
            View focus = activity.getCurrentFocus();
            if (focus != null) {
                toggleKeyboard(focus, true);
            }
        }
    }

    /**
     * Colour parsing and contrast.
     */
    public static final class ColorHelper {

        /**
         * "#rrggbb", "#aarrggbb" or the same without '#'.
         */
        public int hexToColor(String hex) {
            return Color.parseColor(hex.startsWith("#") ? hex : "#" + hex);
        }

        /**
         * The colour with its alpha multiplied by factor (0..1).
         */
        public int adjustAlpha(int color, float factor) {
            return ColorUtils.setAlphaComponent(color, Math.round(Color.alpha(color) * factor));
        }

        public boolean isDarkColor(int color) {
            return ColorUtils.calculateLuminance(color) < 0.5;
        }

        /**
         * White on dark colours, black on light ones.
         */
        public int getContrastColor(int color) {
            return isDarkColor(color) ? Color.WHITE : Color.BLACK;
        }

        public void setupSpinnerColor(ProgressBar spinner, int color) {
            spinner.setIndeterminateTintList(ColorStateList.valueOf(color));
        }
    }

    /**
     * Dates: the server format (ISO 8601 in UTC) and display formats.
     */
    public static final class TimeHelper {

        private static final String SERVER_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";

        /**
         * Null for null or unreadable text.
         */
        public Date parseServerTime(String text) {
            if (text == null) {
                return null;
            }
            try {
                return serverFormat().parse(text);
            } catch (ParseException e) {
                return null;
            }
        }

        public String formatServerTime(Date date) {
            return serverFormat().format(date);
        }

        public String formatDateAndTime(Date date) {
            return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(date);
        }

        public String formatDate(Date date) {
            return DateFormat.getDateInstance(DateFormat.SHORT).format(date);
        }

        public String formatDayOfWeek(Date date) {
            return new SimpleDateFormat("EEEE", Locale.getDefault()).format(date);
        }

        public String addZeroToLessThanTen(int value) {
            return value < 10 ? "0" + value : String.valueOf(value);
        }

        public Calendar getCalendarNow() {
            return Calendar.getInstance();
        }

        /**
         * Milliseconds since start, for logs.
         */
        public String logTimeFrom(long startMs) {
            return (System.currentTimeMillis() - startMs) + " ms";
        }

        /**
         * True when there is no last update or it is older than maxAgeMs.
         */
        public boolean shouldUpdate(Date lastUpdate, long maxAgeMs) {
            return lastUpdate == null || System.currentTimeMillis() - lastUpdate.getTime() > maxAgeMs;
        }

        private static SimpleDateFormat serverFormat() {
            SimpleDateFormat format = new SimpleDateFormat(SERVER_FORMAT, Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            return format;
        }
    }

    /**
     * Retry counting of requests.
     */
    public static final class ApiHelper {

        private final Map<Integer, Integer> tries = new HashMap<>();

        /**
         * Counts a try under the key; true while the count has not passed maxTries.
         */
        public synchronized boolean shouldTryAgain(int key, int maxTries) {
            Integer count = tries.get(key);
            count = count == null ? 1 : count + 1;
            tries.put(key, count);
            return count <= maxTries;
        }
    }

    /**
     * Web views.
     */
    public static final class WebHelper {

        public void evaluateJavascript(WebView webView, String format, Object... args) {
            webView.evaluateJavascript(String.format(format, args), null);
        }
    }

    /**
     * Share links of content.
     */
    public static final class ShareHelper {

        /**
         * The listener gets the navigation that shares the contest's web address, or null without one.
         */
        public void getShare(BelsatroContestData contest, BelsatroResultListener<BelsatroNavigationData> listener) {
            String url = contest.getShareUrl();
            listener.onResult(url == null ? null : new BelsatroNavigationData("belsatro://share/" + contest.getKey() + "?share_url=" + Uri.encode(url)));
        }
    }
}
