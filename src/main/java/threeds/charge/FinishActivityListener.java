/*
 * Dialog button handler that, whichever button was pressed, sets the activity's result to 0
 * (RESULT_CANCELED) and finishes it.
 */
package threeds.charge;

import app.dialog2.SerializableDialogButtonClickListener;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

public final class FinishActivityListener implements SerializableDialogButtonClickListener {
    @Override
    public void onButtonClick(FragmentActivity activity, DialogInterface dialog, int which) {
        activity.setResult(0);
        activity.finish();
    }
}
