/*
 * Before each draw pass, copies the current rotation of fabImpl.r into fabImpl.l whenever the two
 * differ.
 */
package app.fab;

import android.view.ViewTreeObserver;

import com.google.android.material.floatingactionbutton.d_2;

public final class PreDrawRotationListener implements ViewTreeObserver.OnPreDrawListener {

    public final d_2 fabImpl;

    public PreDrawRotationListener(d_2 fabImpl) {
        this.fabImpl = fabImpl;
    }

    @Override
    public final boolean onPreDraw() {
        d_2 fabImpl = this.fabImpl;

        float currentRotation = fabImpl.r.getRotation();
        if (fabImpl.l != currentRotation) {
            fabImpl.l = currentRotation;
        }
        // Returning true lets the draw pass go ahead; false would cancel it.
        return true;
    }
}
