/*
 * Forwards a checkbox toggle, together with the host activity, to the checkListener held in
 * DialogParams; when no listener is set, the toggle does nothing.
 */
package app.dialog;

import android.widget.CompoundButton;

import androidx.fragment.app.FragmentActivity;

import params.DialogParams;
import app.dialog2.SerializableDialogToggleListener;

public final class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final DialogParams info;
    public final FragmentActivity activity;

    public CheckChangeListener(final FragmentActivity activity,
                                  final DialogParams info) {
        this.info = info;
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(final CompoundButton buttonView,
                                       final boolean isChecked) {
        // The listener is read from info on every toggle rather than stored at construction, so
        // whatever checkListener holds at that moment is used.
        final SerializableDialogToggleListener listener = info.checkListener;

        if (
            null != listener
            ) {
            listener.onToggle(activity, isChecked);
        }
    }
}
