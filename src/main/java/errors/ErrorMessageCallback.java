package errors;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.List;

import app.auth.model.AuthSessionRef;
import app.input.validation.ResultListener;
import app.input.validation.ValidationCallback;
import app.input.validation.ValidationConfig;
import app.input.validation.ValidationError;
import indicator.ErrorIndicator;

/**
 * Shows a validator's result under an input field: the field in error, the message registered for
 * the error kind in the text view and its area shown; on success (or an error kind with no message)
 * the area is hidden. Views are held weakly.
 */
public final class ErrorMessageCallback implements ValidationCallback, ResultListener {
    public final List<AuthSessionRef> messages;
    public final WeakReference<EditText> editRef;
    public final WeakReference<View> areaRef;
    public final WeakReference<TextView> textRef;

    public ErrorMessageCallback(List<AuthSessionRef> messages, EditText edit, View area, TextView text) {
        this.messages = messages;
        this.editRef = new WeakReference<EditText>(edit);
        this.areaRef = new WeakReference<View>(area);
        this.textRef = new WeakReference<TextView>(text);
    }

    /** A check over more than one field (the password and its confirmation) reports here: shown the same way. */
    @Override
    public void onResult(boolean isSuccess, ValidationError error) {
        onValidated(isSuccess, error, null, null);
    }

    @Override
    public void onValidated(boolean isSuccess, ValidationError error, ValidationConfig rules, String value) {
        ErrorIndicator.updateErrorState(editRef.get(), isSuccess);
        String message = null;
        if (!isSuccess) {
            for (AuthSessionRef entry : messages) {
                if (entry.service == error) {
                    message = entry.token;
                    break;
                }
            }
        }
        TextView text = textRef.get();
        if (text != null) {
            text.setText(message == null ? "" : message);
        }
        View area = areaRef.get();
        if (area != null) {
            area.setVisibility(message == null ? View.GONE : View.VISIBLE);
        }
    }
}
