package com.belsatro.sdk.util.view.contest.skin;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;

import com.belsatro.sdk.db.realm.model.contest.BelsatroContestData;
import com.belsatro.sdk.db.realm.model.contest.BelsatroParticipantData;
import com.belsatro.sdk.util.engine.BelsatroUtil;
import com.belsatro.sdk.util.engine.StyleUtilEngine;
import com.belsatro.sdk.util.view.contest.skin.component.ParticipantSkinComponent;

import java.util.ArrayList;
import java.util.List;

/**
 * Look of one participant row in a contest list. A skin builds its view in createView, registers
 * the components that show the participant's parts, and restyles the row in onUpdate.
 */
public abstract class AbstractParticipantSkin {

    /**
     * The row the skin's view is shown in.
     */
    protected ViewGroup parentView;
    /**
     * The participant's style over the contest's.
     */
    protected StyleUtilEngine styleUtil = BelsatroUtil.style();
    /**
     * The participant bound to the row.
     */
    protected BelsatroParticipantData participant;

    private final List<ParticipantSkinComponent<?>> components = new ArrayList<>();
    private String runningNumber = "";

    public abstract View createView(Context context);

    public abstract void onUpdate(BelsatroParticipantData participant, BelsatroContestData contest);

    public void registerComponent(ParticipantSkinComponent<?> component) {
        components.add(component);
    }

    /**
     * Creates the skin's view inside the row.
     */
    public final void attach(ViewGroup parentView) {
        this.parentView = parentView;
        parentView.addView(createView(parentView.getContext()));
    }

    /**
     * Binds the participant (runningNumber: shown before the title, empty for none): the components
     * show their parts, then onUpdate restyles the row.
     */
    public final void update(BelsatroParticipantData participant, BelsatroContestData contest, String runningNumber) {
        this.participant = participant;
        this.runningNumber = runningNumber;
        styleUtil = BelsatroUtil.style(participant.getStyle()).addParentStyle("contest", contest.getStyle());
        for (ParticipantSkinComponent<?> component : components) {
            component.update(contest, participant, styleUtil);
        }
        onUpdate(participant, contest);
    }

    public ViewGroup getParentView() {
        return parentView;
    }

    public BelsatroParticipantData getParticipant() {
        return participant;
    }

    /**
     * The participant's number in the list, empty when the list shows none.
     */
    public String getRunningNumber() {
        return runningNumber;
    }

    /**
     * The row's owner is gone: the components are dropped.
     */
    public void onDestroy(@NonNull LifecycleOwner owner) {
        components.clear();
    }
}
