/*
 * onCreate turns the intent's internal URL into a content type and arguments for a
 * ContentPagerAdapter. A "screen" type waits for the app data and its home screen; any other type
 * is shown at once. showContent attaches the adapter to the pager. The content fragments then
 * shape the toolbar, done button, background and window through the public setters and register
 * for the done button's onOkClick.
 */
package com.belsatro.sdk.activity.content;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager2.widget.ViewPager2;

import com.belsatro.sdk.BelsatroSDK;
import com.belsatro.sdk.R;
import com.belsatro.sdk.activity.BelsatroBaseActivity;
import com.belsatro.sdk.activity.content.popup.BelsatroPopupFragment;
import com.belsatro.sdk.db.realm.model.app.BelsatroAppData;
import com.belsatro.sdk.db.realm.model.app.BelsatroNavigationData;
import com.belsatro.sdk.db.realm.model.app.BelsatroScreenData;
import com.belsatro.sdk.util.engine.BelsatroUtil;
import com.belsatro.sdk.util.engine.LinkEngine;
import com.belsatro.sdk.util.view.navigation.BelsatroButtonConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts one content screen, opened by the internal URL in the extra "intent_internal_url"
 * (without one, the app's home screen). The content sits in a pager whose page 0 may be an empty
 * page that closes the screen when swiped to; a toolbar, a done button and popups lie around it.
 */
public class BelsatroScreenActivity extends BelsatroBaseActivity {

    public static final String INTENT_INTERNAL_URL = "intent_internal_url";

    private View root;
    private Toolbar toolbar;
    private LinearLayout topRightButtons;
    private Button doneButton;
    private ViewPager2 pager;
    private ContentPagerAdapter adapter;
    private BelsatroScreenData screenData;
    /**
     * Content fragments whose onOkClick the done button calls, in registration order; each
     * fragment appears once.
     */
    private final List<BelsatroContentFragment> contentListeners = new ArrayList<>();

    private boolean hasToolbar;
    private boolean hasDoneButton;
    private boolean backAfterOk;
    /**
     * Read when the pager is attached, to start at position 1, and again on every page change.
     */
    private boolean hasClosingPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.belsatro_screen_activity);
        root = findViewById(R.id.belsatro_screen_root);
        toolbar = findViewById(R.id.belsatro_screen_toolbar);
        topRightButtons = findViewById(R.id.belsatro_screen_top_right_buttons);
        doneButton = findViewById(R.id.belsatro_screen_done_button);
        pager = findViewById(R.id.belsatro_screen_pager);
        toolbar.setNavigationOnClickListener(v -> onUpClick());
        doneButton.setOnClickListener(v -> onDoneClick());

        // Works on a copy of the extras, so the link parameters merged in below leave the Intent's
        // own extras unchanged.
        Bundle arguments = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();
        String internalUrl = arguments.getString(INTENT_INTERNAL_URL);
        // Without an internal URL the type stays "screen", so the app's home screen is shown.
        String type = "screen";
        if (!TextUtils.isEmpty(internalUrl)) {
            LinkEngine link = BelsatroUtil.link(internalUrl);
            type = link.getType();
            arguments = link.updateDataFromUrl(arguments);
        }
        // The adapter is built here but only attached to the pager in showContent.
        adapter = new ContentPagerAdapter(this, this, type, arguments);

        if ("screen".equalsIgnoreCase(type)) {
            BelsatroSDK.getAppData().onData(this::onAppData).load();
        } else {
            showContent(null);
        }
    }

    /**
     * The first delivery builds the home screen; a later, fresher one leaves it as built.
     */
    private void onAppData(BelsatroAppData appData) {
        // A null pager adapter means nothing has been shown yet, because only showContent sets it.
        // isDestroyed stops a late delivery from building content in a closed activity.
        if (pager.getAdapter() == null && !isDestroyed()) {
            // When there is no app data or no home screen, the content is shown with a null
            // screen.
            showContent(appData != null ? appData.getHomeScreen() : null);
        }
    }

    private void showContent(BelsatroScreenData screen) {
        this.screenData = screen;
        BelsatroNavigationData navItem = screen != null ? screen.getDefaultNavItem() : null;
        // Only "screen" content takes its arguments from the default nav item; other types keep
        // the link arguments set in onCreate.
        if (navItem != null && "screen".equalsIgnoreCase(adapter.contentType)) {
            // The content of a screen is its default nav item: its URL's key and parameters.
            adapter.arguments = BelsatroUtil.link(navItem.getInternalUrl()).updateDataFromUrl(adapter.arguments);
        }
        adapter.updateScreen(screen);
        pager.setAdapter(adapter);
        // Jumping to position 1 without animation opens the screen on the content rather than on
        // the closing page.
        if (hasClosingPage) {
            pager.setCurrentItem(1, false);
        }
        // Selecting page 0, by swiping or otherwise, finishes the activity only while
        // hasClosingPage is true.
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                if (hasClosingPage && position == 0) {
                    finish();
                }
            }
        });
    }

    public BelsatroScreenData getScreenData() {
        return screenData;
    }

    /**
     * Content that wants the done button's onOkClick.
     */
    public void addContentListener(BelsatroContentFragment content) {
        if (content != null && !contentListeners.contains(content)) {
            contentListeners.add(content);
        }
    }

    private void onDoneClick() {
        // Iterates over a copy, so an onOkClick may register more content without a
        // ConcurrentModificationException. Fragments that are no longer added are skipped.
        for (BelsatroContentFragment content : new ArrayList<>(contentListeners)) {
            if (content.isAdded()) {
                content.onOkClick();
            }
        }
        // Going back happens only after every OK handler has run.
        if (backAfterOk) {
            onBackPressed();
        }
    }

    public void setBackAfterOk(boolean backAfterOk) {
        this.backAfterOk = backAfterOk;
    }

    public void setHasDoneButton(boolean hasDoneButton) {
        this.hasDoneButton = hasDoneButton;
        // adapter is null until onCreate builds it, so the type may be passed as null;
        // checkToolbarAutoHide does not use the type.
        checkToolbarAutoHide(adapter != null ? adapter.contentType : null);
    }

    public void setDoneButtonText(String text) {
        doneButton.setText(text);
    }

    public void setHasToolbar(boolean hasToolbar) {
        this.hasToolbar = hasToolbar;
    }

    /**
     * Shows the toolbar only when the content asked for it or has a done button.
     */
    public void checkToolbarAutoHide(String contentType) {
        // hasDoneButton alone is enough to show the toolbar.
        toolbar.setVisibility(hasToolbar || hasDoneButton ? View.VISIBLE : View.GONE);
        doneButton.setVisibility(hasDoneButton ? View.VISIBLE : View.GONE);
    }

    public void setFullScreen(boolean fullScreen) {
        if (fullScreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Lets what lies behind the screen show through around the content.
     */
    public void setHasTranslucentBackground(boolean translucent) {
        // Only turning translucency on is handled; false leaves the window and root backgrounds
        // unchanged.
        if (translucent) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            root.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    public void setBackgroundColor(int color) {
        root.setBackgroundColor(color);
    }

    /**
     * Whether pager page 0 is the empty page that closes the screen.
     */
    public void setHasClosingPage(boolean hasClosingPage) {
        this.hasClosingPage = hasClosingPage;
    }

    /**
     * Adds the button at the right end of the toolbar (before the done button), replacing one with
     * the same id, and shows the toolbar.
     */
    public void addTopRightButton(BelsatroButtonConfig config) {
        // Buttons are tagged with their config id, so adding the same id again replaces the old
        // view instead of adding a second one.
        View old = topRightButtons.findViewWithTag(config.id);
        if (old != null) {
            topRightButtons.removeView(old);
        }
        View button;
        // An icon-only ImageButton is used only when there is an image and its text is to be
        // hidden; the text then serves as the content description. Otherwise a borderless text
        // button shows the text, with the image, if any, at its start.
        if (config.imageRes != 0 && config.hideTextInToolbar) {
            ImageButton imageButton = new ImageButton(this);
            imageButton.setImageResource(config.imageRes);
            imageButton.setBackground(null);
            imageButton.setContentDescription(config.text);
            button = imageButton;
        } else {
            Button textButton = new Button(this, null, android.R.attr.borderlessButtonStyle);
            textButton.setText(config.text);
            textButton.setTextColor(Color.WHITE);
            textButton.setCompoundDrawablesRelativeWithIntrinsicBounds(config.imageRes, 0, 0, 0);
            button = textButton;
        }
        button.setTag(config.id);
        button.setOnClickListener(config.onClickListener);
        // Inserting at the done button's index places the new button just before it. If doneButton
        // is not a child of topRightButtons, the index is -1 and the button goes to the end.
        topRightButtons.addView(button, topRightButtons.indexOfChild(doneButton));
        // Adding a button forces the toolbar on. Because adapter.contentType is read here, this
        // method must be called after onCreate has built the adapter.
        hasToolbar = true;
        checkToolbarAutoHide(adapter.contentType);
    }

    /**
     * Shows the popup over the content.
     */
    public void showPopup(BelsatroPopupFragment popup) {
        // commitAllowingStateLoss lets popups be added or removed even after the activity's state
        // is saved, but such a change may be lost when the activity is restored.
        getSupportFragmentManager().beginTransaction().add(R.id.belsatro_screen_popup_container, popup).commitAllowingStateLoss();
    }

    public void removePopup(BelsatroPopupFragment popup) {
        getSupportFragmentManager().beginTransaction().remove(popup).commitAllowingStateLoss();
    }
}
