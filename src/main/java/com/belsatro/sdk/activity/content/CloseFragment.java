/*
 * Empty placeholder page that only inflates the close layout, binds no views and ignores content
 * updates, so it shows nothing of its own.
 */
package com.belsatro.sdk.activity.content;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.belsatro.sdk.R;

public class CloseFragment extends BelsatroContentFragment {

	@Override
	public final int getLayout() {
		return R.layout.belsatro_close_fragment;
	}

	@Override
	public final void onLayoutCreated(View layout, Bundle savedInstanceState) {}

	@Override
	public final void updateContent(@NonNull BelsatroScreenActivity activity, Bundle arguments) {}
}
