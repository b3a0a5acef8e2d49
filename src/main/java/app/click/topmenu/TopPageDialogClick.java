/*
 * Starts the my-page login through TopPage's view model when a dialog button is tapped. The which
 * and dialog arguments are ignored, so every button acts the same.
 */
package app.click.topmenu;

import android.content.DialogInterface;

import java.io.Serializable;

import androidx.fragment.app.FragmentActivity;
import app.dialog2.SerializableDialogButtonClickListener;
import jp.belvevio.edyapp.android.view.top.TopPage;

/**
 * TopPage で表示するダイアログのボタンタップのクリックリスナー
 */
public final class TopPageDialogClick implements SerializableDialogButtonClickListener, Serializable {
    @Override
    public final void onButtonClick(FragmentActivity fragment, DialogInterface dialog, int which) {
        // Any other FragmentActivity, or null, yields no page, and the click is then ignored.
        TopPage page = fragment instanceof TopPage ? (TopPage) fragment : null;
        if (page != null) {
            page.viewModel.startMyPageLogin(page);
        }
    }
}
