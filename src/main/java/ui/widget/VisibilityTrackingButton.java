package ui.widget;

import android.annotation.SuppressLint;
import android.widget.ImageButton;

/**
 * Image button that remembers the visibility set through {@link #setVisibility(int)}, separately from
 * visibility that is only applied.
 */
@SuppressLint("AppCompatCustomView")
public class VisibilityTrackingButton extends ImageButton {

    /**
     * Applies the visibility. It is stored as the "user set visibility" only when {@code isUserSet} is true.
     */
    public final void applyVisibility(int visibility, boolean isUserSet) {
        // Calls super directly; going through this class's setVisibility would loop back into this
        // method.
        super.setVisibility(visibility);
        if (isUserSet) {
            // Only user-set calls update the stored value, so visibility applied with isUserSet
            // false is not tracked.
            userSetVisibility = visibility;
        }
    }

    /**
     * Gets the visibility that the user set with {@link #setVisibility(int)}.
     */
    public final int getUserSetVisibility() {
        return userSetVisibility;
    }

    /**
     * Every outside setVisibility call counts as user-set.
     */
    @Override
    public void setVisibility(int visibility) {
        applyVisibility(visibility, true);
    }

    /**
     * Starts at 0, which equals View.VISIBLE, until the first user-set call.
     */
    public int userSetVisibility;

    protected VisibilityTrackingButton() {
        super(null);
    }
}
