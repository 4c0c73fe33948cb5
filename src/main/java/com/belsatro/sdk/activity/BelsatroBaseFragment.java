package com.belsatro.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager2.widget.ViewPager2;

import com.belsatro.sdk.R;
import com.belsatro.sdk.activity.content.BelsatroScreenActivity;
import com.belsatro.sdk.db.realm.model.contest.BelsatroContestData;
import com.belsatro.sdk.db.realm.model.contest.BelsatroParticipantData;
import com.belsatro.sdk.service.BelsatroEventService;
import com.belsatro.sdk.service.BelsatroWorkService;
import com.belsatro.sdk.service.image.BelsatroImageService;
import com.belsatro.sdk.service.log.QLog;
import com.belsatro.sdk.service.settings.BelsatroSettings;
import com.belsatro.sdk.util.OnBackListener;
import com.belsatro.sdk.util.engine.BelsatroUtil;

import java.util.List;

import org.json.JSONObject;

/**
 * Base fragment that registers with the event service from onCreate to onDestroy, and, when it
 * implements OnBackListener, with the host's back listeners from onAttach to onDetach. width and
 * height hold the window size read once at creation.
 */
public abstract class BelsatroBaseFragment extends Fragment implements Handler.Callback {

    private String logTag = this.getClass().getSimpleName();

    protected int width;
    protected int height;

    protected final BelsatroWorkService workService = BelsatroWorkService.getInstance();
    protected final BelsatroEventService eventService = BelsatroEventService.getInstance();
    protected final BelsatroImageService imageService = BelsatroImageService.getInstance();

    private boolean debug = true;
    protected boolean isFragmentOnTop = false;

    protected View layout;

    public abstract void updateContent(@NonNull BelsatroBaseActivity activity, @NonNull View view, Bundle bundle);

    /**
     * Does nothing unless the host is a BelsatroBaseActivity and layout is set. onDetach clears
     * layout, so calls after detach are ignored. The arguments passed on may be null.
     */
    public final void updateContent() {
        BelsatroBaseActivity activity = getBaseActivity();
        if (activity != null) {
            View layout = this.layout;
            if (layout != null) {
                updateContent(activity, layout, getArguments());
            }
        }
    }

    /**
     * By default the deep flag is ignored and the content is simply re-run through updateContent.
     */
    public void refreshContent(boolean deep) {
        updateContent();
    }

    /**
     * By default the contest, participant and json are ignored; subclasses that need them must
     * override.
     */
    public void refreshContent(BelsatroContestData chosenContest, BelsatroParticipantData chosenParticipant, JSONObject json) {
        updateContent();
    }

    /**
     * Animation is always on.
     */
    public final void addOnTop(@NonNull Fragment fragment, boolean addToBackStack) {
        this.addOnTop(fragment, addToBackStack, true);
    }

    public final void addOnTop(@NonNull Fragment fragment, boolean addToBackStack, boolean animation) {
        Activity activity = getActivity();
        // Returns silently when detached, so callers cannot tell whether anything was added.
        if (activity == null || !this.isAdded()) {
            return; // No activity or fragment not added or attached as of yet.
        }

        FragmentManager fragmentManager;
        // getParentFragmentManager throws IllegalStateException when no manager is associated;
        // that case is logged as a warning and nothing is done.
        try {
            fragmentManager = this.getParentFragmentManager();
        } catch (IllegalStateException e) {
            this.w(e, "Unable to addOnTop parent fragment manager error");
            return; // Fragment not associated with a fragment manager yet.
        }

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if(animation) {
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_bottom, R.anim.go_down, R.anim.come_up, R.anim.slide_out_bottom);
        }

        fragmentTransaction.hide(this);
        int containerId = this.getContainerId();

        // Every other fragment sharing this fragment's container id is removed, not only the
        // one directly below.
        List<Fragment> fragments = fragmentManager.getFragments();
        for (Fragment f : fragments) {
            if (f != null) {//fragment can be null at startup
                if (f.getId() == containerId && f != this) {
                    fragmentTransaction.remove(f);
                }
            }
        }

        // With a null fragment nothing is added, and the commit falls through to commitNow without a back
        // stack name.
        if (fragment != null) {
            // The container is looked up before commit so the ViewPager2 listener is in place
            // before the new child view is attached.
            View savedParent = activity.findViewById(containerId);
            fragmentTransaction.add(containerId, fragment, fragment.getClass().getSimpleName());
            if (savedParent instanceof ViewGroup) {
                this.validateViewGroup(fragment, (ViewGroup) savedParent);
            }
        }

        // Commit the transaction
        if (fragment != null && addToBackStack) {
            // The back stack entry is named by the fragment's simple class name, so two fragments
            // of one class share a name.
            fragmentTransaction.addToBackStack(fragment.getClass().getSimpleName());
            fragmentTransaction.commit();
        } else {
            fragmentTransaction.commitNow();
        }
    }

    /**
     * Re-applies the layout params of the fragment's view once it is added to a ViewPager2 container.
     *
     * @param fragment  Related fragment
     * @param viewGroup Related view group
     */
    public final void validateViewGroup(@NonNull Fragment fragment, ViewGroup viewGroup) {
        if (!(viewGroup instanceof ViewPager2)) {//If not ViewPager2 no fix required.
            return;
        }
        viewGroup.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                if (fragment.getView() == child) {
                    ViewGroup.LayoutParams lp = child.getLayoutParams();
                    if (lp != null) {
                        // Setting the same params object again makes the view request a new layout
                        // inside the pager.
                        child.setLayoutParams(lp);
                    }
                    viewGroup.setOnHierarchyChangeListener(null);
                }
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
    }

    public void finish() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finishAfterTransition();
        }
    }

    /**
     * Works on the activity's support fragment manager, not this fragment's parent or child
     * manager. Returns true only when the back stack is not empty.
     */
    public boolean popBackStack() {
        BelsatroBaseActivity activity = getBaseActivity();
        if (activity != null && this.isAdded()) {
            FragmentManager fragmentManager = getBaseActivity().getSupportFragmentManager();
            if (fragmentManager.getBackStackEntryCount() > 0) {
                fragmentManager.popBackStack();
                FragmentTransaction txn = fragmentManager.beginTransaction();
                txn.commitAllowingStateLoss();
                return true;
            }
        }
        return false;
    }

    public void setBackAfterOk(boolean backAfterOk) {
        FragmentActivity activity = getActivity();
        if (activity instanceof BelsatroScreenActivity) {
            ((BelsatroScreenActivity) activity).setBackAfterOk(backAfterOk);
        }
    }

    public void setHasDoneButton(boolean hasDoneButton) {
        FragmentActivity activity = getActivity();
        if (activity instanceof BelsatroScreenActivity) {
            ((BelsatroScreenActivity) activity).setHasDoneButton(hasDoneButton);
        }
    }

    public void setDoneButtonText(String text) {
        FragmentActivity activity = getActivity();
        if (activity instanceof BelsatroScreenActivity) {
            ((BelsatroScreenActivity) activity).setDoneButtonText(text);
        }
    }

    /**
     * Throws NullPointerException while layout is null, for example after onDetach.
     */
    public final <T extends View> T findViewById(int id) {
        return this.layout.findViewById(id);
    }


    /**
     * Returning true marks the back press as handled; by default only a non-empty back stack
     * counts.
     */
    public boolean onBackPressed() {
        return popBackStack();
    }

    public void setLogTag(String logTag) {
        this.logTag = logTag;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public boolean getDebug() {
        return this.debug;
    }

    /**
     * Levels passed to QLog: d is 0, e is 1, w is 2 and i is 3. All of them use the global
     * QLog.getDebug(), not this fragment's debug flag.
     */
    public void e(String msg, Object... params) {
        QLog.log(null, this.logTag, msg, 1, QLog.getDebug(), params);
    }

    public void e(Throwable e, String msg, Object... params) {
        QLog.log(e, this.logTag, msg, 1, QLog.getDebug(), params);
    }

    /**
     * Logs a warning message with params.
     *
     * @param msg    to log as warning
     * @param params to fill placeholders in msg
     */
    public void w(String msg, Object... params) {
        QLog.log(null, this.logTag, msg, 2, QLog.getDebug(), params);
    }

    /**
     * Logs a warning message with params.
     *
     * @param msg    to log as warning
     * @param params to fill placeholders in msg
     */
    public void w(Throwable e, String msg, Object... params) {
        QLog.log(e, this.logTag, msg, 2, QLog.getDebug(), params);
    }

    public void i(String msg, Object... params) {
        QLog.log(null, this.logTag, msg, 3, QLog.getDebug(), params);
    }

    public void i(Throwable e, String msg, Object... params) {
        QLog.log(e, this.logTag, msg, 3, QLog.getDebug(), params);
    }

    public void d(String msg, Object... params) {
        QLog.log(null, this.logTag, msg, 0, QLog.getDebug(), params);
    }

    public void d(Throwable e, String msg, Object... params) {
        QLog.log(e, this.logTag, msg, 0, QLog.getDebug(), params);
    }

    public boolean isActivityOnTop() {
        // Any other host, like no host, is not on top.
        BelsatroBaseActivity activity = getBaseActivity();
        if (activity == null) return false;
        return activity.isActivityOnTop();
    }

    @Override
    public boolean handleMessage(Message msg) {//Not in use
        return false;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        BelsatroBaseActivity activity = this.getBaseActivity();
        if (activity != null && this instanceof OnBackListener) {
            activity.addOnBackListener((OnBackListener) this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eventService.addCallback(this);
        // Read once per instance, so a later window resize leaves these values unchanged until the
        // fragment is created again.
        width = BelsatroUtil.view().getWindowWidth(BelsatroSettings.getContext());
        height = BelsatroUtil.view().getWindowHeight(BelsatroSettings.getContext());
    }

    @Override
    public void onDestroy() {
        // Removed before super.onDestroy to balance addCallback in onCreate.
        eventService.removeCallback(this);
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        // Cleared first so updateContent stops drawing into a view that no longer belongs to a
        // host. Listener removal runs before super.onDetach, while getActivity still returns the
        // host.
        this.layout = null;
        BelsatroBaseActivity activity = this.getBaseActivity();
        if (activity != null && this instanceof OnBackListener) {
            activity.removeOnBackListener((OnBackListener) this);
        }
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        this.isFragmentOnTop = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // isFragmentOnTop is true only between onResume and onPause.
        this.isFragmentOnTop = true;
    }

    @Nullable
    public BelsatroBaseActivity getBaseActivity() {
        FragmentActivity activity = getActivity();
        if (activity instanceof BelsatroBaseActivity) {
            return ((BelsatroBaseActivity) activity);
        } else if (activity != null) {
            this.w("BelsatroBaseFragment attached to other than BelsatroBaseActivity! [%s]", activity.getClass().getSimpleName());
        } else {
            this.w("BelsatroBaseFragment attached to null activity?");
        }
        return null;
    }

    /**
     * This fragment's container id; a pager page has none, so then the id of the view its view sits in.
     */
    private int getContainerId() {
        View view = this.getView();
        if (this.getId() != 0 || view == null || !(view.getParent() instanceof View)) {
            return this.getId();
        }
        return ((View) view.getParent()).getId();
    }

    /**
     * The manager hides and shows only views in a container, so a pager page's view is hidden here.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        View view = this.getView();
        if (this.getId() == 0 && view != null) {
            view.setVisibility(hidden ? View.GONE : View.VISIBLE);
        }
    }

    public final void replaceFragment(int container, Fragment fragment, boolean addToBackStack) {
        this.replaceFragment(container, fragment, addToBackStack, false);
    }

    /**
     * Uses the child fragment manager, so container must lie inside this fragment's own view.
     * Without a fragment, nothing is replaced.
     */
    public final void replaceFragment(int container, Fragment fragment, boolean addToBackStack, boolean altAnim) {
        if(!this.isAdded()) return;
        FragmentTransaction fragmentTransaction = this.getChildFragmentManager().beginTransaction();
        if (altAnim) {
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_bottom, R.anim.go_down, R.anim.come_up, R.anim.slide_out_bottom);
        }

        if (fragment != null) {
            fragmentTransaction.replace(container, fragment, fragment.getClass().getSimpleName());
        }

        // Commit the transaction
        if (fragment != null && addToBackStack) {
            fragmentTransaction.addToBackStack(fragment.getClass().getSimpleName());
            fragmentTransaction.commit();
        } else {
            fragmentTransaction.commitNow();
        }
    }

    public final void replaceSelf(Fragment fragment) {
        this.replaceSelf(fragment, false);
    }

    /**
     * The new fragment takes over this fragment's container id, with replace when that view is a
     * ViewGroup and add otherwise.
     */
    public final void replaceSelf(Fragment fragment, boolean altAnim) {
        Activity activity = getBaseActivity();
        if(activity == null || !this.isAdded()) {
            return;
        }

        FragmentManager fragmentManager = this.getParentFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (altAnim) {
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_bottom, R.anim.go_down, R.anim.come_up, R.anim.slide_out_bottom);
        }

        fragmentTransaction.hide(this);//Hide myself
        int containerId = this.getContainerId();

        //Remove other fragments up the hierarchy as well
        List<Fragment> fragments = fragmentManager.getFragments();
        for (Fragment f : fragments) {
            if (f != null) {
                if (f.getId() == containerId && f != this) {
                    fragmentTransaction.remove(f);
                }
            }
        }

        //Add fragment
        if (fragment != null) {
            View vg = activity.findViewById(containerId);
            //Replace inside a view group container, otherwise add
            if (vg instanceof ViewGroup) {
                fragmentTransaction.replace(containerId, fragment, fragment.getClass().getSimpleName());
                this.validateViewGroup(fragment, (ViewGroup) vg);
            } else {
                fragmentTransaction.add(containerId, fragment, fragment.getClass().getSimpleName());
            }
        }

        // Commit the transaction
        try {
            fragmentTransaction.commitNow();
        } catch (Exception e) {
            this.w(e, "Error performing fragment replaceSelf");
            if (fragment != null) {
                //Retry later if allowed
                if (BelsatroUtil.api().shouldTryAgain(fragment.hashCode(), 2)) {
                    // The retry runs the whole method again, so it returns early if this fragment
                    // is no longer added. Retries are counted by the new fragment's hashCode.
                    BelsatroWorkService.runOnUiThreadDelayed(() -> replaceSelf(fragment, altAnim), 300L);
                }
            }
        }
    }
}
