/*
 * Dialog button handler. When the hosting activity is a TopPage, it asks that page's view model to
 * start the my-page login; for any other host it does nothing.
 */
package app.click.topmenu;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import app.dialog2.SerializableDialogButtonClickListener;

import java.io.Serializable;

import jp.belvevio.edyapp.android.view.top.TopPage;

public final class TopPageDialogClickListener implements SerializableDialogButtonClickListener, Serializable {
    @Override
    public final void onButtonClick(FragmentActivity fragment, DialogInterface dialog, int which) {
        TopPage page;
        if (fragment instanceof TopPage) {
            page = (TopPage) fragment;
        } else {
            page = null;
        }

        // The button index which is never checked, so every button starts the login.
        if (page != null) {
            page.viewModel.startMyPageLogin(page);
        }
    }
}
