/*
 * Supplies elevation behaviour for a FloatingActionButton: it reports elevation from r, computes
 * padding in d, and in h builds a StateListAnimator of elevation and translationZ animations that
 * is set on r. The padding rule in d and usesCompatPadding share one condition, and the rect is
 * zeroed exactly when usesCompatPadding returns false.
 */
package app.fab;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.floatingactionbutton.d_2;

import java.util.ArrayList;

public final class LollipopFabImpl extends d_2 {

    public LollipopFabImpl(FloatingActionButton r, FloatingActionButton.b_2 s) {
        super(r, s);
    }

    @Override
    public final float c() {
        return this.r.getElevation();
    }

    @Override
    public final void d(Rect rect) {
        // When the j flag reached through s is set, the padding comes from super.d; otherwise it
        // depends on b and on the sign of r.getSizeDimension().
        if (((FloatingActionButton.b_2) this.s).this$0.j) {
            super.d(rect);
        } else if (!this.b || this.r.getSizeDimension() >= 0) {
            rect.set(0, 0, 0, 0);
        } else {
            // Reached only when b is true and the size is negative; for example a size of -48
            // gives (0 - -48) / 2 = 24 on every side.
            int padding = (0 - this.r.getSizeDimension()) / 2;
            rect.set(padding, padding, padding, padding);
        }
    }

    @Override
    public final void e() {}

    @Override
    public final void f() {
        this.j();
        throw null;
    }

    @Override
    public final void g(int[] drawableState) {}

    @Override
    public final void h(float elevation, float hoveredFocusedTranslationZ, float pressedTranslationZ) {
        int sdkInt = Build.VERSION.SDK_INT;
        // State specs are added in order, and a StateListAnimator plays the animator of the first
        // spec matching the view's state, so x, y, z and A are tried before B and C.
        StateListAnimator stateListAnimator = new StateListAnimator();
        // The specs x, y, z and A each set elevation at once and move translationZ to the given
        // value over 100 ms.
        AnimatorSet pressedSet = this.createElevationAnimator(elevation, pressedTranslationZ);
        stateListAnimator.addState(d_2.x, pressedSet);
        AnimatorSet hoveredFocusedSet = this.createElevationAnimator(elevation, hoveredFocusedTranslationZ);
        stateListAnimator.addState(d_2.y, hoveredFocusedSet);
        AnimatorSet focusedSet = this.createElevationAnimator(elevation, hoveredFocusedTranslationZ);
        stateListAnimator.addState(d_2.z, focusedSet);
        AnimatorSet hoveredSet = this.createElevationAnimator(elevation, hoveredFocusedTranslationZ);
        stateListAnimator.addState(d_2.A, hoveredSet);
        // The B set plays its animators one after another: elevation jumps at once, on API 24 and
        // below translationZ is held at its current value for 100 ms, then it drops to 0 over 100
        // ms, so the sequence lasts 200 ms there and 100 ms on later versions.
        AnimatorSet enabledSet = new AnimatorSet();
        ArrayList animators = new ArrayList();
        float[] elevationValues = new float[]{elevation};
        View view = (View)this.r;
        animators.add(ObjectAnimator.ofFloat(view, "elevation", elevationValues).setDuration(0L));
        if (sdkInt <= 24) {
            float[] currentTranslationValues = new float[]{view.getTranslationZ()};
            animators.add(ObjectAnimator.ofFloat(view, View.TRANSLATION_Z, currentTranslationValues).setDuration(100L));
        }

        float[] zeroValues = new float[]{0.0F};
        animators.add(ObjectAnimator.ofFloat(view, View.TRANSLATION_Z, zeroValues).setDuration(100L));
        enabledSet.playSequentially((Animator[])animators.toArray(new Animator[0]));
        enabledSet.setInterpolator(d_2.w);
        stateListAnimator.addState(d_2.B, enabledSet);
        // The C spec resets both elevation and translationZ to 0.
        AnimatorSet emptySet = this.createElevationAnimator(0.0F, 0.0F);
        stateListAnimator.addState(d_2.C, emptySet);
        view.setStateListAnimator(stateListAnimator);
        if (this.usesCompatPadding()) {
            this.j();
            throw null;
        }

    }

    /**
     * Builds a set that plays an instant elevation change together with a 100 ms translationZ
     * change, both using the interpolator d_2.w; the second parameter serves as the target
     * translationZ for every spec from x to A.
     */
    public final AnimatorSet createElevationAnimator(float elevation, float hoveredFocusedTranslationZ) {
        AnimatorSet animatorSet = new AnimatorSet();
        float[] elevationValues = new float[]{elevation};
        ObjectAnimator elevationAnimator = ObjectAnimator.ofFloat(this.r, "elevation", elevationValues).setDuration(0L);
        float[] translationValues = new float[]{hoveredFocusedTranslationZ};
        ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(this.r, View.TRANSLATION_Z, translationValues).setDuration(100L);
        animatorSet.play((Animator)elevationAnimator).with((Animator)translationAnimator);
        animatorSet.setInterpolator(d_2.w);
        return animatorSet;
    }

    /**
     * Returns true exactly when d does not zero the rect: when j is set, or when b is set and
     * r.getSizeDimension() is negative.
     */
    public final boolean usesCompatPadding() {
        FloatingActionButton.b_2 delegate = (FloatingActionButton.b_2)this.s;
        boolean result;
        if (delegate.this$0.j) {
            result = true;
        } else if (this.b && this.r.getSizeDimension() < 0) {
            result = true;
        } else {
            result = false;
        }

        return result;
    }
}
