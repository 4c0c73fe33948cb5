package com.belsatro.sdk.activity.content;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import com.belsatro.sdk.R;

/**
 * Screen of the "web" type: a web view showing the "intent_url" argument, with a loading bar.
 */
public class BelsatroWebFragment extends BelsatroContentFragment {

    private WebView webView;
    private ProgressBar progressBar;

    @Override
    public int getLayout() {
        return R.layout.belsatro_web_fragment;
    }

    @Override
    public void onLayoutCreated(View layout, Bundle savedInstanceState) {
        progressBar = layout.findViewById(R.id.belsatro_web_progress);
        webView = new WebView(layout.getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Links open inside the web view.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                updateProgress(newProgress);
            }
        });
        ((FrameLayout) layout.findViewById(R.id.belsatro_web_container)).addView(webView, 0,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Loads the URL unless it is the one already shown.
     */
    @Override
    public void updateContent(@NonNull BelsatroScreenActivity activity, Bundle arguments) {
        String url = arguments != null ? arguments.getString("intent_url") : null;
        if (!TextUtils.isEmpty(url) && !url.equals(webView.getUrl())) {
            webView.loadUrl(url);
        }
    }

    /**
     * Null before the layout is created.
     */
    public WebView getWebView() {
        return webView;
    }

    /**
     * Shows the loading bar at the progress (0-100) and hides it at 100.
     */
    public void updateProgress(int progress) {
        if (progressBar != null) {
            progressBar.setProgress(progress);
            progressBar.setVisibility(progress < 100 ? View.VISIBLE : View.GONE);
        }
    }
}
