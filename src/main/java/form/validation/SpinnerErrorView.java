/*
 * Shows one spinner's validation result. onResult sets the spinner's error background through
 * ErrorIndicator, then shows the error area with the message mapped to the error, or hides it when
 * none is found.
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

public final class SpinnerErrorView implements ResultListener {
    public final WeakReference<Spinner> spinner;
    public final WeakReference<View> errorView;
    public final WeakReference<TextView> errorText;
    public final ArrayList<AuthSessionRef> messages;

    public SpinnerErrorView(ArrayList<AuthSessionRef> messages, Spinner spinner, View errorView, TextView errorText) {
        this.messages = messages;
        this.spinner = new WeakReference<Spinner>(spinner);
        this.errorView = new WeakReference<View>(errorView);
        this.errorText = new WeakReference<TextView>(errorText);
    }

    @Override
    public void onResult(boolean valid, ValidationError error) {
        Spinner spinner = this.spinner.get();
        View errorView = this.errorView.get();
        TextView errorText = this.errorText.get();
        String errorMessage = null;
        // The views are held weakly; once any of them is collected, the call does nothing.
        if ((spinner == null) || (errorText == null) || (errorView == null)) {
            return;
        }
        // The lookup compares service by reference and stops at the first match, so a later
        // duplicate entry is never used.
        for (AuthSessionRef container : messages) {
            if (error == container.service) {
                errorMessage = container.token;
                break;
            }
        }
        ErrorIndicator.setErrorBackground(valid, spinner);//エラー時の背景設定
        // A passing result still shows text if the list maps NO_ERROR to a message.
        if (errorMessage != null) {
            errorView.setVisibility(View.VISIBLE);
            errorText.setText(errorMessage);
        } else {
            errorView.setVisibility(View.GONE);
        }
    }
}
