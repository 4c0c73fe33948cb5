/*
 * A clickable frame layout that shows the signed-in user's circle-cropped avatar and full name, or
 * a grey placeholder and sign-in text when the profile is missing or anonymous. The constructor
 * calls init, which inflates the layout, binds the two child views, subscribes profileListener to
 * user updates, installs the destroy hook that unsubscribes it, and requests the profile once.
 * Every profile result, from the first load or a later user update, goes through onProfileLoaded.
 * That method recolors the name from parentStyle and reads, off the UI thread, whether the name
 * should be shown at all.
 */
package com.belsatro.sdk.activity.profile.user;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.belsatro.sdk.BelsatroSDK;
import com.belsatro.sdk.R;
import com.belsatro.sdk.activity.content.OnBelsatroContentClick;
import com.belsatro.sdk.db.realm.BelsatroRealmHelper;
import com.belsatro.sdk.db.realm.model.app.BelsatroAppData;
import com.belsatro.sdk.db.realm.model.article.BelsatroStyle;
import com.belsatro.sdk.db.realm.model.user.BelsatroMyProfile;
import com.belsatro.sdk.service.BelsatroWorkService;
import com.belsatro.sdk.service.settings.BelsatroSettings;
import com.belsatro.sdk.util.CTextUtils;
import com.belsatro.sdk.util.BelsatroResultListener;
import com.belsatro.sdk.util.engine.BelsatroUtil;
import com.belsatro.sdk.util.view.BelsatroLifecycleFrameLayout;
import com.belsatro.sdk.util.view.image.BelsatroModifiableImageView;

public class BelsatroUserLoginAndProfileView extends BelsatroLifecycleFrameLayout {

    public BelsatroModifiableImageView profileImage;
    public TextView nameText;

    public BelsatroStyle parentStyle;
    /**
     * Kept as one instance so the listener removed on destroy is the same object that init
     * registered; a fresh method reference would not match.
     */
    public final BelsatroResultListener<BelsatroMyProfile> profileListener = this::onProfileLoaded;

    /**
     * Init registers this as the view's click listener, so a tap anywhere on the view opens the
     * internal profile link.
     */
    public final void onProfileClick(View v) {
        new OnBelsatroContentClick().setInternalUrl("belsatro://studio/profile").openContent();
    }

    /**
     * Skipped until init has bound both child views, because onProfileLoaded writes to them
     * without null checks.
     */
    public final void loadProfile() {
        if (nameText != null && profileImage != null) {
            BelsatroSDK.getMyProfile().onData(this::onProfileLoaded).load();
        }
    }

    /**
     * Picks the name color in this order: an explicit text color, then the primary color, then a
     * contrast color computed from the background, then black. For example, a style with only a
     * background hex set gets getContrastColor of that background. Does nothing until
     * setParentStyle supplies a style.
     */
    public final void updateTextColor() {
        BelsatroStyle currentStyle = parentStyle;
        if (currentStyle == null) return;

        final String textColorHex = currentStyle.getTextColor();
        final String bgColorHex = currentStyle.getBgColor();
        final String primaryColorHex = currentStyle.getPrimaryColor();

        int textColor;

        if (CTextUtils.isEmpty(textColorHex)) {
            if (!CTextUtils.isEmpty(primaryColorHex)) {
                textColor = BelsatroUtil.color().hexToColor(primaryColorHex);
            } else if (!CTextUtils.isEmpty(bgColorHex)) {
                int bgColor = BelsatroUtil.color().hexToColor(bgColorHex);
                textColor = BelsatroUtil.color().getContrastColor(bgColor);
            } else {
                textColor = Color.BLACK;
            }
        } else {
            textColor = BelsatroUtil.color().hexToColor(textColorHex);
        }

        BelsatroUtil.text(nameText).textColor(textColor);
    }

    public BelsatroUserLoginAndProfileView(Context context) {
        super(context);
        init();
    }

    public final void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.belsatro_user_login_profile_view, this, true);
        profileImage = findViewById(R.id.belsatro_user_view_image);
        profileImage.setImageModifiers(BelsatroModifiableImageView.MODIFIER_CIRCLE);
        nameText = findViewById(R.id.belsatro_user_view_text);

        setBackgroundResource(R.drawable.transparent_button_black);
        setClickable(true);
        setOnClickListener(this::onProfileClick);

        BelsatroSettings.user().onUserUpdate(profileListener);
        // Passing null still installs the unsubscribe hook when no caller supplies a destroy
        // action. A later call replaces it with a hook that unsubscribes and then runs the given
        // action.
        setOnDestroy(null);
        loadProfile();
    }

    /** The listener is removed when the view is destroyed, before the given action runs. */
    @Override
    public void setOnDestroy(Runnable onDestroy) {
        super.setOnDestroy(() -> {
            BelsatroSettings.user().removeOnUserUpdateListener(profileListener);
            if (onDestroy != null) onDestroy.run();
        });
    }

    /**
     * The new style is applied at once. Before any style is set, updateTextColor returns early.
     */
    public void setParentStyle(BelsatroStyle style) {
        parentStyle = style;
        updateTextColor();
    }


    //==== Profile event listeners ====

    public final void onProfileLoaded(BelsatroMyProfile profile) {
        // A null or anonymous profile only resets the text and image. Neither branch's reset
        // touches the text color or the name's visibility, so both keep their earlier values.
        if (profile != null && !profile.isAnonymous()) {
            profile.getImageChooser().setDefaultResource(R.drawable.belsatro_ic_profile_grey).to(profileImage);
            nameText.setText(profile.getFullName());
            updateTextColor();
            updateNameVisibility();
        } else {
            nameText.setText(R.string.belsatro_sign_in);
            profileImage.setImageResource(R.drawable.belsatro_ic_profile_grey);
        }
    }


    public final void updateNameVisibility() {
        // Looks up the app's studio profile by the app key from settings, inside an async Realm
        // transaction. The visibility change is posted to the UI thread because views may only be
        // changed there. If the app data or its studio profile is absent, visibility is left as it
        // was.
        BelsatroRealmHelper.transaction(realm -> {
            String appKey = BelsatroSettings.getString(R.string.belsatro_app_key);
            BelsatroAppData appData = BelsatroAppData.getAppData(realm, appKey);

            if (appData != null && appData.getStudioAppProfile() != null) {
                boolean nameEnabled = appData.getStudioAppProfile().isNameEnabled();

                BelsatroWorkService.runOnUiThread(() ->
                        nameText.setVisibility(nameEnabled ? VISIBLE : GONE));
            }
        }).runTransactionAsync();
    }
}
