/*
 * Builds a vertical title-and-body panel in code and fills it from article data, either a given
 * object or one fetched by key. Both update paths record the key in articleKey and end in show().
 * show() sets the texts, toggles visibility and notifies onDataChangeListener. A fetched result
 * reaches show() only while its key is still the latest one asked for.
 */
package com.belsatro.sdk.util.view.article;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsatro.sdk.BelsatroSDK;
import com.belsatro.sdk.db.realm.model.article.BelsatroArticleData;
import com.belsatro.sdk.util.BelsatroResultListener;
import com.belsatro.sdk.util.CTextUtils;
import com.belsatro.sdk.util.engine.BelsatroUtil;

/**
 * Shows one article: its title and its HTML text. update(String) loads the article by key,
 * update(BelsatroArticleData) shows the given one; null hides the view.
 */
public class BelsatroArticleView extends LinearLayout {

    public TextView titleText;
    public TextView bodyText;
    public BelsatroArticleData article;
    /**
     * The key last asked for; a load that finishes after another update is dropped.
     */
    public String articleKey;
    public boolean thumbnails = true;
    public BelsatroResultListener<BelsatroArticleData> onDataChangeListener;

    public BelsatroArticleView(Context context) {
        super(context);
        init(context);
    }

    public BelsatroArticleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BelsatroArticleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Runs from each constructor and leaves the view GONE, so nothing shows until show() gets a
     * non-null article.
     */
    public final void init(Context context) {
        setOrientation(VERTICAL);
        // 16dp rounded to pixels, used as the panel padding. For example, density 2.625 gives
        // 42px, and the body's top margin, half of it, is 21px.
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);

        titleText = new TextView(context);
        titleText.setTextColor(Color.BLACK);
        titleText.setTextSize(20);
        titleText.setTypeface(Typeface.DEFAULT_BOLD);
        addView(titleText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        bodyText = new TextView(context);
        bodyText.setTextColor(Color.DKGRAY);
        bodyText.setTextSize(16);
        LayoutParams bodyParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        bodyParams.topMargin = padding / 2;
        addView(bodyText, bodyParams);

        setVisibility(GONE);
    }

    /**
     * Loads the article with this key from the server and shows it. An empty key clears the view.
     */
    public void update(String articleKey) {
        this.articleKey = articleKey;
        if (CTextUtils.isEmpty(articleKey)) {
            show(null);
            return;
        }
        BelsatroSDK.getArticle(articleKey).onData(data -> {
            // Compares the captured key with the current field, so a result from an older request
            // is dropped. If loads for "a" and then "b" finish in reverse order, the late result
            // for "a" no longer matches articleKey "b" and is ignored.
            if (CTextUtils.isSame(articleKey, this.articleKey)) {
                show(data);
            }
        }).load();
    }

    public void update(BelsatroArticleData article) {
        // Overwriting the key here also makes any fetch still running from update(String) fail the
        // key check when it finishes.
        this.articleKey = article == null ? null : article.getKey();
        show(article);
    }

    public final void show(BelsatroArticleData article) {
        this.article = article;
        // Both texts are cleared before hiding, so a reused view keeps no old article. The
        // listener below still receives null.
        if (article == null) {
            titleText.setText(null);
            bodyText.setText(null);
            setVisibility(GONE);
        } else {
            // Each text view hides itself when its part is empty, while the panel itself stays
            // visible.
            BelsatroUtil.text(titleText).html(article.getTitle()).setVisibility(CTextUtils.isEmpty(article.getTitle()) ? GONE : VISIBLE);
            BelsatroUtil.text(bodyText).html(article.getText()).setVisibility(CTextUtils.isEmpty(article.getText()) ? GONE : VISIBLE);
            setVisibility(VISIBLE);
        }
        // Fires on every show, including null and repeats of the same article.
        if (onDataChangeListener != null) {
            onDataChangeListener.onResult(article);
        }
    }

    /**
     * Whether the article's thumbnail images are shown; this view shows title and text only.
     */
    public void setThumbnails(boolean thumbnails) {
        this.thumbnails = thumbnails;
    }

    public void setRecyclerNestedScrollingEnabled(boolean enabled) {
        setNestedScrollingEnabled(enabled);
    }

    public void setOnDataChangeListener(BelsatroResultListener<BelsatroArticleData> onDataChangeListener) {
        this.onDataChangeListener = onDataChangeListener;
    }
}
