/*
 * Content screen that shows the list of share targets. onLayoutCreated stores a ViewHolder as the
 * root view's tag, and each updateContent posts loadList to the work service. loadList creates the
 * ShareAdapter once from the intent_share_url argument, then on the UI thread sets it as both the
 * list adapter and the item click listener.
 */
package com.belsatro.sdk.activity.content.share;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.belsatro.sdk.R;
import com.belsatro.sdk.activity.content.BelsatroContentFragment;
import com.belsatro.sdk.activity.content.BelsatroScreenActivity;

public class ShareFragmentBelsatro extends BelsatroContentFragment {

    public static class ViewHolder {

        final ListView list;

        public ViewHolder(View v) {
            list = v.findViewById(R.id.share_list);
        }
    }

    public ShareAdapter adapter;

    /**
     * Returns early until the layout, activity and arguments all exist. The adapter is kept across
     * updates, so targets are queried only once.
     */
    public final Runnable loadList = () -> {
        final FragmentActivity activity = getActivity();
        final Bundle arguments = getArguments();
        if (layout == null || activity == null || arguments == null) {
            return;
        }

        final ViewHolder holder = (ViewHolder) layout.getTag();
        if (adapter == null) {
            adapter = new ShareAdapter(activity, arguments.getString("intent_share_url"));
        }

        activity.runOnUiThread(() -> {
            holder.list.setAdapter(adapter);
            holder.list.setOnItemClickListener(adapter);
        });
    };

    @Override
    public final int getLayout() {
        return R.layout.share_fragment;
    }

    @Override
    public final void onLayoutCreated(View view, Bundle savedInstanceState) {
        view.setTag(new ViewHolder(view));
    }

    @Override
    public final void updateContent(BelsatroScreenActivity activity, Bundle arguments) {
        workService.postWork(loadList);
    }
}
