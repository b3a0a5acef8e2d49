/*
 * Starts the top page from a NoCreditCardExistError screen and finishes that screen once a dialog
 * is dismissed. The class is Serializable so it can be stored wherever a
 * SerializableDialogDismissListener is expected.
 */
package app.error;

import app.dialog2.SerializableDialogDismissListener;
import toppage.TopPageParams;
import reflect.signature.Invocation;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import java.io.Serializable;

import jp.belvevio.edyapp.android.common.error.NoCreditCardExistError;
import jp.belvevio.edyapp.android.view.top.TopPage;

public final class NoCreditCardDialogListener implements SerializableDialogDismissListener, Serializable {
    public final NoCreditCardExistError error;

    public NoCreditCardDialogListener(NoCreditCardExistError noCreditCardExistError) {
        this.error = noCreditCardExistError;
    }

    @Override // app.dialog2.SerializableDialogDismissListener
    public final void onDismiss(FragmentActivity activity, DialogInterface dialog) {
        Invocation.InvocationTarget screenJoinPoint = NoCreditCardExistError.joinPoint;
        Activity errorActivity = this.error;
        TopPage.launch(errorActivity, new TopPageParams.TopPageTransition(), false);
        errorActivity.finish();
    }
}
