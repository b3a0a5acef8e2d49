/*
 * Finishes LoadingFilterFragment.hide. When the fade-out ends, it clears the fragment's animating
 * flag and commits the removal that hide left pending.
 */
package app.filter.fragment;

import android.view.animation.Animation;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

public final class RemoveFragmentListener
implements Animation.AnimationListener {
    /**
     * The fragment whose animating flag is cleared at the end of the animation.
     */
    public final LoadingFilterFragment fragment;
    public final FragmentTransaction transaction;
    /**
     * The fragment actually removed. hide passes the same object as the first argument.
     */
    public final Fragment fragment2;

    public RemoveFragmentListener(LoadingFilterFragment loadingFilterFragment, FragmentTransaction fragmentTransaction, Fragment fragment) {
        this.fragment = loadingFilterFragment;
        this.transaction = fragmentTransaction;
        this.fragment2 = fragment;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        this.fragment.animating = false;

        FragmentTransaction fragmentTransaction = this.transaction;
        // A null transaction still clears the flag but leaves the fragment attached.
        if (fragmentTransaction != null) {
            fragmentTransaction.remove(this.fragment2);
            // Allows state loss because the animation can end after the activity has saved its
            // state, when a plain commit would throw.
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
