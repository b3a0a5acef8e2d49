/*
 * Shows a security-code dialog set up from the DialogInfo in the DIALOG_INFO argument: its
 * message, cancelability, a submit button and a second button, whose listeners both receive that
 * DialogInfo. The code field is required and is validated on each edit as 3 to 4 characters of the
 * HALF_NUMBER type. A ValidationGroup enables or disables the submit button through
 * ButtonStateListener, and ValidationErrorListener shows or hides an error message under the
 * field. Cancelling runs the DialogInfo's action before the default cancel handling.
 */
package app.charge.dialog;

import app.charge.info.DialogInfo;
import app.dialog2.SerializableDialogAction;
import indicator.ErrorIndicator;
import app.input.validation.EditTextValidator;
import app.input.validation.ValidateType;
import app.input.validation.ValidationCallback;
import app.input.validation.ValidationConfig;
import app.input.validation.ValidationError;
import app.input.validation.ValidationGroup;
import app.input.validation.ValidationStateListener;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;

public class SecurityCodeInputDialogFragment extends DialogFragment {
    public static final int DEFAULT_RESULT = 0;
    public View contentView;

    /**
     * Holds the button weakly so validation callbacks do not keep it reachable; if the button has
     * been collected, state changes are ignored.
     */
    public static final class ButtonStateListener implements ValidationStateListener {
        public final WeakReference<Button> buttonRef;

        public ButtonStateListener(Button button) {
            this.buttonRef = new WeakReference(button);
        }

        @Override
        public final void onValid() {
            Button button = (Button) this.buttonRef.get();
            if (button != null) {
                button.setEnabled(true);
            }
        }

        @Override
        public final void onInvalid() {
            Button button = (Button) this.buttonRef.get();
            if (button != null) {
                button.setEnabled(false);
            }
        }
    }

    /**
     * Finds its views by id under rootView on every call, and does nothing once the activity is
     * gone or finishing.
     */
    public static final class ValidationErrorListener implements ValidationCallback {
        public final WeakReference<FragmentActivity> activityRef;
        public final View rootView;

        public ValidationErrorListener(FragmentActivity activity, View root) {
            this.activityRef = new WeakReference(activity);
            this.rootView = root;
        }

        @Override
        public final void onValidated(boolean isValid, ValidationError error, ValidationConfig validationConfig, String s) {
            FragmentActivity activity = (FragmentActivity) this.activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                View target = this.rootView;
                EditText editText = (EditText) target.findViewById(2131297242);
                View errMsgContainer = target.findViewById(2131296852);
                // Stays empty for any error kind the switch does not list, so such an error shows
                // an empty message.
                String errMsg = "";
                if (isValid) {
                    // Valid input hides the whole error container (8 is View.GONE); invalid input
                    // fills its TextView and shows it (0 is View.VISIBLE).
                    errMsgContainer.setVisibility(8);
                } else {
                    TextView errMsgView = (TextView) errMsgContainer.findViewById(2131296740);
                    switch (error) {
                        case REQUIRED:
                            errMsg = activity.getString(2131755008);
                            break;
                        case LENGTH_UNMATCH:
                            errMsg = activity.getString(2131755009);
                            break;
                        case VALIDATE_TYPE_ERROR:
                            errMsg = activity.getString(2131755010);
                            break;
                    }
                    errMsgView.setText(errMsg);
                    errMsgContainer.setVisibility(0);
                }
                ErrorIndicator.setErrorVisible(editText, isValid);
            }
        }
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // A missing argument or a DialogInfo of another type throws here and is swallowed, but
        // super.onCancel still runs afterwards.
        try {
            SerializableDialogAction callback = ((DialogInfo) getArguments().getSerializable("DIALOG_INFO")).action;
            if (callback != null) {
                callback.onAction(getActivity(), dialog);
            }
        } catch (RuntimeException e) {
        }
        super.onCancel(dialog);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Requires the DIALOG_INFO argument; without it this line throws and no view is created.
        final DialogInfo dialogInfo = (DialogInfo) getArguments().getSerializable("DIALOG_INFO");
        final FragmentActivity activity = getActivity();
        setCancelable(dialogInfo.cancelable);
        this.contentView = inflater.inflate(2131493181, container, false);
        Button mSubmitButton = (Button) this.contentView.findViewById(2131296429);
        ((Button) this.contentView.findViewById(2131296425)).setOnClickListener(new SecurityCodeNextListener(dialogInfo, activity, this));
        ((TextView) this.contentView.findViewById(2131297243)).setText(dialogInfo.message);
        // Both listeners receive this fragment so they can dismiss it after acting.
        mSubmitButton.setOnClickListener(new SecurityCodeSubmitListener(this.contentView, dialogInfo, activity, this));
        View root = this.contentView;
        EditText editText = (EditText) root.findViewById(2131297242);
        // Same id as mSubmitButton, so this is the submit button whose enabled state the group
        // controls.
        Button button = (Button) root.findViewById(2131296429);
        ValidationGroup group = new ValidationGroup();
        group.addListener(new ButtonStateListener(button));
        ValidationConfig config = new ValidationConfig();
        // With length 3 to 4 and not nullable, two characters fail the length check, while 3- or
        // 4-character entries of the HALF_NUMBER type can pass.
        config.setMaxLength(4);
        config.setMinLength(3);
        config.setNullable(false);
        config.setValidateType(ValidateType.HALF_NUMBER);
        ValidationCallback[] singleArray = new ValidationCallback[1];
        singleArray[0] = new ValidationErrorListener(activity, root);
        EditTextValidator validator = new EditTextValidator(editText, config, group, singleArray);
        group.addValidator(validator, false);
        // Registered as a text watcher, so validation reruns on every edit of the field.
        editText.addTextChangedListener(validator);
        return this.contentView;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        ((DialogInfo) getArguments().getSerializable("DIALOG_INFO")).getClass();
        super.onDismiss(dialog);
    }
}
