package com.belsatro.sdk.util.view.contest.skin;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;

import com.belsatro.sdk.db.realm.model.contest.BelsatroContestData;
import com.belsatro.sdk.db.realm.model.contest.BelsatroParticipantData;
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
     * The contest's and participant's styles.
     */
    protected StyleUtilEngine styleUtil;
    /**
     * The participant bound to the row.
     */
    protected BelsatroParticipantData participant;

    private final List<ParticipantSkinComponent<?>> components = new ArrayList<>();

    public abstract View createView(Context context);

    public abstract void onUpdate(BelsatroParticipantData participant, BelsatroContestData contest);

    public void registerComponent(ParticipantSkinComponent<?> component) {
        components.add(component);
    }

    /**
     * The participant's number in the list, empty when the list shows none.
     */
    public String getRunningNumber() {
        throw new UnsupportedOperationException("J24 participant skins: running number");
    }

    /**
     * The row's owner is gone: the components are dropped.
     */
    public void onDestroy(@NonNull LifecycleOwner owner) {
        components.clear();
    }
}
