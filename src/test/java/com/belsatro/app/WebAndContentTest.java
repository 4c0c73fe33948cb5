package com.belsatro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.belsatro.app.fragment.web.HelsinkiCupWebFragment;
import com.belsatro.sdk.activity.content.BelsatroScreenActivity;
import com.belsatro.sdk.activity.content.article.BelsatroArticleFragment;
import com.belsatro.sdk.activity.content.image.ImageFragment;
import com.belsatro.sdk.service.settings.BelsatroSettings;
import com.belsatro.studio.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import backend.BackendServer;
import video.VideoFragment;

/**
 * Web app login; the article, image, video and upload_image content types.
 */
@RunWith(RobolectricTestRunner.class)
public class WebAndContentTest {

    /**
     * The preference under which the web fragment keeps the accepted number with its +358 prefix.
     * Tests set it, clear it and read it here.
     */
    private static final String NUMBER_KEY = "hesa_cup_phone_number";

    @Before
    public void setUp() throws Exception {
        AppTest.startBackend();
        // Without a stored number, the finished start page shows the number dialog, so every test
        // begins from that state unless it stores a number itself.
        BelsatroSettings.preferences().storeString(NUMBER_KEY, null);
    }

    @After
    public void tearDown() throws Exception {
        AppTest.finishBackgroundWork();
    }

    @Test
    public void loginPageAsksTheNumberInjectsTheScriptAndAsksAgainAfterAFailedLogin() throws Exception {
        BelsatroScreenActivity activity = AppTest.open("belsatro://studio/helsinkicup");
        HelsinkiCupWebFragment web = AppTest.content(activity);
        WebView webView = web.getWebView();
        ShadowWebView shadow = shadowOf(webView);
        String startUrl = BelsatroSettings.getString(R.string.hesa_cup_web_app_url);
        assertEquals(startUrl, shadow.getLastLoadedUrl());
        // A mid-load progress value (40) must show the web progress view.
        webView.getWebChromeClient().onProgressChanged(webView, 40);
        assertEquals(View.VISIBLE, activity.findViewById(com.belsatro.sdk.R.id.belsatro_web_progress).getVisibility());

        // The finished start page, with no stored number, puts the number dialog into the layout.
        shadow.getWebViewClient().onPageFinished(webView, startUrl);
        TextView input = activity.findViewById(R.id.phone_number_layout_input);
        assertNotNull(input);

        // A five-digit entry is refused: the dialog stays and no script reaches the WebView.
        input.setText("12345");
        activity.findViewById(R.id.phone_number_layout_ok_button).performClick();
        assertNotNull(activity.findViewById(R.id.phone_number_layout_input));
        assertNull(shadow.getLastEvaluatedJavascript());

        // The nine digits are accepted and stored with the prefix: "+358" + "401234567" gives
        // "+358401234567".
        input.setText("401234567");
        activity.findViewById(R.id.phone_number_layout_ok_button).performClick();
        assertNull(activity.findViewById(R.id.phone_number_layout_input));
        assertEquals("+358401234567", BelsatroSettings.preferences().loadString(NUMBER_KEY, null));
        // The injected script sets phonenumber and an HMAC over "phonenumber=<number>", then calls
        // selectEvent, so the app's signature must equal the one computed by hmac below.
        String script = "var phonenumber = '+358401234567';var hmac = '" + hmac("phonenumber=+358401234567") + "';selectEvent();";
        assertEquals(script, shadow.getLastEvaluatedJavascript());

        // A login failure reported on the console asks again.
        webView.getWebChromeClient().onConsoleMessage(new ConsoleMessage("Kirjautuminen epäonnistui!", "", 1, ConsoleMessage.MessageLevel.LOG));
        // A console message with the login-failure text brings the dialog back.
        assertNotNull(activity.findViewById(R.id.phone_number_layout_input));

        // A new view of the screen, the old one's dialog unanswered, asks again.
        web.getParentFragmentManager().beginTransaction().detach(web).commitNow();
        web.getParentFragmentManager().beginTransaction().attach(web).commitNow();
        web.getWebView().getWebChromeClient().onConsoleMessage(new ConsoleMessage("Kirjautuminen epäonnistui!", "", 1, ConsoleMessage.MessageLevel.LOG));
        assertNotNull(web.getView().findViewById(R.id.phone_number_layout_input));
    }

    @Test
    public void storedNumberSkipsTheDialogAndLogoutClearsIt() throws Exception {
        // With a number already stored, the finished start page injects the script at once and
        // shows no dialog.
        BelsatroSettings.preferences().storeString(NUMBER_KEY, "+3585012345");
        // The hesacup path opens the same HelsinkiCupWebFragment as helsinkicup, as the cast on
        // the next line requires.
        BelsatroScreenActivity activity = AppTest.open("belsatro://studio/hesacup");
        WebView webView = ((HelsinkiCupWebFragment) AppTest.content(activity)).getWebView();
        ShadowWebView shadow = shadowOf(webView);
        String startUrl = BelsatroSettings.getString(R.string.hesa_cup_web_app_url);

        shadow.getWebViewClient().onPageFinished(webView, startUrl);
        assertNull(activity.findViewById(R.id.phone_number_layout_input));
        assertTrue(shadow.getLastEvaluatedJavascript().startsWith("var phonenumber = '+3585012345';"));

        // A finished page whose URL starts with the logout URL, here followed by a query, clears
        // the stored number and loads the start URL again.
        shadow.getWebViewClient().onPageFinished(webView, BelsatroSettings.getString(R.string.hesa_cup_web_app_logout_url) + "?bye=1");
        assertNull(BelsatroSettings.preferences().loadString(NUMBER_KEY, null));
        assertEquals(startUrl, shadow.getLastLoadedUrl());
    }

    @Test
    public void articleShowsTheArticleOfTheKey() throws Exception {
        BelsatroScreenActivity activity = AppTest.open("belsatro://article/cup-info");
        BelsatroArticleFragment article = AppTest.content(activity);

        // The article arrives asynchronously from GET articles/cup-info, so waitFor polls until
        // the view becomes visible.
        assertTrue(AppTest.waitFor(() -> article.articleView.getVisibility() == View.VISIBLE));
        assertEquals("Helsinki Cup summer offer", article.articleView.titleText.getText().toString());
    }

    @Test
    public void imageShowsTheServersImageOfTheKey() throws Exception {
        BelsatroScreenActivity activity = AppTest.open("belsatro://image/cup-logo");
        ImageView imageView = ((ImageFragment) AppTest.content(activity)).imageView;

        assertTrue(AppTest.waitFor(() -> imageView.getDrawable() instanceof BitmapDrawable));
        // The width 8 is that of the image file the backend returns for GET images/cup-logo.
        assertEquals(8, ((BitmapDrawable) imageView.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void videoPlaysTheServersVideoOfTheKey() throws Exception {
        BelsatroScreenActivity activity = AppTest.open("belsatro://video/clip");
        VideoView player = ((VideoFragment) AppTest.content(activity)).videoView.videoView;

        // The video is streamed from the API URL plus "videos/clip", the path ContentRoutes
        // serves. The START state shows that playback was begun.
        assertEquals(BelsatroSettings.getString(R.string.belsatro_api_url) + "videos/clip", shadowOf(player).getVideoURIString());
        assertEquals(ShadowVideoView.START, shadowOf(player).getCurrentVideoState());
    }

    @Test
    public void uploadImagePicksThenUploadsToTheContestOnDone() throws Exception {
        // Upload needs a signed-in user, and sign-up completes in the background, hence the wait.
        BelsatroSettings.user().signUp("Tess Tester", "tess@example.com", null);
        assertTrue(AppTest.waitFor(() -> BelsatroSettings.user().isLoggedIn()));
        BelsatroScreenActivity activity = AppTest.open("belsatro://upload_image/photo?contest_key=cup-photo");
        // Opening upload_image first starts the select_image screen with request code 5002.
        // onImagePicked with the same code hands it the temporary photo.
        Intent select = shadowOf(activity).getNextStartedActivity();
        assertEquals("belsatro://select_image/5002", select.getStringExtra("intent_internal_url"));
        File photo = File.createTempFile("photo", ".jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        BelsatroSettings.image().onImagePicked(5002, photo.getPath());

        // Done uploads the photo and finishes the activity. The entry then appears in
        // participants/cup-photo.json of the server's working copy with an "owner" field.
        activity.findViewById(com.belsatro.sdk.R.id.belsatro_screen_done_button).performClick();
        assertTrue(AppTest.waitFor(activity::isFinishing));
        assertTrue(Files.readString(new File(BackendServer.workDir(), "participants/cup-photo.json").toPath()).contains("\"owner\""));
    }

    /**
     * Computes HMAC-SHA256 of the UTF-8 message with the key below and encodes it in URL-safe
     * Base64 with padding, the form expected in the injected script.
     */
    private static String hmac(String message) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec("HMAC_KEY_PLACEHOLDER".getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return Base64.getUrlEncoder().encodeToString(mac.doFinal(message.getBytes(StandardCharsets.UTF_8)));
    }
}
