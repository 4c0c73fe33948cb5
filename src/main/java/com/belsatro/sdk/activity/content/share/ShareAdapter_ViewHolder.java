package com.belsatro.sdk.activity.content.share;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belsatro.sdk.R;

/**
 * Caches the icon and label views of one share row, stored as that row's tag.
 */
class ShareAdapter_ViewHolder {

    final ImageView image;
    final TextView text;

    public ShareAdapter_ViewHolder(View v) {
        image = v.findViewById(R.id.share_row_image);
        text = v.findViewById(R.id.share_row_text);
    }
}
