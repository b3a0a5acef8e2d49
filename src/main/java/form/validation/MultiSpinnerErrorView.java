/*
 * Shows one validation result across three weakly held spinners and a shared error area. onResult
 * looks up the message for the reported error in the AuthSessionRef list, marks all three spinners
 * through ErrorIndicator, and either shows the error view with that text or hides it when no entry
 * matches.
 */
package form.validation;

import app.auth.model.AuthSessionRef;
import indicator.ErrorIndicator;
import app.input.validation.ResultListener;
import app.input.validation.ValidationError;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class MultiSpinnerErrorView implements ResultListener {
    public final WeakReference<Spinner> firstSpinner;
    public final WeakReference<Spinner> secondSpinner;
    public final WeakReference<Spinner> thirdSpinner;
    public final WeakReference<View> errorView;
    public final WeakReference<TextView> errorText;
    public final ArrayList<AuthSessionRef> messages;

    public MultiSpinnerErrorView(ArrayList<AuthSessionRef> messages, Spinner firstSpinner, Spinner secondSpinner, Spinner thirdSpinner, View errorView, TextView errorText) {
        this.messages = messages;
        this.firstSpinner = new WeakReference<Spinner>(firstSpinner);
        this.secondSpinner = new WeakReference<Spinner>(secondSpinner);
        this.thirdSpinner = new WeakReference<Spinner>(thirdSpinner);
        this.errorView = new WeakReference<View>(errorView);
        this.errorText = new WeakReference<TextView>(errorText);
    }

    @Override
    public void onResult(boolean valid, ValidationError error) {
        Spinner firstView = this.firstSpinner.get();
        Spinner secondView = this.secondSpinner.get();
        Spinner thirdView = this.thirdSpinner.get();
        View view;
        TextView errorText;
        // If any view has been collected, the result is dropped. The assignments inside the
        // condition run only after the spinner checks pass.
        if ((firstView == null) || (secondView == null) || (thirdView == null) || ((errorText = this.errorText.get()) == null) || ((view = this.errorView.get()) == null)) {
            return;
        }
        String errMessage = null;
        // Entries are matched by reference on service, and the first match wins. NO_ERROR shows
        // text only if the list has an entry for it; otherwise the area is hidden.
        for (AuthSessionRef message : messages) {
            if (error == message.service) {
                errMessage = message.token;
                break;
            }
        }
        // Every spinner gets the same valid flag, since one result covers all three.
        ErrorIndicator.setErrorBackground(valid, firstView);
        ErrorIndicator.setErrorBackground(valid, secondView);
        ErrorIndicator.setErrorBackground(valid, thirdView);
        if (errMessage != null) {
            view.setVisibility(View.VISIBLE);
            errorText.setText(errMessage);
        } else {
            view.setVisibility(View.GONE);
        }
    }
}
