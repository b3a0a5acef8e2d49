/*
 * Animator listener that clears the d field of the given hide-on-scroll behavior when an animation
 * ends.
 */
package app.ui.behavior;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.behavior.HideBottomViewOnScrollBehavior;

public final class HideViewAnimatorListener extends AnimatorListenerAdapter {
    public final HideBottomViewOnScrollBehavior behavior;

    public HideViewAnimatorListener(HideBottomViewOnScrollBehavior behavior) {
        this.behavior = behavior;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        // This also runs for a cancelled animation, because onAnimationEnd follows
        // onAnimationCancel.
        behavior.d = null;
    }
}
