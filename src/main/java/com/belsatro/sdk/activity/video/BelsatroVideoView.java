package com.belsatro.sdk.activity.video;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.belsatro.sdk.db.realm.model.BelsatroVideoData;

/**
 * Inline video player view (the contest header video).
 */
public class BelsatroVideoView extends FrameLayout {

    public BelsatroVideoView(Context context) {
        super(context);
    }

    public BelsatroVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoData(BelsatroVideoData videoData) {
        throw new UnsupportedOperationException("J16 contest header video");
    }
}
