/*
 * Dialog button listener that opens the top page and then finishes the activity that showed the
 * dialog, so that screen does not stay on the back stack.
 */
package app.flow3;

import app.dialog2.SerializableDialogButtonClickListener;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import toppage.TopPageParams;

import jp.belvevio.edyapp.android.view.top.TopPage;

public final class OpenMainPageAndFinish implements SerializableDialogButtonClickListener {
    public OpenMainPageAndFinish() {
    }

    @Override
    public final void onButtonClick(FragmentActivity fragment, DialogInterface dialog, int which) {
        TopPage.startTopPage(fragment, new TopPageParams.TopPageTransition(), false);
        // Called after starting the top page, so the new screen is already requested when this one
        // closes.
        fragment.finish();
    }
}
