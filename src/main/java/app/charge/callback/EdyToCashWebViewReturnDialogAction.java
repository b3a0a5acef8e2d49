package app.charge.callback;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import app.dialog2.SerializableDialogAction;
import jp.belvevio.edyapp.android.view.top.TopPage;
import toppage.TopPageParams;

/**
 * Action of the cash-balance charge page's "member info does not match" dialog: leaving the dialog
 * returns to the top page and closes the charge page beneath it.
 */
public final class EdyToCashWebViewReturnDialogAction implements SerializableDialogAction {

    @Override
    public void onAction(FragmentActivity activity, DialogInterface dialog) {
        if (activity == null) {
            return;
        }
        TopPage.startTopPage(activity, new TopPageParams.TopPageTransition(), false);
        activity.finish();
    }
}
