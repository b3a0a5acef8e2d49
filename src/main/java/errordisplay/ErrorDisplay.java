package errordisplay;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.List;

import app.auth.model.AuthSessionRef;
import app.input.validation.ValidationCallback;
import app.input.validation.ValidationConfig;
import app.input.validation.ValidationError;
import indicator.ErrorIndicator;

/**
 * Shows a validator's result on an input field and its error area (an included layout whose text
 * view holds the message): the field in error and the area with the message registered for the
 * error kind, or the area hidden when the input is valid.
 */
public final class ErrorDisplay implements ValidationCallback {
    public final List<AuthSessionRef> messages;
    public final WeakReference<EditText> editRef;
    public final WeakReference<View> errorAreaRef;
    public final WeakReference<TextView> messageViewRef;

    public ErrorDisplay(List<AuthSessionRef> messages, EditText edit, View errorArea, TextView messageView) {
        this.messages = messages;
        this.editRef = new WeakReference<EditText>(edit);
        this.errorAreaRef = new WeakReference<View>(errorArea);
        this.messageViewRef = new WeakReference<TextView>(messageView);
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
        TextView messageView = messageViewRef.get();
        if (messageView != null) {
            messageView.setText(message);
        }
        View errorArea = errorAreaRef.get();
        if (errorArea != null) {
            // No message (valid input, or a kind without a registered text) hides the area.
            errorArea.setVisibility(message == null ? View.GONE : View.VISIBLE);
        }
    }
}
