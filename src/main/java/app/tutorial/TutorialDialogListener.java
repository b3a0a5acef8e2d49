/*
 * Serializable dialog button listener that passes the hosting FragmentActivity to
 * DialogAction.Handler.handle, whatever button was pressed.
 */
package app.tutorial;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import app.action.DialogAction;
import app.dialog2.SerializableDialogButtonClickListener;

import java.io.Serializable;

import jp.belvevio.edyapp.android.view.tutorial.Tutorial;

import reflect.signature.Invocation;

public final class TutorialDialogListener implements SerializableDialogButtonClickListener, Serializable {
    @Override
    public final void onButtonClick(FragmentActivity dialog, DialogInterface unused, int which) {
        Invocation.InvocationTarget joinPoint = Tutorial.onCreateJoinPoint;
        int code = DialogAction.flag;
        // The which argument is not consulted, so every button takes the same path.
        DialogAction.Handler.handle(dialog);
    }
}
