/*
 * Holds an error view and its text view through weak references, so the binding does not keep them
 * alive, along with the AuthSessionRef list used to map errors to messages.
 */
package form.validation;

import app.auth.model.AuthSessionRef;
import app.input.validation.ErrorBinding;

import android.view.View;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class ErrorViewBinding implements ErrorBinding {
    public final WeakReference<View> errorView;
    public final WeakReference<TextView> errorText;
    public final ArrayList<AuthSessionRef> messages;

    public ErrorViewBinding(ArrayList<AuthSessionRef> container, View errorView, TextView errorText) {
        this.messages = container;
        this.errorView = new WeakReference<View>(errorView);
        this.errorText = new WeakReference<TextView>(errorText);
    }
}
