/*
 * Receives a logout result on the top page. On success it opens LogoutConfirm with a new
 * TransitionParameter. Otherwise it shows a standard alert dialog built from two string resources.
 */
package app.click.topmenu;

import android.content.Intent;

import app.dialog.StandardAlertDialogFragment;
import model.LogoutModel;
import params.DialogParams;
import jp.belvevio.edyapp.android.common.livedata.DataWithError;
import jp.belvevio.edyapp.android.view.sso.LogoutConfirm;
import jp.belvevio.edyapp.android.view.top.TopPage;
import kotlin.jvm.functions.Function1;

public final class TopPageLogoutHandler implements Function1 {
    public final TopPage page;

    public TopPageLogoutHandler(TopPage topPage) {
        this.page = topPage;
    }

    @Override
    public final Object invoke(Object event) {
        DataWithError result = (DataWithError) event;
        TopPage self = this.page;
        if (result.isSuccess()) {
            // The parameter keeps its default values; nothing from result is carried over to
            // LogoutConfirm.
            LogoutModel.TransitionParameter params = new LogoutModel.TransitionParameter();
            Intent intent = new Intent(self, LogoutConfirm.class);
            intent.putExtra("TRANSITION_PARAMETER", params);
            self.startActivity(intent);
        } else {
            DialogParams dialogParams = new DialogParams();
            // The second string goes into positiveLabel, so it becomes the button text, not a
            // message body.
            String title = self.getString(2131756401);
            String message = self.getString(2131755312);
            dialogParams.title = title;
            dialogParams.positiveLabel = message;
            dialogParams.dismissListener = null;
            StandardAlertDialogFragment.showDialog(self, dialogParams);
        }

        // Always returns null whichever branch ran.
        return null;
    }
}
