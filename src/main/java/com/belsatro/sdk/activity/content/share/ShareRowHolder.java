/*
 * Holds a share row's icon and label views, so ShareAdapter looks them up once per inflated row.
 */
package com.belsatro.sdk.activity.content.share;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belsatro.sdk.R;

class ShareRowHolder {

    final ImageView image;
    final TextView text;

    public ShareRowHolder(View v) {
        image = v.findViewById(R.id.share_row_image);
        text = v.findViewById(R.id.share_row_text);
    }
}
