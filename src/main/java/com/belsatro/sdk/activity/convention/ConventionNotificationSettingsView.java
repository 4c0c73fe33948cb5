/*
 * Inflates its layout into itself, then wires a 0–60 minute picker and an on/off switch. Both
 * write straight to the preferences on each change. refresh keeps the picker enabled only while
 * the switch is checked. setConvention only stores the convention.
 */
package com.belsatro.sdk.activity.convention;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.NumberPicker;

import com.belsatro.sdk.R;
import com.belsatro.sdk.db.realm.model.convention.BelsatroConventionData;
import com.belsatro.sdk.service.settings.BelsatroSettings;

/**
 * Reminder settings of the convention: on/off and the minutes before a favourite starts, kept
 * in the preferences "is_convention_notification_enabled" and "time_before_convention_notification".
 */
public class ConventionNotificationSettingsView extends FrameLayout {

    public final ViewGroup contentLayout;
    public final NumberPicker minutesPicker;
    public final CompoundButton enabledButton;

    private BelsatroConventionData convention;

    public ConventionNotificationSettingsView(Context context) {
        this(context, null);
    }

    public ConventionNotificationSettingsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.belsatro_convention_notification_settings_view, this, true);
        contentLayout = findViewById(R.id.belsatro_convention_notification_settings_content);
        minutesPicker = findViewById(R.id.belsatro_convention_notification_settings_minutes);
        enabledButton = findViewById(R.id.belsatro_convention_notification_settings_enabled);

        // The range is inclusive, so both 0 and 60 can be chosen.
        minutesPicker.setMinValue(0);
        minutesPicker.setMaxValue(60);
        // Each change stores the new value. After scrolling from 10 to 15, the preference holds
        // 15.
        minutesPicker.setOnValueChangedListener((picker, oldValue, newValue) ->
                BelsatroSettings.preferences().storeInt("time_before_convention_notification", newValue));
        enabledButton.setOnCheckedChangeListener((button, isChecked) -> {
            BelsatroSettings.preferences().storeBoolean("is_convention_notification_enabled", isChecked);
            // refresh runs after the store so the picker follows the switch. Unchecking it
            // disables the picker at once.
            refresh();
        });
    }

    /**
     * The minutes can be changed only while reminders are on.
     */
    public void refresh() {
        // Only reflects the switch's current state and stores nothing, so it can be called again
        // after the switch is set from code.
        minutesPicker.setEnabled(enabledButton.isChecked());
    }

    /**
     * The convention whose favourites get the reminders.
     */
    public void setConvention(BelsatroConventionData convention) {
        // Only kept in a field; nothing else changes when it is set.
        this.convention = convention;
    }

}
