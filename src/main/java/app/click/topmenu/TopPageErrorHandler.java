/*
 * Receives a DataWithError event on the top page and shows an error dialog built by
 * ErrorDialogFactory. Errors whose cause is an InvalidRequestException are dropped without any
 * dialog.
 */
package app.click.topmenu;

import app.auth.request.InvalidRequestException;
import app.dialog.StandardAlertDialogFragment;
import app.errordialog.ErrorDialogFactory;
import jp.belvevio.edyapp.android.common.livedata.DataWithError;
import jp.belvevio.edyapp.android.view.top.TopPage;
import kotlin.jvm.functions.Function1;

public final class TopPageErrorHandler implements Function1 {
    public final TopPage page;

    public TopPageErrorHandler(TopPage topPage) {
        this.page = topPage;
    }

    @Override
    public final Object invoke(Object event) {
        DataWithError error = (DataWithError) event;
        TopPage self = this.page;
        Throwable ex = error.getError(self);
        // ex is dereferenced without a null check, so a null error throws here. The dialog then
        // reads the error again instead of reusing ex.
        if (!(ex.getCause() instanceof InvalidRequestException)) {
            StandardAlertDialogFragment.showDialog(self, ErrorDialogFactory.create(self, error.getError(self)));
        }

        // Always returns null; callers get no value from this function.
        return null;
    }
}
