/*
 * Dialog button listener that opens the top page but, unlike OpenMainPageAndFinish, leaves the
 * current activity running; TakeOverCallback attaches it to its network-error dialog.
 */
package app.flow3;

import app.dialog2.SerializableDialogButtonClickListener;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import toppage.TopPageParams;

import jp.belvevio.edyapp.android.view.top.TopPage;

public final class OpenMainPageListener implements SerializableDialogButtonClickListener {
    public OpenMainPageListener() {
    }

    @Override
    public final void onButtonClick(FragmentActivity fragment, DialogInterface dialog, int which) {
        TopPage.startTopPage(fragment, new TopPageParams.TopPageTransition(), false);
    }
}
