/*
 * Runs when the charge button's click animation ends: hides the soft keyboard if a view has focus,
 * then calls onAuthError on the hosting activity when it implements the charge input listener.
 * ChargeClickListener attaches it right after starting the animation and supplies the fragment
 * through its public field.
 */
package jp.belvevio.edyapp.android.view.charge.fragment;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.FragmentActivity;

public final class ChargeAnimationListener implements Animation.AnimationListener {

    public final ChargeClickListener listener;

    public ChargeAnimationListener(ChargeClickListener clickListener) {
        this.listener = clickListener;

    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        FragmentActivity activity = listener.fragment.getActivity();
        // The fragment may be detached by the time the animation ends, leaving no activity, and
        // then nothing is done.
        if (activity == null) {
            return;
        }
        // Only a focused view gives a window token to hide the keyboard from; with no focus the
        // keyboard step is skipped.
        View v = activity.getCurrentFocus();
        if (v != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        if (activity instanceof ChargeInputFragment.ChargeInputListener) {
            ((ChargeInputFragment.ChargeInputListener) activity).onAuthError(activity);
        }
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
        // メソッド未使用
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        // メソッド未使用
    }
}
