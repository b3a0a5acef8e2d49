/*
 * Reacts to a dialog button by starting the MyPage login through TopPageViewModel.startMyPageLogin
 * on the top page.
 */
package app.click.topmenu;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import app.dialog2.SerializableDialogButtonClickListener;

import java.io.Serializable;

import jp.belvevio.edyapp.android.view.top.TopPage;

public final class PageDialogButtonListener implements SerializableDialogButtonClickListener, Serializable {
    @Override
    public final void onButtonClick(FragmentActivity target, DialogInterface dialog, int which) {
        TopPage page;
        // Any target other than a TopPage, including null, is ignored, and the button index is
        // never consulted.
        if (target instanceof TopPage) {
            page = (TopPage) target;
        } else {
            page = null;
        }
        if (page != null) {
            TopPageViewModel model = page.viewModel;
            model.startMyPageLogin(page);
        }
    }
}
