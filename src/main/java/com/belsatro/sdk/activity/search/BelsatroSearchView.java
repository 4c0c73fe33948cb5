/*
 * Builds its two child views in code from every constructor, so no layout file is read for them.
 * All reports go through notifySearch, which reads the field's text at call time and does nothing
 * until a listener is set. setSearchTerm and setSearchHints only change the EditText.
 */
package com.belsatro.sdk.activity.search;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.belsatro.sdk.db.realm.model.convention.BelsatroSearchHelp;
import com.belsatro.sdk.util.BelsatroResultListener;
import com.belsatro.sdk.util.engine.BelsatroUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A search field with an optional search button. Every change of the text, the keyboard's search
 * action and the button report the current term to the search listener.
 */
public class BelsatroSearchView extends LinearLayout implements TextWatcher {

    public EditText searchInput;
    public ImageButton searchButton;
    /**
     * Null until setOnSearchListener is called, and notifySearch skips the report while it is
     * null, so text typed earlier is never delivered later.
     */
    public BelsatroResultListener<String> searchListener;

    public BelsatroSearchView(Context context) {
        super(context);
        init(context);
    }

    public BelsatroSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BelsatroSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Final, so each constructor runs exactly this setup and never a subclass override.
     */
    public final void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        // 16 dp turned into pixels: at density 2.0 this gives 32 px, and at 1.5 it gives 24 px.
        // Only the left side is padded.
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        searchInput = new EditText(context);
        searchInput.setBackground(null);
        searchInput.setPadding(padding, 0, 0, 0);
        searchInput.setSingleLine(true);
        searchInput.setInputType(InputType.TYPE_CLASS_TEXT);
        searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchInput.addTextChangedListener(this);
        // Only the search action is consumed. Returning false for any other action leaves it to
        // the default handling. The keyboard is hidden before the report.
        searchInput.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId != EditorInfo.IME_ACTION_SEARCH) return false;
            BelsatroUtil.text().toggleKeyboard(searchInput, false);
            notifySearch();
            return true;
        });
        // Width 0 with weight 1 lets the field take all the width the button leaves.
        addView(searchInput, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        searchButton = new ImageButton(context);
        searchButton.setImageResource(android.R.drawable.ic_menu_search);
        searchButton.setBackgroundColor(Color.TRANSPARENT);
        searchButton.setOnClickListener(v -> notifySearch());
        addView(searchButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnSearchListener(BelsatroResultListener<String> searchListener) {
        this.searchListener = searchListener;
    }

    /**
     * Replaces the text; null clears it. The change is reported to the listener.
     */
    public void setSearchTerm(String term) {
        // Mapping null to an empty string means the listener gets "" rather than null.
        searchInput.setText(term == null ? "" : term);
    }

    /**
     * Passes straight to EditText.setSelection, so an index beyond the current text length throws.
     */
    public void setSelection(int index) {
        searchInput.setSelection(index);
    }

    public void setShowSearchButton(boolean show) {
        // GONE also frees the button's width, so the weighted field spreads over the whole row.
        searchButton.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * Shows the suggested terms as the field's hint.
     */
    public void setSearchHints(List<BelsatroSearchHelp> searchHelps) {
        // A null list gives an empty hint. For example, the terms "shoes" and "bags" become the
        // hint "shoes, bags".
        List<String> terms = new ArrayList<>();
        if (searchHelps != null) {
            for (BelsatroSearchHelp help : searchHelps) {
                terms.add(help.getTerm());
            }
        }
        searchInput.setHint(String.join(", ", terms));
    }

    /**
     * Sends the whole current text, not the changed part, so an empty field reports an empty
     * string.
     */
    public final void notifySearch() {
        if (searchListener != null) {
            searchListener.onResult(searchInput.getText().toString());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Runs once per edit, including edits made by setSearchTerm, so typing three letters gives
     * three reports.
     */
    @Override
    public void afterTextChanged(Editable s) {
        notifySearch();
    }
}
