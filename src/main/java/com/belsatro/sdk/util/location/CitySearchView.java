/*
 * Every edit of the field reaches searchCities, which runs the server query on a background thread
 * and shows the answer on the UI thread. The answer is shown only if its term is still the latest,
 * which is kept in term. Tapping a row stores the pick in selectedCity and writes its name into
 * the field. That write triggers searchCities again and must be ignored, so the two paths share
 * selectedCity and term.
 */
package com.belsatro.sdk.util.location;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsatro.sdk.R;
import com.belsatro.sdk.db.realm.model.location.BelsatroCityLocationData;
import com.belsatro.sdk.service.BelsatroWorkService;
import com.belsatro.sdk.service.web.request.FetchList;
import com.belsatro.sdk.util.BelsatroResultListener;
import com.belsatro.sdk.util.CTextUtils;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

/**
 * A city field: typing searches the server's cities and lists them below; picking one reports it
 * to the select-city listener and keeps it as the selected city. Typing again drops the selection
 * (reported as null).
 */
public class CitySearchView extends LinearLayout implements TextWatcher {

    public EditText searchInput;
    public LinearLayout resultRows;
    public BelsatroResultListener<BelsatroCityLocationData> selectCityListener;
    /**
     * Set only through select; while it is non-null, field text equal to its name starts no
     * search.
     */
    public BelsatroCityLocationData selectedCity;
    /**
     * The term last searched; an answer for an older term is dropped.
     */
    public String term;

    public CitySearchView(Context context) {
        super(context);
        init(context);
    }

    public CitySearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CitySearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Builds the field and the result list in code; the view itself is the field's text watcher.
     */
    public final void init(Context context) {
        setOrientation(VERTICAL);
        searchInput = new EditText(context);
        searchInput.setSingleLine(true);
        searchInput.setHint(R.string.belsatro_select_city_hint);
        searchInput.addTextChangedListener(this);
        addView(searchInput, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        resultRows = new LinearLayout(context);
        resultRows.setOrientation(VERTICAL);
        addView(resultRows, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setSelectCityListener(BelsatroResultListener<BelsatroCityLocationData> selectCityListener) {
        this.selectCityListener = selectCityListener;
    }

    public BelsatroCityLocationData getSelectedCity() {
        return selectedCity;
    }

    public final void searchCities(String text) {
        String searched = text.trim();
        // The text a pick has just set is no new search.
        if (selectedCity != null && searched.equals(selectedCity.getName())) {
            return;
        }
        // Any other text drops the pick first, so the listener gets null before the new search;
        // with "Paris" picked, typing "Pari" reports null and then searches "Pari".
        if (selectedCity != null) {
            select(null);
        }
        term = searched;
        // Empty text also sets term to "", so a pending answer for an older term is dropped and no
        // request is sent.
        if (CTextUtils.isEmpty(searched)) {
            showCities(Collections.emptyList());
            return;
        }
        // A failed request yields an empty list, which clears the rows like a search with no hits.
        BelsatroWorkService.getInstance().postWork(() -> {
            FetchList<BelsatroCityLocationData> request = new FetchList<>(BelsatroCityLocationData.class,
                    "cities?search=" + URLEncoder.encode(searched, StandardCharsets.UTF_8));
            List<BelsatroCityLocationData> cities = request.execute() ? request.getData() : Collections.emptyList();
            BelsatroWorkService.runOnUiThread(() -> {
                // After "Ber" then "Berl", an answer for "Ber" that arrives late fails this check
                // and is not shown.
                if (searched.equals(term)) {
                    showCities(cities);
                }
            });
        });
    }

    /**
     * One tappable row per city.
     */
    public final void showCities(List<BelsatroCityLocationData> cities) {
        resultRows.removeAllViews();
        // 12 dp of padding, turned into pixels for this screen.
        int padding = Math.round(12 * getResources().getDisplayMetrics().density);
        for (BelsatroCityLocationData city : cities) {
            TextView row = new TextView(getContext());
            row.setText(city.getName());
            row.setTextSize(18);
            row.setPadding(padding, padding, padding, padding);
            // select runs before setText, so the text watcher finds the picked name and returns
            // early; in the reverse order the written name would start a new search.
            row.setOnClickListener(v -> {
                select(city);
                searchInput.setText(city.getName());
                searchInput.setSelection(searchInput.length());
            });
            resultRows.addView(row);
        }
    }

    public final void select(BelsatroCityLocationData city) {
        selectedCity = city;
        // Clearing with null keeps the rows, while a pick empties them.
        if (city != null) {
            resultRows.removeAllViews();
        }
        // The listener is optional and hears both picks and clears.
        if (selectCityListener != null) {
            selectCityListener.onResult(city);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Also runs for the setText of a tap.
        searchCities(s.toString());
    }
}
