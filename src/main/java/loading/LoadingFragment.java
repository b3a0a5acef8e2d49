package loading;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

/**
 * The fading loading overlay of a web screen (ThreeDSBrowser): the screen adds it to its overlay
 * container and fades the layout {@link #viewId} in; {@link #hide} fades it out and removes it.
 * The flags keep a second show or hide from starting while one runs.
 */
public class LoadingFragment extends Fragment {

    /** Id of the overlay's layout, the view that fades in and out. */
    public static final int viewId = 2131296594;

    /** True while the fade-in or fade-out runs. */
    public boolean animating = false;
    /** True until the overlay is shown, and again from the start of a hide. */
    public boolean hidden = true;
    /** True once the fade-in has ended. */
    public boolean shown = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout layout = new FrameLayout(inflater.getContext());
        layout.setId(viewId);
        layout.setClickable(true);
        layout.setVisibility(View.INVISIBLE);
        ProgressBar progress = new ProgressBar(inflater.getContext());
        layout.addView(progress, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
        return layout;
    }

    /**
     * Fades out and removes the loading overlay of the activity, if one is showing; does nothing
     * while a fade-out already runs.
     */
    public static void hide(FragmentActivity activity) {
        FragmentManager manager = activity.getSupportFragmentManager();
        for (Fragment fragment : manager.getFragments()) {
            if (!(fragment instanceof LoadingFragment)) {
                continue;
            }
            LoadingFragment loading = (LoadingFragment) fragment;
            Activity host = loading.getActivity();
            if (host == null || loading.hidden) {
                continue;
            }
            loading.hidden = true;
            loading.shown = false;
            View layout = host.findViewById(viewId);
            if (layout == null) {
                manager.beginTransaction().remove(loading).commitAllowingStateLoss();
                continue;
            }
            loading.animating = true;
            Animation animation = new AlphaAnimation(1.0f, 0.0f);
            animation.setDuration(150L);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation a) {
                }

                @Override
                public void onAnimationEnd(Animation a) {
                    loading.animating = false;
                    layout.setVisibility(View.GONE);
                    if (loading.isAdded()) {
                        manager.beginTransaction().remove(loading).commitAllowingStateLoss();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation a) {
                }
            });
            layout.startAnimation(animation);
        }
    }
}
