package chargebase;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import jp.belvevio.edyapp.android.view.charge.PointCharge;

/** Closes the point charge popup once it has slid out. */
public final class FinishAnimationListener extends AnimatorListenerAdapter {
    private final PointCharge charge;

    public FinishAnimationListener(PointCharge charge) {
        this.charge = charge;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        charge.finishWithoutAnimation();
    }
}
