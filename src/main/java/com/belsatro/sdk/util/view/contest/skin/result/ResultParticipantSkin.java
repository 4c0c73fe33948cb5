/*
 * Builds a row for a result list: a title led by a running number, vote count, vote count icon,
 * progress bar, image, play button, "my choice" label and vote button. createView inflates the row
 * and registers the components. It keeps the views that onUpdate writes to, so it must run first,
 * and it captures the screen style when hosted in a BelsatroScreenActivity. onUpdate composes the
 * title, shows the vote count icon only for finished contests with visible votes, wires the row
 * click and restyles the row. stylize resolves the background and text colors with screen, then
 * contest, then participant taking precedence, over a white default with a contrast-color fallback
 * for text.
 */
package com.belsatro.sdk.util.view.contest.skin.result;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belsatro.sdk.R;
import com.belsatro.sdk.activity.content.BelsatroScreenActivity;
import com.belsatro.sdk.activity.content.OnBelsatroContentClick;
import com.belsatro.sdk.activity.contest.BelsatroColorParser;
import com.belsatro.sdk.db.realm.model.app.BelsatroScreenData;
import com.belsatro.sdk.db.realm.model.article.BelsatroStyle;
import com.belsatro.sdk.db.realm.model.contest.BelsatroContestData;
import com.belsatro.sdk.db.realm.model.contest.BelsatroParticipantData;
import com.belsatro.sdk.util.CTextUtils;
import com.belsatro.sdk.util.engine.BelsatroUtil;
import com.belsatro.sdk.util.view.BelsatroProgressBar;
import com.belsatro.sdk.util.view.contest.BelsatroVoteButton;
import com.belsatro.sdk.util.view.contest.skin.AbstractParticipantSkin;
import com.belsatro.sdk.util.view.contest.skin.component.ParticipantSkinImage;
import com.belsatro.sdk.util.view.contest.skin.component.ParticipantSkinMyChoiceLabel;
import com.belsatro.sdk.util.view.contest.skin.component.ParticipantSkinTitle;
import com.belsatro.sdk.util.view.contest.skin.component.ParticipantSkinVideoPlayButton;
import com.belsatro.sdk.util.view.contest.skin.component.ParticipantSkinVoteButton;
import com.belsatro.sdk.util.view.contest.skin.component.ParticipantSkinVoteCount;
import com.belsatro.sdk.util.view.contest.skin.component.ParticipantSkinVoteCountIcon;
import com.belsatro.sdk.util.view.contest.skin.component.ParticipantSkinVoteProgressBar;

/**
 * Class for skinning result list participants.
 */
public class ResultParticipantSkin extends AbstractParticipantSkin {

    private TextView participantTitleText;
    private TextView voteCountText;
    private BelsatroVoteButton voteButton;
    /**
     * The inflated row; stylize paints its background on every update.
     */
    private View rootView;
    /**
     * Clickable area that opens the participant with results; stylize picks its background
     * drawable by how dark the row is.
     */
    private View button;
    private BelsatroStyle screenStyle;
    private ImageView voteCountIcon;

    @Override
    public View createView(Context context) {
        // Inflated with no parent, so the layout's root parameters are not resolved against a
        // container here.
        rootView = LayoutInflater.from(context).inflate(R.layout.participant_skin_result, null, false);
        button = rootView.findViewById(R.id.participant_skin_result_button);
        voteButton = rootView.findViewById(R.id.participant_skin_result_vote_button);
        voteCountIcon = rootView.findViewById(R.id.participant_skin_result_vote_count_icon);

        registerComponent(new ParticipantSkinVoteCountIcon(voteCountIcon).setNotVotedColor(context.getResources().getColor(R.color.belsatro_light_gray)));
        BelsatroProgressBar progressBar = rootView.findViewById(R.id.participant_skin_result_progress);
        registerComponent(new ParticipantSkinVoteProgressBar(progressBar));
        registerComponent(new ParticipantSkinVideoPlayButton(rootView.findViewById(R.id.participant_skin_result_play_button)));
        registerComponent(new ParticipantSkinMyChoiceLabel(rootView.findViewById(R.id.participant_skin_result_my_choice_label)));
        registerComponent(new ParticipantSkinImage(rootView.findViewById(R.id.participant_skin_result_image)));
        participantTitleText = rootView.findViewById(R.id.participant_skin_result_title);
        registerComponent(new ParticipantSkinTitle(participantTitleText).setDefaultTextColor(context.getResources().getColor(R.color.belsatro_black)));
        voteCountText = rootView.findViewById(R.id.participant_skin_result_vote_count);
        registerComponent(new ParticipantSkinVoteCount(voteCountText).setDefaultTextColor(Color.BLACK));
        registerComponent(new ParticipantSkinVoteButton(voteButton));
        // A screen style exists only when hosted in a BelsatroScreenActivity that has screen data.
        // Otherwise screenStyle stays null and stylize skips the screen level.
        if (context instanceof BelsatroScreenActivity) {
            final BelsatroScreenData data = ((BelsatroScreenActivity) context).getScreenData();
            if (data != null) {
                screenStyle = data.getStyle();
            }
        }
        return rootView;
    }

    @Override
    public void onUpdate(BelsatroParticipantData participant, BelsatroContestData contest) {
        // Set running number
        String numberStr = getRunningNumber();
        // The running number from the base skin wins; the participant's own number string is used
        // only when that is null or empty.
        if(TextUtils.isEmpty(numberStr)) {
            numberStr = participant.getNumberString();
        }
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // A whitespace-only number adds no prefix. Example: number "3" and title "Alpha" give "3:
        // Alpha", where only "3:" is 1.5 times larger and bold.
        if (!CTextUtils.isEmpty(numberStr) && !CTextUtils.isWhitespaceString(numberStr)) {
            SpannableString numberString = new SpannableString(numberStr + ":");
            // The spans cover the number and its colon only, and being exclusive at both ends they
            // do not spread onto the space and title appended after.
            numberString.setSpan(new RelativeSizeSpan(1.5f), 0, numberString.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            numberString.setSpan(new StyleSpan(Typeface.BOLD), 0, numberString.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(numberString);
            builder.append(" ");
        }
        builder.append(participant.getTitle());
        participantTitleText.setText(builder);

        // Hidden while the contest runs or hides its votes, so the icon shows only for a finished
        // contest whose votes are public.
        if (contest.isRunning() || contest.isVotesHidden()) {
            voteCountIcon.setVisibility(View.GONE);
        } else {
            voteCountIcon.setVisibility(View.VISIBLE);
        }

        // A fresh listener on each update makes the click carry the participant currently bound to
        // this row.
        button.setOnClickListener(new OnBelsatroContentClick()
                .setData(participant)
                .setShowResults(true));
        voteButton.setVoteCountVisible(false);
        stylize(contest.getStyle(), participant.getStyle());
    }


    /**
     * Example: the screen defines text and background colors and the participant defines only a
     * background. The text keeps the screen color and the background takes the participant's. Text
     * colors go through BelsatroColorParser and backgrounds through hexToColor.
     */
    private void stylize(final BelsatroStyle contestStyle,
                         final BelsatroStyle participantStyle) {
        // By default use white whenever possible
        int bgColor = Color.WHITE;
        // Text color stays undefined until a style defines it
        Integer textColor = null;

        if (screenStyle != null) {
            String textColorString = screenStyle.getTextColor();
            if (!CTextUtils.isEmpty(textColorString)) {
                textColor = BelsatroColorParser.parse(textColorString);
            }

            String bgColorString = screenStyle.getBgColor();
            if (!CTextUtils.isEmpty(bgColorString)) {
                // Use the screen's background first
                bgColor = BelsatroUtil.color().hexToColor(bgColorString);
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
                bgColor = BelsatroUtil.color().hexToColor(bgColorString);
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
                bgColor = BelsatroUtil.color().hexToColor(bgColorString);
            }
        }
        // The contrast fallback applies only when no level defined a text color. A text color set
        // by an earlier level is kept even when a later level changes the background.
        if (textColor == null) {
            // Get contrast color if still not defined
            textColor = BelsatroUtil.color().getContrastColor(bgColor);
        }

        rootView.setBackgroundColor(bgColor);
        participantTitleText.setTextColor(textColor);
        voteCountText.setTextColor(textColor);

        // A white-edged button drawable goes on dark backgrounds and a black one on light ones, so
        // the button stays visible.
        if (BelsatroUtil.color().isDarkColor(bgColor)) {
            button.setBackgroundResource(R.drawable.transparent_button_white);
        } else {
            button.setBackgroundResource(R.drawable.transparent_button_black);
        }
    }
}
