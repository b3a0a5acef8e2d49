/*
 * Shows a Rakuten ID and password form, checks it through a validator group, and reports the
 * outcome to a host-supplied LoginEventListener. onCreateView inflates the layout, and
 * onActivityCreated looks up the views and builds the group in order: primaryValidator, the ID and
 * password validators registered by CommonUtil, then secondaryValidator. The group's listener is a
 * LoginResultCallback that keeps only the activity, held weakly, and the fragment id. When it
 * fires, it finds this fragment again and forwards the result to eventListener. The listener is
 * written to the saved-state Bundle and read back in onCreate, so it survives recreation.
 */
package jp.belvevio.edyapp.android.common.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.io.Serializable;
import java.lang.ref.WeakReference;

import jp.belvevio.edyapp.R;
import android.util.Pair;
import app.charge.ViewHelpers;
import jp.belvevio.edyapp.android.common.util.CommonUtil;
import util.HtmlTextHelper;
import jp.belvevio.edyapp.android.common.validation.InputCharType;
import app.input.validation.ValidateType;
import jp.belvevio.edyapp.android.common.validation.ValidationListener;
import jp.belvevio.edyapp.android.common.validation.ValidationRule;
import jp.belvevio.edyapp.android.common.validation.Validator;
import jp.belvevio.edyapp.android.common.validation.ValidatorGroup;
import jp.belvevio.edyapp.android.common.validation.checkpoint.CheckpointValidator;
import jp.belvevio.edyapp.android.common.view.ValidationErrorView;

public class RakutenIdPasswordInputFragment extends Fragment implements Validator {
    /**
     * Extends Serializable so that onSaveInstanceState can put the listener into a Bundle and
     * onCreate can read it back.
     */
    public interface LoginEventListener extends Serializable {
        void onLoginResult(FragmentActivity activity, boolean result, boolean showWarningUnlinkMobileEdy);
    }

    /**
     * Turns the validator group's success and failure into a login result of true or false for the
     * fragment's current eventListener.
     */
    public static class LoginResultCallback implements ValidationListener {
        public final WeakReference<FragmentActivity> activityRef;

        public final int fragmentId;

        public LoginResultCallback(FragmentActivity activity, int fragmentId) {
            super();
            activityRef = new WeakReference<>(activity);
            this.fragmentId = fragmentId;
        }

        @Override // ValidationListener
        public void onValidationSucceeded() {
            this.notifyListener(true);
        }

        @Override // ValidationListener
        public void onValidationFailed() {
            this.notifyListener(false);
        }

        /**
         * The activity is held weakly, so once it has been collected, or while it is finishing, no
         * notification is sent. The fragment is looked up by id on every call instead of being
         * stored, so a fragment recreated under the same id is the one reached.
         */
        public final void notifyListener(boolean result) {
            try {
                FragmentActivity activity = this.activityRef.get();
                if(activity == null || activity.isFinishing()) {
                    return;
                }
                // A null fragment at this id, or one of a different class, raises a
                // RuntimeException here, and the catch below ends the call without notifying.
                RakutenIdPasswordInputFragment fragment = (RakutenIdPasswordInputFragment)activity.getSupportFragmentManager().findFragmentById(this.fragmentId);
                LoginEventListener listener = fragment.eventListener;
                if(listener != null) {
                    // The unlink warning flag passed from this callback is always false.
                    listener.onLoginResult(activity, result, false);
                }
            }
            catch(RuntimeException e) {
            }
        }
    }

    /**
     * Keeps only a weak reference to the password field, so a checkbox that outlives the field
     * simply does nothing.
     */
    public static class PasswordVisibilityListener implements CompoundButton.OnCheckedChangeListener {
        public final WeakReference<EditText> editTextRef;

        public PasswordVisibilityListener(EditText editText) {
            super();
            this.editTextRef = new WeakReference<>(editText);
        }

        @Override // android.widget.CompoundButton$OnCheckedChangeListener
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            EditText editText = this.editTextRef.get();
            if(editText == null) {
                return;
            }
            // Checked sets input type 145 and unchecked sets 129. In both cases the cursor is then
            // moved to the end of the current text.
            if(isChecked) {
                editText.setInputType(145);
                editText.setSelection(editText.getText().length());
            }
            else {
                editText.setInputType(129);
                editText.setSelection(editText.getText().length());
            }
        }
    }

    /**
     * Assigned by the host; it may be null, in which case results are dropped.
     */
    public LoginEventListener eventListener;
    public EditText idEditText;
    public EditText passwordEditText;
    public Validator primaryValidator;
    public CheckBox showPasswordCheckBox;
    public Validator secondaryValidator;
    public ValidatorGroup validatorGroup;

    /**
     * Asks the group to validate up to one of its two checkpoints: primaryValidator when
     * isTransitionReq is false, and secondaryValidator when it is true.
     */
    @Override // Validator
    public boolean validate(boolean isTransitionReq) {
        return this.validatorGroup.validate((!isTransitionReq ? this.primaryValidator : this.secondaryValidator));
    }

    /**
     * Any RuntimeException is swallowed, for example when the field has not been looked up yet
     * because onActivityCreated has not run.
     */
    public void clearPassword() {
        try {
            this.passwordEditText.setText("");
        }
        catch(RuntimeException e) {
        }
    }

    /**
     * Returns the ID and password as typed. If reading either field throws, for example before
     * onActivityCreated has set the fields, it returns a pair of empty strings.
     */
    public Pair<String, String> getCredentials() {
        try {
            String id = this.idEditText.getText().toString();
            String pw = this.passwordEditText.getText().toString();
            return new Pair<>(id, pw);
        }
        catch(RuntimeException e) {
            return new Pair<>("", "");
        }
    }

    @Override // androidx.fragment.app.Fragment
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This is non-null here because onCreateView always returns the inflated layout.
        View rootView = this.getView();

        idEditText = rootView.findViewById(R.id.cirip_et_id);
        passwordEditText = rootView.findViewById(R.id.cirip_et_pw);
        showPasswordCheckBox = rootView.findViewById(R.id.cirip_cb_showpw);
        TextView forgotpwTextView = rootView.findViewById(R.id.cirip_tv_forgotpwlink);
        TextView registTextView = rootView.findViewById(R.id.cirip_tv_registlink);
        TextView rakutenTextView = rootView.findViewById(R.id.cirip_tv_myRakuten);

        InputCharType.ALPHABET.applyFilter(passwordEditText, true);
        this.validatorGroup = new ValidatorGroup();
        // コールバックの実装
        LoginResultCallback callback = new LoginResultCallback(this.getActivity(), this.getId());
        this.validatorGroup.setValidationListener(callback);

        // ID,Passwordのバリデータ設定
        this.primaryValidator = new CheckpointValidator();
        this.secondaryValidator = new CheckpointValidator();
        // The insertion order places primaryValidator before the ID and password validators and
        // secondaryValidator after them.
        this.validatorGroup.validators.add(this.primaryValidator);
        ValidationErrorView iderrValidationErrorView = this.getView().findViewById(R.id.cirip_vev_iderr);
        ValidationRule idRule = new ValidationRule(100, 1, false);
        idRule.setValidateType(ValidateType.RAKUTEN_AUTH_ID);
        CommonUtil.addTextValidator(this.idEditText, iderrValidationErrorView, this.validatorGroup, idRule, R.string.validation_itemname_userinfo_userid);
        ValidationErrorView pwerrValidationErrorView = this.getView().findViewById(R.id.cirip_vev_pwerr);
        CommonUtil.addPasswordValidator(this.passwordEditText, pwerrValidationErrorView, this.validatorGroup);
        this.validatorGroup.validators.add(this.secondaryValidator);

        // パスワード表示/非表示のチェックボックス
        this.showPasswordCheckBox.setOnCheckedChangeListener(new PasswordVisibilityListener(this.passwordEditText));

        // リンク表示
        ViewHelpers.ActivityLinkTarget linkMovementMethod = new ViewHelpers.ActivityLinkTarget(getActivity());
        // A single movement-method instance is shared by all three link text views.
        forgotpwTextView.setMovementMethod(linkMovementMethod);
        registTextView.setMovementMethod(linkMovementMethod);
        rakutenTextView.setMovementMethod(linkMovementMethod);
        // Each string resource is HTML, which is parsed so that its links become clickable through
        // the movement method set above.
        forgotpwTextView.setText(HtmlTextHelper.fromHtml(getString(R.string.txt_forget_id_password)));
        registTextView.setText(HtmlTextHelper.fromHtml(getString(R.string.rakuten_regist_link)));
        rakutenTextView.setText(HtmlTextHelper.fromHtml(getString(R.string.txt_my_rakuten_link)));
    }

    @Override // androidx.fragment.app.Fragment
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the listener saved by onSaveInstanceState. A null stored value leaves any
        // already assigned listener in place.
        if(savedInstanceState != null) {
            LoginEventListener listener = (LoginEventListener)savedInstanceState.getSerializable(
                "SAVED_KEY_EVENT_LISTENER");
            if(listener != null) {
                this.eventListener = listener;
            }
        }
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.common_input_rakuten_idpw, container, false);
    }

    @Override // androidx.fragment.app.Fragment
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the listener even when it is null; onCreate ignores a null value.
        outState.putSerializable("SAVED_KEY_EVENT_LISTENER", this.eventListener);
    }
}
