package com.belsatro.studio.profile;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belsatro.sdk.R;
import com.belsatro.sdk.activity.content.BelsatroContentFragment;
import com.belsatro.sdk.activity.content.BelsatroScreenActivity;
import com.belsatro.sdk.db.realm.model.user.BelsatroMyProfile;
import com.belsatro.sdk.service.settings.BelsatroSettings;

/**
 * The app's sign-up and profile screen (belsatro://studio/profile): a name and an e-mail address
 * signed up against the server. After a sign-up the screen closes when the argument
 * "intent_sign_up_close_after_success" is set, else it shows who is signed in.
 */
public class StudioSignUpFragment extends BelsatroContentFragment {

    public TextView titleText;
    public EditText nameInput;
    public EditText emailInput;
    public TextView errorText;
    public Button signUpButton;

    @Override
    public final int getLayout() {
        return R.layout.belsatro_sign_up_fragment;
    }

    @Override
    public final void onLayoutCreated(@NonNull View layout, @Nullable Bundle savedInstanceState) {
        titleText = findViewById(R.id.belsatro_sign_up_title_text);
        nameInput = findViewById(R.id.belsatro_sign_up_name_input);
        emailInput = findViewById(R.id.belsatro_sign_up_email_input);
        errorText = findViewById(R.id.belsatro_sign_up_error_text);
        signUpButton = findViewById(R.id.belsatro_sign_up_button);
        signUpButton.setOnClickListener(onOkClick);
    }

    @Override
    public final void updateContent(@NonNull BelsatroScreenActivity activity, @Nullable Bundle arguments) {
        if (BelsatroSettings.user().isLoggedIn()) {
            titleText.setText(getString(R.string.belsatro_signed_in_as, BelsatroSettings.user().getFullName()));
        } else {
            titleText.setText(R.string.belsatro_sign_up);
        }
    }

    @Override
    public void onOkClick() {
        signUpButton.setEnabled(false);
        errorText.setVisibility(View.GONE);
        BelsatroSettings.user().signUp(nameInput.getText().toString(), emailInput.getText().toString(), this::onSignedUp);
    }

    /**
     * A null profile means the sign-up failed: the error text shows and the form stays.
     */
    public final void onSignedUp(@Nullable BelsatroMyProfile profile) {
        signUpButton.setEnabled(true);
        if (profile == null) {
            errorText.setVisibility(View.VISIBLE);
            return;
        }
        Bundle arguments = getArguments();
        if (arguments != null && arguments.getBoolean("intent_sign_up_close_after_success")) {
            finish();
        } else {
            updateContent();
        }
    }
}
