/*
 * Shows one stored article: the article view is looked up once the layout exists, and each content
 * update hands it the key to display.
 */
package com.belsatro.sdk.activity.content.article;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belsatro.sdk.R;
import com.belsatro.sdk.activity.content.BelsatroContentFragment;
import com.belsatro.sdk.activity.content.BelsatroScreenActivity;
import com.belsatro.sdk.util.view.article.BelsatroArticleView;

/**
 * The "article" content type: the article whose key is the "intent_belsatro_key" argument.
 */
public class BelsatroArticleFragment extends BelsatroContentFragment {

    public BelsatroArticleView articleView;

    @Override
    public final int getLayout() {
        return R.layout.belsatro_article_fragment;
    }

    @Override
    public final void onLayoutCreated(@NonNull View layout, @Nullable Bundle savedInstanceState) {
        articleView = findViewById(R.id.belsatro_article_fragment_article_view);
    }

    @Override
    public final void updateContent(@NonNull BelsatroScreenActivity activity, @Nullable Bundle arguments) {
        // Reads the fragment's own getArguments() rather than the arguments parameter; with no
        // arguments the view is updated with a null key.
        Bundle args = getArguments();
        articleView.update(args == null ? null : args.getString("intent_belsatro_key"));
    }
}
