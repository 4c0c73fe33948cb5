/*
 * Builds a row for a rating result list: a title led by a running number, rating bar, the user's
 * own rating text, the average rating and media. createView registers eventCallback with
 * BelsatroEventService and onDestroy removes it, so each created view must be paired with a
 * destroy. When event 56 arrives, highlightIfUnVoted flashes the row background white to light red
 * to white if the bound participant has no vote of its own. onUpdate composes the title and wires
 * the click. When every rating is required, it keeps the average hidden and the bar editable until
 * the vote service reports all submitted. It then ends any running flash and restyles. stylize
 * uses the same color precedence as the plain result skin and stores the chosen background.
 */
package com.belsatro.sdk.util.view.contest.skin.result;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;

import com.belsatro.sdk.R;
import com.belsatro.sdk.activity.content.BelsatroScreenActivity;
import com.belsatro.sdk.activity.content.OnBelsatroContentClick;
import com.belsatro.sdk.activity.contest.BelsatroColorParser;
import com.belsatro.sdk.db.realm.model.app.BelsatroScreenData;
import com.belsatro.sdk.db.realm.model.article.BelsatroStyle;
import com.belsatro.sdk.db.realm.model.contest.BelsatroContestData;
import com.belsatro.sdk.db.realm.model.contest.BelsatroParticipantData;
import com.belsatro.sdk.db.realm.model.contest.BelsatroRatingConfig;
import com.belsatro.sdk.service.BelsatroEventService;
import com.belsatro.sdk.service.settings.BelsatroSettings;
import com.belsatro.sdk.service.vote.BelsatroVoteService;
import com.belsatro.sdk.util.CTextUtils;
import com.belsatro.sdk.util.engine.BelsatroUtil;
import com.belsatro.sdk.util.view.contest.BelsatroRatingBar;
import com.belsatro.sdk.util.view.contest.skin.AbstractParticipantSkin;
import com.belsatro.sdk.util.view.contest.skin.component.ParticipantSkinAverageRatingText;
import com.belsatro.sdk.util.view.contest.skin.component.ParticipantSkinImage;
import com.belsatro.sdk.util.view.contest.skin.component.ParticipantSkinRatingBar;
import com.belsatro.sdk.util.view.contest.skin.component.ParticipantSkinRatingText;
import com.belsatro.sdk.util.view.contest.skin.component.ParticipantSkinTitle;
import com.belsatro.sdk.util.view.contest.skin.component.ParticipantSkinVideoPlayButton;

/**
 * Class for skinning rating list participants.
 */
public class ResultRatingParticipantSkin extends AbstractParticipantSkin {
    private TextView participantTitleText;
    private TextView myRatingText;
    private TextView averageRatingText;
    private BelsatroRatingBar ratingBar;
    private View rootView;
    private BelsatroStyle screenStyle;
    // Event 56 highlights the participant if it has not been voted yet
    private final Handler.Callback eventCallback = message -> {
        if (message.what == 56) {
            highlightIfUnVoted();
        }
        return false;
    };
    /**
     * Clickable area that opens the participant with results.
     */
    private View clickView;
    /**
     * The running highlight flash, or null; onUpdate ends it and a new flash cancels it.
     */
    private ValueAnimator colorAnimation;
    /**
     * The last applied background: white unless a style defines one, set anew on each stylize.
     */
    private int backgroundColor = Color.WHITE;

    @Override
    public View createView(Context context) {
        // Registered on every createView; without the matching removal in onDestroy the service
        // would keep calling this skin after it is gone.
        BelsatroEventService.getInstance().addCallback(eventCallback);
        rootView = LayoutInflater.from(context).inflate(R.layout.participant_skin_result_rating, null, false);
        clickView = rootView.findViewById(R.id.participant_skin_result_rating_click_view);
        ratingBar = rootView.findViewById(R.id.participant_skin_result_rating_bar);
        participantTitleText = rootView.findViewById(R.id.participant_skin_result_rating_title);
        myRatingText = rootView.findViewById(R.id.participant_skin_result_rating_text);
        averageRatingText = rootView.findViewById(R.id.participant_skin_result_rating_average_rating_text);

        // Sets the rating bar's hollow color to the dark variant.
        ratingBar.setHollowColor(BelsatroSettings.getColor(R.color.belsatro_rating_hollow_color_dark));

        registerComponent(new ParticipantSkinVideoPlayButton(rootView.findViewById(R.id.participant_skin_result_rating_play_button)));
        registerComponent(new ParticipantSkinImage(rootView.findViewById(R.id.participant_skin_result_rating_image)));

        registerComponent(new ParticipantSkinTitle(participantTitleText).setDefaultTextColor(context.getResources().getColor(R.color.belsatro_black)));
        registerComponent(new ParticipantSkinRatingBar(ratingBar));
        registerComponent(new ParticipantSkinRatingText(myRatingText));
        registerComponent(new ParticipantSkinAverageRatingText(averageRatingText));

        if (context instanceof BelsatroScreenActivity) {
            BelsatroScreenActivity activity = (BelsatroScreenActivity) context;
            BelsatroScreenData data = activity.getScreenData();
            if (data != null) {
                screenStyle = data.getStyle();
            }
        }
        return rootView;
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        // The callback is removed before the base class tears down, so no event 56 reaches the
        // skin during destruction.
        BelsatroEventService.getInstance().removeCallback(eventCallback);
        super.onDestroy(owner);
    }

    @Override
    public void onUpdate(BelsatroParticipantData participant, BelsatroContestData contest) {
        // Set running number
        String numberStr = getRunningNumber();
        if(TextUtils.isEmpty(numberStr)) {
            numberStr = participant.getNumberString();
        }
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (!CTextUtils.isEmpty(numberStr) && !CTextUtils.isWhitespaceString(numberStr)) {
            SpannableString numberString = new SpannableString(numberStr + ":");
            numberString.setSpan(new RelativeSizeSpan(1.5f), 0, numberString.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            numberString.setSpan(new StyleSpan(Typeface.BOLD), 0, numberString.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(numberString);
            builder.append(" ");
        }
        builder.append(participant.getTitle());
        participantTitleText.setText(builder);

        clickView.setOnClickListener(new OnBelsatroContentClick()
                .setData(participant)
                .setShowResults(true));
        BelsatroRatingConfig ratingConfig = contest.getContestConfig().getRating();
        // With no rating config, or when not all ratings are required, the average text's
        // visibility is left untouched here.
        if (ratingConfig != null && ratingConfig.isAllRatingsRequired()) {
            // Hidden first so the average stays hidden until the service answers; a null answer
            // counts as not submitted through Boolean.TRUE.equals.
            averageRatingText.setVisibility(View.GONE);
            BelsatroVoteService.getInstance().isAllSubmitted(contest, allSubmitted -> {
                boolean isVisible = Boolean.TRUE.equals(allSubmitted);
                averageRatingText.setVisibility(isVisible ? View.VISIBLE : View.GONE);
                // Once all ratings are in, the average shows and the bar stops accepting ratings;
                // until then the bar stays editable.
                ratingBar.setRatingEnabled(!isVisible);
            });
        }
        // end() jumps the flash to its final frame rather than leaving it partway, and stylize
        // right after sets the styled background over it.
        if (colorAnimation != null) {
            colorAnimation.end();
            colorAnimation = null;
        }
        stylize(contest.getStyle(), participant.getStyle());
    }

    private void highlightIfUnVoted() {
        // participant is the base skin's bound participant; before the first bind there is nothing
        // to check, so no flash runs.
        if(participant == null) {
            return;
        }
        if(!participant.getVoteCountData().getMyVotes().isVoted()) {
            // A flash still running gives way to the new one.
            if (colorAnimation != null) colorAnimation.cancel();
            // Three keyframes over 2400 ms. The accelerate-decelerate curve is symmetric, so the
            // light red peak lands at about 1200 ms before the color fades back to white.
            colorAnimation = ValueAnimator.ofObject(
                    new ArgbEvaluator(),
                    BelsatroSettings.getColor(R.color.belsatro_white),
                    BelsatroSettings.getColor(R.color.belsatro_red_light),
                    BelsatroSettings.getColor(R.color.belsatro_white));
            colorAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
            colorAnimation.setDuration(2400);
            colorAnimation.addUpdateListener(animator -> {
                int animatedValue = (int) animator.getAnimatedValue();
                // Guards the frame callback while the row view is not yet inflated.
                if(rootView != null) {
                    rootView.setBackgroundColor(animatedValue);
                }
            });
            colorAnimation.start();
        }
    }

    /**
     * Same screen < contest < participant precedence as the result skin, over white. The text
     * color falls back to the contrast of the final background.
     */
    private void stylize(final BelsatroStyle contestStyle,
                         final BelsatroStyle participantStyle) {
        // Text color stays undefined until a style defines it
        Integer textColor = null;
        // Reset on every call so a background from an earlier participant or style does not carry
        // over to a row whose styles define none.
        backgroundColor = Color.WHITE;

        if (screenStyle != null) {
            String textColorString = screenStyle.getTextColor();
            if (!CTextUtils.isEmpty(textColorString)) {
                textColor = BelsatroColorParser.parse(textColorString);
            }

            String bgColorString = screenStyle.getBgColor();
            if (!CTextUtils.isEmpty(bgColorString)) {
                // Use the screen's background first
                backgroundColor = BelsatroUtil.color()
                        .hexToColor(bgColorString);
            }
        }
        if (contestStyle != null) {
            String bgColorString = contestStyle.getBgColor();
            String textColorString = contestStyle.getTextColor();
            if (!CTextUtils.isEmpty(textColorString)) {
                // If contest has text color defined, use that
                textColor = BelsatroColorParser.parse(textColorString);
            }
            if (!CTextUtils.isEmpty(bgColorString)) {
                // Use the contest's background after
                backgroundColor = BelsatroUtil.color().hexToColor(bgColorString);
            }
        }

        if (participantStyle != null) {
            String bgColorString = participantStyle.getBgColor();
            String textColorString = participantStyle.getTextColor();
            if (!CTextUtils.isEmpty(textColorString)) {
                // IF participant has text color, use that
                textColor = BelsatroColorParser.parse(textColorString);
            }

            if (!CTextUtils.isEmpty(bgColorString)) {
                // Use the participant's background last
                backgroundColor = BelsatroUtil.color().hexToColor(bgColorString);
            }
        }
        // Only reached when no style level set a text color; the contrast is taken against the
        // final resolved background.
        if (textColor == null) {
            // Get contrast color if still not defined
            textColor = BelsatroUtil.color().getContrastColor(backgroundColor);
        }
        rootView.setBackgroundColor(backgroundColor);
        averageRatingText.setTextColor(textColor);
        myRatingText.setTextColor(textColor);
        participantTitleText.setTextColor(textColor);
        // Dark mode on the bar follows the resolved background, so the stars stay readable on dark
        // rows.
        ratingBar.setDarkMode(BelsatroUtil.color().isDarkColor(backgroundColor));
    }
}
