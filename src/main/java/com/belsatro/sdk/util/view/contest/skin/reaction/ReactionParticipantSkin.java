/*
 * Shows one participant as a reaction tile (square rounded image, title, vote count, vote button)
 * and restyles it on each update to show whether it holds the vote. createView inflates the layout
 * against parentView without attaching it, registers the components and aims a bounce animator at
 * the image. It also sets the two text fields and the animator that onUpdate uses, so it must run
 * first. onUpdate plays the bounce once when the participant turns voted, tracked by isAnimating.
 * setVotedStatus then sets bold or normal text, the background colors and the tile opacity.
 */
package com.belsatro.sdk.util.view.contest.skin.reaction;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belsatro.sdk.R;
import com.belsatro.sdk.db.realm.model.contest.BelsatroContestData;
import com.belsatro.sdk.db.realm.model.contest.BelsatroParticipantData;
import com.belsatro.sdk.service.settings.BelsatroSettings;
import com.belsatro.sdk.util.engine.BelsatroUtil;
import com.belsatro.sdk.util.view.contest.skin.AbstractParticipantSkin;
import com.belsatro.sdk.util.view.contest.skin.component.ParticipantSkinImage;
import com.belsatro.sdk.util.view.contest.skin.component.ParticipantSkinTitle;
import com.belsatro.sdk.util.view.contest.skin.component.ParticipantSkinVoteComponent;
import com.belsatro.sdk.util.view.contest.skin.component.ParticipantSkinVoteCount;
import com.belsatro.sdk.util.view.image.BelsatroModifiableImageView;

public class ReactionParticipantSkin extends AbstractParticipantSkin {

    private Animator bounceAnimator;
    private TextView participantText, voteCountText;
    /**
     * True while the participant stays voted, so the bounce plays only on the change from not
     * voted to voted; an update showing no vote resets it.
     */
    private boolean isAnimating = false;

    /**
     * Opacity for unchosen tiles once the contest already has a vote, so the chosen tile stands
     * out.
     */
    private static final float NOT_SELECTED_ALPHA = 0.6f;

    @Override
    public View createView(Context context) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.reaction_participant_skin, parentView, false);
        BelsatroModifiableImageView image = rootView.findViewById(R.id.inline_contest_row_image);
        // An aspect ratio of 1 keeps the image square.
        image.setAspectRatio(1);
        BelsatroUtil.view(image).applyRoundedCorners(BelsatroSettings.getDimensionPixelSize(R.dimen.margin_half));
        participantText = rootView.findViewById(R.id.inline_contest_participant_text);
        voteCountText = rootView.findViewById(R.id.inline_contest_row_count);
        View button = rootView.findViewById(R.id.inline_contest_button);
        registerComponent(new ParticipantSkinVoteComponent(button));
        registerComponent(new ParticipantSkinImage(image).setDefaultScaleType(ImageView.ScaleType.FIT_CENTER));
        registerComponent(new ParticipantSkinTitle(participantText).setHiddenVisibility(View.GONE));
        registerComponent(new ParticipantSkinVoteCount(voteCountText).setDefaultTextColor(Color.BLACK).setHiddenVisibility(View.GONE));

        bounceAnimator = AnimatorInflater.loadAnimator(context, R.animator.inline_voting_image_bounce_animator);
        bounceAnimator.setTarget(image);
        return rootView;
    }

    @Override
    public void onUpdate(BelsatroParticipantData participant, BelsatroContestData contest) {
        boolean hasVoted = participant.getVoteCountData().hasVoted();
        if (hasVoted) {
            // Example: updates with hasVoted true, true, false, true bounce on the first and
            // fourth only.
            if (!isAnimating) {
                startBounceAnimation();
                isAnimating = true;
            }
        } else {
            isAnimating = false;
        }
        // The participant's own vote picks the text weight and colors, while the contest-level
        // vote decides whether an unchosen tile dims.
        setVotedStatus(hasVoted, contest.getVoteCountData().hasVoted());
    }

    private void setVotedStatus(boolean participantHasVoted, boolean contestHasVoted) {
        final int primaryColor = styleUtil.getPrimaryColor(BelsatroSettings.getColor(R.color.belsatro_primary));
        final int secondaryColor = styleUtil.getSecondaryColor(Color.WHITE);

        // Three outcomes: voted gives full opacity, not voted in a voted contest gives 0.6, and no
        // vote anywhere gives full opacity.
        if (participantHasVoted) {
            participantText.setTypeface(participantText.getTypeface(), Typeface.BOLD);
            voteCountText.setTypeface(voteCountText.getTypeface(), Typeface.BOLD);
            BelsatroUtil.view(parentView).changeViewBackgroundColor(true, primaryColor, secondaryColor);
            parentView.animate().alpha(1.f);
        } else {
            participantText.setTypeface(Typeface.create(participantText.getTypeface(), Typeface.NORMAL));
            voteCountText.setTypeface(Typeface.create(voteCountText.getTypeface(), Typeface.NORMAL));
            // Passes the same two colors as the voted branch in the opposite order, so chosen and
            // unchosen tiles look inverted against each other.
            BelsatroUtil.view(parentView).changeViewBackgroundColor(true, secondaryColor, primaryColor);
            if (contestHasVoted) {
                parentView.animate().alpha(NOT_SELECTED_ALPHA);
            } else {
                parentView.animate().alpha(1.f);
            }
        }
    }

    private void startBounceAnimation() {
        // Cancelling first means a bounce that is still playing restarts from its beginning.
        bounceAnimator.cancel();
        bounceAnimator.start();
    }
}
