/*
 * Runs one app session under Robolectric with native graphics. It starts the backend and opens the
 * screen activity, passing the start URL from a system property when there is one. After letting
 * the app settle, it prints every non-empty text that is shown in the window's view tree. It then
 * draws the window into a bitmap and saves it as a PNG to the path named by a second system
 * property.
 */
package com.belsatro.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belsatro.sdk.activity.content.BelsatroScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * One app session for {@link Start}: launches the launcher activity (at the internal URL given as
 * belsatro.start.url, if any), prints the screen's visible texts and writes a PNG screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void session() throws Exception {
        // The backend must be running before the activity is built, because setup() runs the
        // activity's lifecycle straight away.
        AppTest.startBackend();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        String url = System.getProperty("belsatro.start.url");
        if (url != null) {
            intent.putExtra("intent_internal_url", url);
        }
        // setup() takes the activity through create, start and resume, so its window and views
        // exist when this returns.
        Activity activity = Robolectric.buildActivity(BelsatroScreenActivity.class, intent).setup().get();
        AppTest.settle(3000);
        View decor = activity.getWindow().getDecorView();
        System.out.println("Screen: " + (url == null ? "home" : url));
        printTexts(decor);
        // createBitmap rejects a zero width or height, so a decor view that was never measured
        // still yields a 1x1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        String shot = System.getProperty("belsatro.start.shot");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + shot);
    }

    private static void printTexts(View view) {
        // isShown also checks every ancestor, so a view that is not shown ends the walk for its
        // whole subtree.
        if (!view.isShown()) {
            return;
        }
        // Empty texts are skipped; the walk is depth-first in child order, so a parent's text
        // prints before its children's.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
