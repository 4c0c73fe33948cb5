/*
 * Lists the apps that accept plain-text shares and launches the chosen one with the share text.
 * The constructor starts loadShareTargets, which queries the package manager on the work service.
 * Back on the UI thread, it builds one ACTION_SEND intent per target and refreshes the list.
 * getView binds recycled rows through bindRow, which loads each icon and label off the UI thread,
 * and onItemClick starts the intent stored for the tapped row. infos gives the row order and
 * intentsByInfo the intent for each entry, and both are changed only on the UI thread.
 */
package com.belsatro.sdk.activity.content.share;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.belsatro.sdk.R;
import com.belsatro.sdk.service.BelsatroWorkService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class ShareAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    public final BelsatroWorkService workService;
    public final WeakReference<Activity> activityRef;
    public final PackageManager packageManager;
    /**
     * These grow together in loadShareTargets, so every entry in infos has an intent here.
     */
    public final HashMap<ResolveInfo, Intent> intentsByInfo;
    public final ArrayList<ResolveInfo> infos;
    /**
     * This stays null when the constructor gets null or empty text, and getCount then reports no
     * rows.
     */
    public String shareText;

    public ShareAdapter(FragmentActivity activity, String shareText) {
        this.workService = BelsatroWorkService.getInstance();
        this.intentsByInfo = new HashMap<>();
        this.infos = new ArrayList<>();
        activityRef = new WeakReference<>(activity);

        if (!TextUtils.isEmpty(shareText)) {
            this.shareText = shareText;
        }
        // The package manager must be set before loadShareTargets runs, because its background
        // task reads this field.
        packageManager = activity.getPackageManager();

        loadShareTargets();
    }

    /**
     * The package query runs on the work service, and the list is filled and refreshed on the UI
     * thread, which alone reads it.
     */
    public void loadShareTargets() {
        workService.postWork(() -> {
            final Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            final List<ResolveInfo> list = packageManager.queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);

            BelsatroWorkService.runOnUiThread(() -> {
                for (ResolveInfo info : list) {
                    // An info object already present in infos is skipped, so it gets no second
                    // row.
                    if (infos.contains(info)) {
                        continue;
                    }
                    final Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.setPackage(info.activityInfo.packageName);
                    // onItemClick puts the text again before launching, so the intent carries the
                    // current shareText.
                    intent.putExtra(Intent.EXTRA_TEXT, shareText);
                    intentsByInfo.put(info, intent);
                    infos.add(info);
                }

                notifyDataSetChanged();
            });
        });
    }

    @Override
    public int getCount() {
        // With no share text the list stays empty even after targets load.
        return shareText == null ? 0 : intentsByInfo.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the prepared Intent for the row, not the ResolveInfo.
        return intentsByInfo.get(infos.get(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only newly inflated rows get a ShareRowHolder; recycled rows reuse the holder stored in
        // their tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.share_row, parent, false);
            convertView.setTag(new ShareRowHolder(convertView));
        }
        final ShareRowHolder holder = (ShareRowHolder) convertView.getTag();
        final ResolveInfo info = infos.get(position);
        bindRow(info, holder.image, holder.text);
        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Once the activity has been collected, a tap does nothing.
        final Activity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        final ResolveInfo info = infos.get(position);
        final Intent intent = intentsByInfo.get(info);
        if (intent != null) {
            intent.putExtra(Intent.EXTRA_TEXT, shareText);
            activity.startActivity(intent);
        }
    }

    /**
     * The package and activity name stored under this tag key mark which share target a recycled
     * row shows. Rebinding the same target returns early, and async results are applied only if
     * the tag still names this target.
     */
    public void bindRow(final ResolveInfo info, final ImageView image, final TextView text) {
        // Example: activity a.b.Send in package a.b gives the key "a.b/a.b.Send".
        final String target = info.activityInfo.packageName + "/" + info.activityInfo.name;
        final Object oldTag = image.getTag(R.color.belsatro_transparent);
        if (oldTag != null && oldTag.equals(target)) {
            return;
        }
        image.setTag(R.color.belsatro_transparent, target);
        // Shows the transparent colour as a placeholder while the real icon loads.
        image.setImageResource(R.color.belsatro_transparent);

        workService.postWork(() -> {
            // The icon and label are loaded on the work service, and only the view updates return
            // to the UI thread.
            final Drawable icon = info.loadIcon(packageManager);
            final CharSequence label = info.loadLabel(packageManager);
            BelsatroWorkService.runOnUiThread(() -> {
                final Object currentTag = image.getTag(R.color.belsatro_transparent);
                if (currentTag == null || currentTag.equals(target)) {
                    // Only update when the row has not been rebound to another target meanwhile
                    image.setImageDrawable(icon);
                    text.setText(label);
                }
            });
        });
    }
}
