/*
 * Builds a toast's view in code. The private constructor lays out a horizontal row holding a
 * hidden 48dp image and a text, and the chained setters restyle that one layout. show() wraps the
 * layout in a new long-duration Toast, so the setters must be called before show to take effect on
 * that toast.
 */
package com.belsatro.sdk.util.toast;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belsatro.sdk.service.image.ImageChooser;

/**
 * A long toast with an image beside its text. Dark with white text unless colours are set.
 */
public final class ImageToast {

    private final Context context;
    private final LinearLayout layout;
    private final ImageView imageView;
    private final TextView textView;

    private ImageToast(Context context) {
        this.context = context;
        // 12dp in pixels, used for the padding on all four sides and for the gap after the image.
        int padding = dp(12);
        layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        layout.setBackgroundColor(Color.DKGRAY);

        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Starts GONE, which in a LinearLayout also drops its margin, so a text-only toast has no
        // empty 48dp slot.
        imageView.setVisibility(View.GONE);
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(dp(48), dp(48));
        imageParams.setMarginEnd(padding);
        layout.addView(imageView, imageParams);

        textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        layout.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    public static ImageToast make(Context context) {
        return new ImageToast(context);
    }

    public ImageToast setBackgroundColor(int color) {
        layout.setBackgroundColor(color);
        return this;
    }

    public ImageToast setTextColor(int color) {
        textView.setTextColor(color);
        return this;
    }

    /**
     * Loads the image into the toast; null shows none.
     */
    public ImageToast setImage(ImageChooser imageChooser) {
        // Visibility is set on every call, so passing null also hides an image set by an earlier
        // call.
        imageView.setVisibility(imageChooser == null ? View.GONE : View.VISIBLE);
        if (imageChooser != null) imageChooser.to(imageView);
        return this;
    }

    public ImageToast setText(CharSequence text) {
        textView.setText(text);
        return this;
    }

    public void show() {
        Toast toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Scales dp by the display density and truncates toward zero. For example, 12dp is 24px at
     * density 2.0 and 18px at density 1.5.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }
}
