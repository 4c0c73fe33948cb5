/*
 * Web fragment that signs a user into a hosted web app by phone number. Its clients watch page
 * loads. When the web app's root URL finishes loading, the fragment injects a login script
 * carrying the stored number and its HMAC-SHA256 signature. If no number is stored, it shows a
 * phone-number form laid over the view instead. Console errors from the root page also reopen the
 * form. The number lives in the SDK preferences under one key; it is cleared when the logout URL
 * loads, and the root URL is then reloaded.
 */
package com.belsatro.app.fragment.web;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.belsatro.sdk.activity.content.BelsatroWebFragment;
import com.belsatro.sdk.service.log.QLog;
import com.belsatro.sdk.service.settings.BelsatroSettings;
import com.belsatro.sdk.util.engine.BelsatroUtil;
import com.belsatro.studio.R;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Objects;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HelsinkiCupWebFragment extends BelsatroWebFragment {

    private final static String TAG = "HelsinkiCupWebFragment";

    /**
     * Preference key for the stored number. A null or empty value means no number, which makes
     * launchWebAppFlow show the form.
     */
    private final static String SHARED_PREFERENCE_PHONE_NUMBER = "hesa_cup_phone_number";
    private final static String HMAC_KEY = "HMAC_KEY_PLACEHOLDER";
    private final static String HMAC_FORMULA = "phonenumber=%s";
    /**
     * Template with two %s slots, the escaped number and its signature, followed by a call to the
     * page's selectEvent.
     */
    private final static String LOGIN_SCRIPT = "var phonenumber = '%s';var hmac = '%s';selectEvent();";

    /**
     * Exact console texts matched in onConsoleMessage; any other text, even a near match, does not
     * reopen the form.
     */
    private final static String WEB_APP_ERROR_PHONENUMBER_NOT_DEFINED = "Uncaught ReferenceError: phonenumber is not defined";
    private final static String WEB_APP_ERROR_LOGIN_FAILED = "Kirjautuminen epäonnistui!";

    /**
     * Form currently added to the fragment's root view, or null when it has never been shown or
     * was submitted.
     */
    private View phoneNumberLayout;

    private final WebViewClient hesaCupWebViewClient = new WebViewClient() {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (getWebView() == null) {
                return;
            }
            // Clearing history on the root and account pages keeps back navigation from returning
            // to pages loaded before them.
            if (isHesaCupLoginUrl(url)) {
                getWebView().clearHistory();
                launchWebAppFlow();
            }

            if (isHesaCupAccountUrl(url)) {
                getWebView().clearHistory();
            }

            // Logout wipes the stored number and reloads the root page; when that load finishes,
            // the login branch above finds no number and opens the form.
            if (isHesaCupLogOutUrl(url)) {
                BelsatroSettings.preferences().storeString(SHARED_PREFERENCE_PHONE_NUMBER, null);
                getWebView().loadUrl(BelsatroSettings.getString(R.string.hesa_cup_web_app_url));
            }
        }
    };

    private final WebChromeClient hesaCupWebChromeClient = new WebChromeClient() {
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            String message = consoleMessage.message();
            WebView webView = getWebView();
            // Only errors logged while the root page is shown open the form.
            if (webView != null && isHesaCupLoginUrl(webView.getUrl())) {
                if (WEB_APP_ERROR_PHONENUMBER_NOT_DEFINED.equals(message)
                        || WEB_APP_ERROR_LOGIN_FAILED.equals(message)) {
                    openPhoneNumberDialog();
                }
            }
            // Returning true marks every console message as handled by this client, whatever its
            // text.
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            d("progress: %d", newProgress);
            updateProgress(newProgress);
        }
    };

    /**
     * Signs message with key using HMAC-SHA256 and returns URL-safe Base64 on one line, so '+' and
     * '/' become '-' and '_'. Any exception gives null.
     */
    private static String generateHashWithHmac256(String message, String key) {
        try {
            final String hashingAlgorithm = "HmacSHA256";
            byte[] bytes = hmac(hashingAlgorithm, key.getBytes(), message.getBytes());
            return Base64.encodeToString(bytes, Base64.NO_WRAP | Base64.URL_SAFE);
        } catch (Exception e) {
            QLog.e(TAG, "");
            return null;
        }
    }

    /**
     * A new Mac is created on each call, so no instance is shared between calls.
     */
    private static byte[] hmac(String algorithm, byte[] key, byte[] message) throws NoSuchAlgorithmException, InvalidKeyException {
        Mac mac = Mac.getInstance(algorithm);
        mac.init(new SecretKeySpec(key, algorithm));
        return mac.doFinal(message);
    }

    private String hmac(String stringToHmac) {
        return generateHashWithHmac256(stringToHmac, HMAC_KEY);
    }

    private boolean isHesaCupAccountUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        Uri accountUri = Uri.parse(BelsatroSettings.getString(R.string.hesa_cup_web_app_account_url));
        // The host must match and the path segments must equal the account URL's in full; query
        // and fragment are ignored.
        return Objects.equals(uri.getHost(), accountUri.getHost()) && (uri.getPathSegments() != null && uri.getPathSegments().equals(accountUri.getPathSegments()));
    }

    private boolean isHesaCupLogOutUrl(String url) {
        Uri uri = Uri.parse(url);
        Uri logoutUri = Uri.parse(BelsatroSettings.getString(R.string.hesa_cup_web_app_logout_url));
        // Compares the host and the whole path string, so paths that differ only by a trailing
        // slash do not match.
        return Objects.equals(uri.getHost(), logoutUri.getHost()) && Objects.equals(uri.getPath(), logoutUri.getPath());
    }

    private boolean isHesaCupLoginUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String host = Uri.parse(BelsatroSettings.getString(R.string.hesa_cup_web_app_url)).getHost();
        // The root page means the web-app URL's host with no path segments; a URL with any path
        // does not count.
        return Objects.equals(uri.getHost(), host) && (uri.getPathSegments() == null || uri.getPathSegments().isEmpty());
    }

    private static String escapeJsString(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (char c : value.toCharArray()) {
            if (c == '\\' || c == '\'' || c == '"') {
                sb.append('\\').append(c);
            } else if (c < 0x20 || c == '<' || c == '>' || c == 0x2028 || c == 0x2029) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private void launchWebApp(String phoneNumber) {
        WebView webView = getWebView();
        if (webView != null) {
            // The signature covers "phonenumber=" followed by the raw number, while the script
            // receives the escaped form.
            BelsatroUtil.web().evaluateJavascript(webView, LOGIN_SCRIPT, escapeJsString(phoneNumber), hmac(String.format(HMAC_FORMULA, phoneNumber)));
        }
    }

    private void launchWebAppFlow() {
        // A stored number is used directly; an empty or missing one opens the form instead.
        String phoneNumber = BelsatroSettings.preferences().loadString(SHARED_PREFERENCE_PHONE_NUMBER, null);
        if (TextUtils.isEmpty(phoneNumber)) {
            openPhoneNumberDialog();
        } else {
            launchWebApp(phoneNumber);
        }
    }

    private void openPhoneNumberDialog() {
        final View view = getView();
        // A layout in the current view means the dialog is already shown, so repeated console
        // errors do not stack copies; one left in a destroyed view is replaced.
        if ((phoneNumberLayout == null || phoneNumberLayout.getParent() != view) && view instanceof ViewGroup) {
            // Inflated without a parent, then added to the root view at match-parent size and
            // brought to front so it covers the web view.
            phoneNumberLayout = LayoutInflater.from(getContext()).inflate(R.layout.phone_number_layout, null, false);
            Button button = phoneNumberLayout.findViewById(R.id.phone_number_layout_ok_button);
            button.setOnClickListener(clickedView -> {
                TextView prefixTextView = phoneNumberLayout.findViewById(R.id.phone_number_layout_input_prefix);
                TextView inputTextView = phoneNumberLayout.findViewById(R.id.phone_number_layout_input);
                // Accepts 6 to 11 typed characters, with the prefix text prepended as shown. Any
                // other length leaves the form open without a message.
                if (inputTextView.getText().length() >= 6 && inputTextView.getText().length() <= 11) {
                    String phoneNumber = prefixTextView.getText().toString() + inputTextView.getText().toString();
                    ((ViewGroup)view).removeView(phoneNumberLayout);
                    // Clearing the field lets a later console error show a fresh form.
                    phoneNumberLayout = null;
                    BelsatroSettings.preferences().storeString(SHARED_PREFERENCE_PHONE_NUMBER, phoneNumber);
                    launchWebApp(phoneNumber);
                }
            });
            ((ViewGroup)view).addView(phoneNumberLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            phoneNumberLayout.bringToFront();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The handlers above only receive page events once these clients are installed on the web
        // view.
        getWebView().setWebViewClient(hesaCupWebViewClient);
        getWebView().setWebChromeClient(hesaCupWebChromeClient);

        // Handles a web view already on the root page when the view is created, without waiting
        // for the next page load.
        if (isHesaCupLoginUrl(getWebView().getUrl())) {
            launchWebAppFlow();
        }
    }
}
