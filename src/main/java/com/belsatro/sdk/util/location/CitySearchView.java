package com.belsatro.sdk.util.location;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.belsatro.sdk.db.realm.model.location.BelsatroCityLocationData;
import com.belsatro.sdk.util.BelsatroResultListener;

/**
 * A city field: typing searches the cities, picking one reports it to the select-city listener
 * and keeps it as the selected city.
 */
public class CitySearchView extends FrameLayout implements TextWatcher {

    public EditText searchInput;
    public BelsatroResultListener<BelsatroCityLocationData> selectCityListener;
    public BelsatroCityLocationData selectedCity;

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

    public final void init(Context context) {
        searchInput = new EditText(context);
        searchInput.setSingleLine(true);
        searchInput.addTextChangedListener(this);
        addView(searchInput, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setSelectCityListener(BelsatroResultListener<BelsatroCityLocationData> selectCityListener) {
        this.selectCityListener = selectCityListener;
    }

    public BelsatroCityLocationData getSelectedCity() {
        return selectedCity;
    }

    public final void searchCities(String term) {
        throw new UnsupportedOperationException("J8 city search");
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        searchCities(s.toString());
    }
}
