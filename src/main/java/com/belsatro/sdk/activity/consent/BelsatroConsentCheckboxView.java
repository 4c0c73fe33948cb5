/*
 * A row view for one consent: a title, a description that can be expanded and collapsed with an
 * arrow, and a checkbox. setConsent fills the texts, checks the box from the consent's default,
 * applies the style, and then starts an async Realm read of the saved answer for the consent key,
 * which overrides the default when it arrives. A click on the row either toggles the checkbox or
 * expands and collapses the description, depending on whether the arrow is shown. setUiLocation
 * must come before setConsent, because setStyle reads uiLocation only while setConsent runs.
 */
package com.belsatro.sdk.activity.consent;

import android.animation.LayoutTransition;
import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belsatro.sdk.R;
import com.belsatro.sdk.BelsatroRealmQueryUtil;
import com.belsatro.sdk.db.realm.BelsatroRealmHelper;
import com.belsatro.sdk.db.realm.model.article.BelsatroStyle;
import com.belsatro.sdk.db.realm.model.consent.BelsatroConsentInterface;
import com.belsatro.sdk.db.realm.model.consent.BelsatroUserConsentData;
import com.belsatro.sdk.util.CTextUtils;
import com.belsatro.sdk.util.engine.BelsatroUtil;

public class BelsatroConsentCheckboxView extends RelativeLayout {
    public static final String UI_LOCATION_PROFILE = "profile";
    public static final String UI_LOCATION_SIGN_UP = "signup";

    private TextView titleText;
    private ImageView arrowImage;
    private TextView descriptionText;
    private CheckBox checkBox;

    private BelsatroConsentInterface consentData;
    private String uiLocation;

    public BelsatroConsentCheckboxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }

    public BelsatroConsentCheckboxView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init(context);
    }

    public BelsatroConsentCheckboxView(Context context) {
        super(context);
        this.init(context);
    }

    private void init(Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        layoutInflater.inflate(R.layout.belsatro_consent_checkbox_layout, this, true);

        this.setClipChildren(false);
        this.setClipToPadding(false);

        this.titleText = this.findViewById(R.id.belsatro_consent_checkbox_title_text);
        this.setBackgroundResource(R.drawable.transparent_button_black);

        // Animates the description appearing and disappearing when a click changes its visibility.
        LayoutTransition layoutTransition = new LayoutTransition();
        this.setLayoutTransition(layoutTransition);

        this.setFocusable(true);
        this.setClickable(true);
        this.setOnClickListener(this::onBackgroundClick);

        this.arrowImage = this.findViewById(R.id.belsatro_consent_checkbox_arrow_image);
        this.descriptionText = this.findViewById(R.id.belsatro_consent_checkbox_description_text);
        this.checkBox = this.findViewById(R.id.belsatro_consent_checkbox_checkbox);
    }

    private void onBackgroundClick(View v) {
        // A hidden arrow means there is no description, or the style fixed or hid it, so the click
        // answers the consent. A shown arrow means the click only expands or collapses: a visible
        // description becomes GONE with the arrow at 0°, and a gone one becomes VISIBLE with the
        // arrow at 180°.
        if(this.arrowImage.getVisibility() != View.VISIBLE) {
            this.checkBox.setChecked(!this.checkBox.isChecked());
        } else {
            boolean collapse = this.descriptionText.getVisibility() == View.VISIBLE;
            this.descriptionText.setVisibility(collapse ? View.GONE : View.VISIBLE);
            this.arrowImage.setRotation(collapse ? 0f : 180f);
        }
    }

    private void setStyle(@Nullable BelsatroStyle style) {
        // A null style keeps the arrow and description state that setConsent just set.
        if(style == null) {
            return;
        }

        String colorStr = style.getPrimaryColor();
        if(!CTextUtils.isEmpty(colorStr)) {
            int color = BelsatroUtil.color().hexToColor(colorStr);
            this.checkBox.setButtonTintList(ColorStateList.valueOf(color));
        }

        String modifier = style.getModifier();
        if(CTextUtils.isEmpty(modifier)) {
            return;
        }

        // The modifier is matched by substring, so "fixed" anywhere in it pins the description
        // open and removes the arrow.
        if(modifier.contains("fixed")) {
            this.arrowImage.setVisibility(View.GONE);
            this.descriptionText.setVisibility(View.VISIBLE);
        }

        // This runs after the fixed rule, so it wins: a modifier of "fixed signup" with uiLocation
        // "profile" ends with both the description and the arrow hidden. With an empty modifier
        // the location is never checked.
        if(this.uiLocation != null) {
            if(!modifier.contains(this.uiLocation)) {
                this.descriptionText.setVisibility(View.GONE);
                this.arrowImage.setVisibility(View.GONE);
            }
        }
    }

    private void updateFromSavedConsent(@NonNull String consentKey) {
        // Records the checkbox state before the read starts, so a toggle made while the read runs
        // can be detected in the callback.
        boolean shown = this.checkBox.isChecked();
        BelsatroRealmHelper.read((realm) -> {
            BelsatroUserConsentData savedConsentData = BelsatroRealmQueryUtil.findFirst(realm, BelsatroUserConsentData.class, "consentKey", consentKey);
            // Yields null when no answer is saved, which leaves the default selection in place.
            return savedConsentData == null ? null : savedConsentData.isConsent();
        }).onResult((consent) -> {
            // A read for a key that setConsent has since replaced, or one the user has answered
            // meanwhile, is dropped.
            if(consent == null || this.consentData == null || !consentKey.equals(this.consentData.getKey()) || this.checkBox.isChecked() != shown) {
                return;
            }

            this.checkBox.setChecked(consent);
        }).runTransactionAsync();
    }

    public BelsatroConsentInterface getConsentData() { return this.consentData; }

    public boolean isChecked() { return this.checkBox.isChecked(); }

    public void setConsent(@Nullable BelsatroConsentInterface consentData) {
        this.consentData = consentData;

        // Clears the texts and unchecks the box, but leaves the arrow, the description visibility
        // and the tint as they were.
        if(consentData == null) {
            this.titleText.setText(null);
            this.descriptionText.setText(null);
            this.checkBox.setChecked(false);
            return;
        }

        BelsatroUtil.text(this.titleText).html(consentData.getTitle());
        String description = consentData.getDescription();
        BelsatroUtil.text(this.descriptionText).html(description);
        // The description's own visibility is not reset here, so it keeps its state from an
        // earlier consent unless the style changes it.
        this.arrowImage.setVisibility(CTextUtils.isEmpty(description) ? View.GONE : View.VISIBLE);
        this.checkBox.setChecked(consentData.isDefaultSelected());
        setStyle(consentData.getStyle());
        this.updateFromSavedConsent(consentData.getKey());
    }

    /**
     * Takes effect only on the next setConsent call.
     */
    public void setUiLocation(String uiLocation) {
        this.uiLocation = uiLocation;
    }

}
