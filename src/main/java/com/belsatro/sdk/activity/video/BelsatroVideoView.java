/*
 * Wraps a platform VideoView that is created on the first setVideoData call and then reused. Later
 * calls swap the URI on that one player instead of stacking more views.
 */
package com.belsatro.sdk.activity.video;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.belsatro.sdk.db.realm.model.BelsatroVideoData;

/**
 * Inline video player view (the contest header video).
 */
public class BelsatroVideoView extends FrameLayout {

    public VideoView videoView;

    public BelsatroVideoView(Context context) {
        super(context);
    }

    public BelsatroVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Plays the video's URL in a platform VideoView.
     */
    public void setVideoData(BelsatroVideoData videoData) {
        // Both constructors leave the frame empty, so the child first appears here.
        if (videoView == null) {
            videoView = new VideoView(getContext());
            addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        }
        // A null URL makes Uri.parse throw. BelsatroVideoData.hasVideo is the check for a usable
        // record.
        videoView.setVideoURI(Uri.parse(videoData.getUrl()));
        videoView.start();
    }
}
