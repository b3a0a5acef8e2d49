/*
 * Full-screen loading overlay driven by the static show and hide methods. Both find or create the
 * fragment in a container and animate the layout base_fragment_layout_loading_filter over 150 ms.
 * Three public flags coordinate the animations. hidden says whether the overlay should be on
 * screen. visible is true while the show animation runs and is cleared by ShowLayoutListener.
 * animating is true while the hide animation runs and is cleared by RemoveFragmentListener, which
 * then removes the fragment.
 */
package app.filter.fragment;

import jp.belvevio.edyapp.R;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class LoadingFilterFragment extends Fragment {
    // set while the show animation runs
    public boolean visible = false;
    // set while the hide animation runs
    public boolean animating = false;
    /**
     * True until a show animation starts and set again when a hide starts. show needs it true and
     * hide needs it false.
     */
    public boolean hidden = true;

    /**
     * Reuses a LoadingFilterFragment already in containerId or adds a new one, then fades the
     * overlay layout in.
     */
    public static void show(FragmentActivity activity,
                            int containerId) {
        FragmentManager manager = activity.getSupportFragmentManager();
        Fragment fragment = manager.findFragmentById(containerId);
        FragmentTransaction transaction = manager.beginTransaction();

        LoadingFilterFragment loadingFilterFragment;

        // A fragment of another type in the container is left in place, and the new overlay is
        // added alongside it.
        if (fragment != null && fragment instanceof LoadingFilterFragment) {
            transaction.show(fragment);

            loadingFilterFragment = (LoadingFilterFragment) fragment;
        } else {
            loadingFilterFragment = new LoadingFilterFragment();
            transaction.add(containerId, loadingFilterFragment, null);
        }
        transaction.commitAllowingStateLoss();
        // Runs the commit now so that a newly added fragment is attached and getActivity returns
        // the host below. Otherwise a new fragment would have no activity yet, and the show
        // animation would be skipped.
        manager.executePendingTransactions();

        Activity hostActivity = loadingFilterFragment.getActivity();
        if (hostActivity != null && !loadingFilterFragment.visible && loadingFilterFragment.hidden) {
            FrameLayout layout = hostActivity.findViewById(R.id.base_fragment_layout_loading_filter);
            Animation anim = AnimationUtils.loadAnimation(hostActivity, R.anim.show_from_none);
            anim.setDuration(150L);
            anim.setAnimationListener(new ShowLayoutListener(loadingFilterFragment, layout));
            // The flags change only when the layout exists, so a missing layout leaves the state
            // as it was and a later call can retry.
            if (layout != null) {
                loadingFilterFragment.hidden = false;
                loadingFilterFragment.visible = true;
                loadingFilterFragment.animating = false;
                layout.startAnimation(anim);
            }
        }
    }

    /**
     * Does nothing unless a LoadingFilterFragment occupies containerId. The transaction begun here
     * is committed only by RemoveFragmentListener, once the fade-out ends.
     */
    public static void hide(FragmentActivity activity, int containerId) {
        FragmentManager manager = activity.getSupportFragmentManager();
        Fragment fragment = manager.findFragmentById(containerId);
        if (fragment != null && fragment instanceof LoadingFilterFragment) {
            FragmentTransaction transaction = manager.beginTransaction();
            LoadingFilterFragment loadingFilterFragment = (LoadingFilterFragment) fragment;

            Activity hostActivity = loadingFilterFragment.getActivity();
            if (hostActivity != null && !loadingFilterFragment.animating && !loadingFilterFragment.hidden) {
                Animation animation = AnimationUtils.loadAnimation(hostActivity, R.anim.hide_to_none);
                animation.setDuration(150L);
                animation.setAnimationListener(new RemoveFragmentListener(loadingFilterFragment, transaction, fragment));
                FrameLayout layout = hostActivity.findViewById(R.id.base_fragment_layout_loading_filter);
                if (layout != null) {
                    // Setting hidden lets a show called during the fade-out start again. animating
                    // blocks a second hide until this animation ends.
                    loadingFilterFragment.hidden = true;
                    loadingFilterFragment.visible = false;
                    loadingFilterFragment.animating = true;
                    layout.startAnimation(animation);
                }
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_loading_filter, container, false);
        // Setting a click listener makes the overlay view clickable, so taps on it are consumed
        // rather than reaching the views beneath it.
        view.setOnClickListener(new LoadingFilterClickListener());
        return view;
    }
}
