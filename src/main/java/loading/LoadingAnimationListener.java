package loading;

import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;

/**
 * The fade-in of a LoadingFragment's layout: makes the layout visible when it starts and marks the
 * overlay shown (no longer animating) when it ends.
 */
public final class LoadingAnimationListener implements Animation.AnimationListener {
    public final LoadingFragment fragment;
    public final FrameLayout layout;

    public LoadingAnimationListener(LoadingFragment fragment, FrameLayout layout) {
        this.fragment = fragment;
        this.layout = layout;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        layout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        fragment.animating = false;
        fragment.shown = true;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
