/*
 * A content fragment that loads a shop by the key in its arguments and swaps in the child fragment
 * for that shop's type. onLayoutCreated starts an analytics event tied to the fragment's lifecycle
 * and enters the loading phase. updateContent fetches the shop data, and displayShopData switches
 * to the content phase and picks the child. It prefers a child from the configured content factory
 * and falls back to the built-in single-item, subscription or multi-item shop fragment. Types
 * matched by none of these go to the module named by the error internal URL.
 */
package com.belsatro.sdk.activity.purchase;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.belsatro.sdk.BelsatroSDK;
import com.belsatro.sdk.R;
import com.belsatro.sdk.activity.content.BelsatroContentFragment;
import com.belsatro.sdk.activity.content.BelsatroScreenActivity;
import com.belsatro.sdk.activity.content.ContentPagerAdapter;
import com.belsatro.sdk.activity.content.factory.BelsatroContentFragmentFactory;
import com.belsatro.sdk.activity.purchase.multi.BelsatroMultiItemShopFragment;
import com.belsatro.sdk.activity.purchase.single.BelsatroSingleItemShopFragment;
import com.belsatro.sdk.activity.purchase.subscription.BelsatroSubscriptionFragment;
import com.belsatro.sdk.db.realm.model.purchase.BelsatroShopData;
import com.belsatro.sdk.service.analytics.BelsatroAnalytic;
import com.belsatro.sdk.service.settings.BelsatroSettings;
import com.belsatro.sdk.util.engine.BelsatroUtil;
import com.belsatro.sdk.util.engine.LinkEngine;

public class BelsatroShopFragment extends BelsatroContentFragment {

    public static final int NO_FLAGS = 0;

    /**
     * ShopFormatter uses both interfaces: each wildcard supplies the text for one placeholder, and
     * the formatter replaces placeholders in a string.
     */
    public interface ShopWildcard { String get(); }
    public interface WildcardFormatter { String format(String text); }

    @Override
    public final int getLayout() {
        return R.layout.belsatro_shop_fragment;
    }

    @Override
    public final void onLayoutCreated(View view, Bundle savedInstanceState) {
        Bundle args = getArguments();

        // Without a shop key, analytics is skipped with a warning. Contest and participant keys
        // may be null and are added as they are. The loading phase starts either way.
        if (args != null) {
            String shopKey = args.getString("intent_belsatro_key", null);

            if (TextUtils.isEmpty(shopKey)) {
                w("Unable to make analytics, ShopData is null");
            } else {
                String contestKey = args.getString("intent_contest_key", null);
                String participantKey = args.getString("intent_participant_key", null);

                BelsatroAnalytic.event("shop")
                        .setAction("open", "close")
                        .addData("key", shopKey)
                        .addData("contest", contestKey)
                        .addData("participant", participantKey)
                        .startObservingLifecycle(this);
            }
        }

        startLoadingPhase();
    }

    @Override
    public final void updateContent(BelsatroScreenActivity activity, Bundle extras) {
        String shopKey = extras.getString("intent_belsatro_key", null);

        // With an empty key nothing loads and the loading phase stays on screen. Any load error is
        // shown as error 404, as is a null result in displayShopData.
        if (TextUtils.isEmpty(shopKey)) return;

        d("open Shop[%s]", shopKey);

        BelsatroSDK.shop().getShopData(shopKey)
                .onData(data -> displayShopData(extras, (BelsatroShopData) data))
                .onError((code, msg) -> showError(404))
                .load();
    }

    public final void displayShopData(Bundle extras, BelsatroShopData data) {
        if (data == null) {
            showError(404);
            return;
        }

        startContentPhase();

        String shopType = data.getShopType();
        BelsatroContentFragmentFactory factory = BelsatroSettings.factory().getContentFactory();

        Fragment fragment = null;
        Bundle bundle = new Bundle();
        bundle.putString("intent_internal_url", "belsatro://" + shopType + "/" + data.getKey());

        if ("consumable".equals(shopType) || "permanent".equals(shopType)) {
            if (factory != null) fragment = factory.makeContentFragment(getContext(), "consumable", bundle);
            if (fragment == null) fragment = new BelsatroSingleItemShopFragment();
            // Whether the factory or the fallback made it, the child gets this fragment's own
            // arguments, not the bundle that was handed to the factory.
            fragment.setArguments(getArguments());
        } else if ("subscription".equals(shopType)) {
            if (factory != null) fragment = factory.makeContentFragment(getContext(), "subscription", bundle);
            if (fragment == null) fragment = new BelsatroSubscriptionFragment();
            fragment.setArguments(getArguments());
        } else if ("vote".equals(shopType)) {
            if (factory != null) fragment = factory.makeContentFragment(getContext(), "vote", bundle);
            if (fragment == null) fragment = new BelsatroMultiItemShopFragment();
            fragment.setArguments(getArguments());
        }

        // Reached for any shop type none of the branches match. The module name is the type of the
        // error internal URL. The extras go through the link engine before being copied for the
        // adapter. If the adapter returns null, that null is what replaceFragment receives.
        if (fragment == null) {
            String internalUrl = extras.getString("intent_error_internal_url");
            LinkEngine engine = BelsatroUtil.link(internalUrl);
            String moduleName = engine.getType();
            engine.updateDataFromUrl(extras);

            Bundle errorBundle = new Bundle(extras);
            fragment = ContentPagerAdapter.createContentFragment(getContext(), moduleName, errorBundle);

            if (fragment != null)
                fragment.setArguments(errorBundle);
        }

        replaceFragment(R.id.belsatro_shop_fragment_container, fragment, false);
    }

}
