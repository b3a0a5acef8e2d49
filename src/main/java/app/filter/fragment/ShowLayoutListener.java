/*
 * Listener for LoadingFilterFragment's show animation. It makes the overlay layout visible as the
 * animation starts, and clears the fragment's visible flag when it ends so that a later show can
 * run.
 */
package app.filter.fragment;

import android.view.animation.Animation;
import android.widget.FrameLayout;

public final class ShowLayoutListener
implements Animation.AnimationListener {
    public final LoadingFilterFragment fragment;
    public final FrameLayout layout;

    public ShowLayoutListener(LoadingFilterFragment loadingFilterFragment, FrameLayout frameLayout) {
        this.fragment = loadingFilterFragment;
        this.layout = frameLayout;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        this.fragment.visible = false;
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        // 0 is View.VISIBLE. The layout is made visible here so the fade-in can be seen even if
        // the layout was hidden before.
        this.layout.setVisibility(0);
    }
}
