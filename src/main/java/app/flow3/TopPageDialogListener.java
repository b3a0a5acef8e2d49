/*
 * Dialog button listener that opens the top page with a new transition and then finishes the
 * activity that showed the dialog; handleDucError uses it on the issuance wait screen.
 */
package app.flow3;

import app.dialog2.SerializableDialogButtonClickListener;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import toppage.TopPageParams;

import jp.belvevio.edyapp.android.view.top.TopPage;

public final class TopPageDialogListener implements SerializableDialogButtonClickListener {

    @Override
    public void onButtonClick(FragmentActivity activity, DialogInterface dialog, int which) {
        TopPage.startTopPage(activity, new TopPageParams.TopPageTransition(), false);
        activity.finish();
    }
}
