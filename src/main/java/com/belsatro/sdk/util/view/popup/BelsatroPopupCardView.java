/*
 * A card that inflates its layout into itself in the constructor and forwards each setter to one
 * of the three text views found there.
 */
package com.belsatro.sdk.util.view.popup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.belsatro.sdk.R;

/**
 * Card with a title, a description and a button text; the whole card takes the click.
 */
public class BelsatroPopupCardView extends CardView {

    private final TextView titleView;
    private final TextView descriptionView;
    private final TextView buttonView;

    public BelsatroPopupCardView(Context context) {
        // Passing null attributes runs the single inflating constructor, so both entry points find
        // the same views.
        this(context, null);
    }

    public BelsatroPopupCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot true adds the layout's views as children of this card, which is why
        // findViewById on the card finds them next.
        LayoutInflater.from(context).inflate(R.layout.belsatro_popup_card_view, this, true);
        titleView = findViewById(R.id.belsatro_popup_card_title);
        descriptionView = findViewById(R.id.belsatro_popup_card_description);
        buttonView = findViewById(R.id.belsatro_popup_card_button);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setDescription(String description) {
        descriptionView.setText(description);
    }

    public void setButtonText(String buttonText) {
        buttonView.setText(buttonText);
    }

}
