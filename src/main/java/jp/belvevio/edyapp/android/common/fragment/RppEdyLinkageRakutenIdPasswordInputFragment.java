/*
 * Shows a Rakuten ID and password form and reports its validation result to a host-supplied
 * LinkageResultListener. onActivityCreated looks up the views, masks the password, builds a
 * ValidatorGroup with two CheckpointValidators and hands each field's rule to
 * CommonUtil.addTextValidator together with that group. validate(boolean) runs the group against
 * one of the two checkpoints. The outcome reaches LoginCallbackHandler, which finds this fragment
 * again by its id and calls its listener. The listener survives recreation through the
 * saved-instance Bundle, and the visibility checkbox switches masking on the password field.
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
import androidx.fragment.app.FragmentManager;

import bc.InputMethodHelper;
import app.input.validation.ValidateType;
import jp.belvevio.edyapp.android.common.util.CommonUtil;
import jp.belvevio.edyapp.android.common.validation.ValidationListener;
import jp.belvevio.edyapp.android.common.validation.ValidationRule;
import jp.belvevio.edyapp.android.common.validation.Validator;
import jp.belvevio.edyapp.android.common.validation.ValidatorGroup;
import jp.belvevio.edyapp.android.common.validation.checkpoint.CheckpointValidator;

import java.io.Serializable;
import java.lang.ref.WeakReference;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.view.ValidationErrorView;

import app.charge.ViewHelpers;
import util.HtmlTextHelper;

public class RppEdyLinkageRakutenIdPasswordInputFragment extends Fragment implements
    Validator {

  // 連携処理でのイベント通知用リスナー
  public LinkageResultListener listener;

  /**
   * Extends Serializable because onSaveInstanceState stores the listener in a Bundle with
   * putSerializable, so any implementation and everything it references must serialize. From the
   * shown callers, isCanceled is always false.
   */
  public static interface LinkageResultListener extends Serializable {
    public abstract void onLinkageResult(FragmentActivity activity,
                                         boolean isSuccess, boolean isCanceled);
  }

  /**
   * パスワードの入力状態を管理するクラス
   */
  public CheckpointValidator passwordInputState;

  /**
   * 楽天IDの入力状態を管理するクラス
   */
  public CheckpointValidator idInputState;

  public ValidatorGroup validator;
  public EditText idField;
  public EditText passwordField;
  public CheckBox showPasswordBox;

  /**
   * attachToRoot is false because the fragment framework adds the returned view to the container
   * itself.
   */
  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    return inflater.inflate(R.layout.common_input_rakuten_idpw, container, false);
  }

  /**
   * Runs after onCreateView, so getView() is non-null here. Every view and validator field is
   * first assigned here, so validate() must not be called before this.
   */
  @Override
  public final void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    View root = getView();
    idField = (EditText) root.findViewById(R.id.cirip_et_id);
    passwordField = (EditText) root.findViewById(R.id.cirip_et_pw);
    showPasswordBox = (CheckBox) root.findViewById(R.id.cirip_cb_showpw);
    TextView forgetPassword = (TextView) root.findViewById(R.id.cirip_tv_forgotpwlink);
    TextView registerMembership = (TextView) root.findViewById(R.id.cirip_tv_registlink);
    TextView registerRakutenId = (TextView) root.findViewById(R.id.cirip_tv_myRakuten);

    // Starts the field masked, which matches the unchecked checkbox. PasswordVisibilityListener
    // passes true for the hidden state and false for the shown one.
    InputMethodHelper.ALPHABET.setInputMethodTypeToEditText(passwordField, true);

    // Initialize input validator
    validator = new ValidatorGroup();
    // Passes the activity and this fragment's id rather than the fragment itself, so
    // notifyListener finds whichever instance is currently registered under that id.
    validator.setValidationListener(new LoginCallbackHandler(getActivity(), getId()));
    idInputState = new CheckpointValidator();
    passwordInputState = new CheckpointValidator();

    // Bind ID field
    ValidateType passwordType = ValidateType.RAKUTEN_AUTH;
    // idInputState goes in before either field is bound and passwordInputState after both, so the
    // two checkpoints sit on either side of whatever the addTextValidator calls register with the
    // group.
    validator.validators.add(idInputState);
    ValidationErrorView idErrorView = (ValidationErrorView) getView().findViewById(R.id.cirip_vev_iderr);
    // The setters repeat the constructor's 128, 1 and false as the maximum length, minimum length
    // and nullable flag.
    ValidationRule idRule = new ValidationRule(128, 1, false);
    idRule.setMaxLength(128);
    idRule.setMinLength(1);
    idRule.setNullable(false);
    // The ID uses RAKUTEN_AUTH_ID, while the password below uses RAKUTEN_AUTH through
    // passwordType.
    idRule.setValidateType(ValidateType.RAKUTEN_AUTH_ID);
    CommonUtil.addTextValidator(idField, idErrorView, validator, idRule, R.string.validation_itemname_userinfo_userid);

    // Bind password field
    ValidationErrorView passwordErrorView = (ValidationErrorView) getView().findViewById(
        R.id.cirip_vev_pwerr);
    ValidationRule passwordRule = new ValidationRule(128, 1, false);
    passwordRule.setMaxLength(128);
    passwordRule.setMinLength(1);
    passwordRule.setNullable(false);
    passwordRule.setValidateType(passwordType);
    CommonUtil.addTextValidator(passwordField, passwordErrorView, validator, passwordRule,
        R.string.validation_itemname_userinfo_password);
    validator.validators.add(passwordInputState);

    // Bind password visibility checkbox
    showPasswordBox.setOnCheckedChangeListener(new PasswordVisibilityListener(passwordField));

    // A single ActivityLinkTarget, with a null second argument, handles link taps for all three
    // TextViews.
    ViewHelpers.ActivityLinkTarget linkHandler = new ViewHelpers.ActivityLinkTarget(getActivity(), null);
    forgetPassword.setMovementMethod(linkHandler);
    registerMembership.setMovementMethod(linkHandler);
    registerRakutenId.setMovementMethod(linkHandler);

    // Each resource string is converted to HTML by HtmlTextHelper before it is shown, so markup in
    // the strings appears as links.
    forgetPassword.setText(HtmlTextHelper.toHtml(getString(R.string.txt_forget_id_password)));
    registerMembership.setText(HtmlTextHelper.toHtml(getString(R.string.rakuten_regist_link)));
    registerRakutenId.setText(HtmlTextHelper.toHtml(getString(R.string.txt_my_rakuten_link)));
  }


  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // A restored null is skipped, so a listener already assigned to the public field is only
    // replaced by a non-null saved one.
    if (savedInstanceState != null) {
      LinkageResultListener tmpListener =
          (LinkageResultListener) savedInstanceState.getSerializable("SAVED_KEY_EVENT_LISTENER");
      if (tmpListener != null) {
        listener = tmpListener;
      }
    }
  }

  @Override
  public final void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Stores the listener even when it is null. onCreate ignores a null value on restore.
    outState.putSerializable("SAVED_KEY_EVENT_LISTENER", listener);
  }

  /**
   * true validates against passwordInputState and false against idInputState. This needs
   * onActivityCreated to have built the validator.
   */
  @Override
  public final boolean validate(boolean password) {
    return validator.validate(password ? passwordInputState : idInputState);
  }

  /**
   * パスワードの表示/非表示をトグルするListener
   */
  public static final class PasswordVisibilityListener implements
      CompoundButton.OnCheckedChangeListener {

    /**
     * Held weakly so the listener does not keep the EditText alive after its view is gone.
     */
    public final WeakReference<EditText> editTextRef;

    /**
     * パスワードの表示/非表示をトグルするListener
     *
     * @param editText クリック対象のEditText
     */
    public PasswordVisibilityListener(EditText editText) {
      editTextRef = new WeakReference<EditText>(editText);
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
      EditText editText = editTextRef.get();
      if (editText == null) {
        // If the field has been collected, the toggle does nothing.
        return;
      }
      if (isChecked) {
        // Show password
        InputMethodHelper.ALPHABET.setInputMethodTypeToEditText(editText, false);
        // Both branches move the cursor to the end of the text after changing the input type. Only
        // the masking flag differs between them.
        editText.setSelection(editText.getText().length());
      } else {
        // Hide password
        InputMethodHelper.ALPHABET.setInputMethodTypeToEditText(editText, true);
        editText.setSelection(editText.getText().length());
      }
    }
  }

  public static final class LoginCallbackHandler implements ValidationListener {
    public final WeakReference<FragmentActivity> activityRef;
    public final int fragmentId;

    public LoginCallbackHandler(FragmentActivity activity, int fragmentId) {
      activityRef = new WeakReference<FragmentActivity>(activity);
      this.fragmentId = fragmentId;
    }

    @Override
    public final void onValidationFailed() {
      notifyListener(false);
    }

    @Override
    public final void onValidationSucceeded() {
      notifyListener(true);
    }

    /**
     * Does nothing when the activity has been collected or is finishing. A missing fragment or one
     * of another type throws a RuntimeException, which is swallowed, so no callback happens.
     */
    public final void notifyListener(boolean isSuccess) {
      FragmentActivity activity = activityRef.get();
      if (activity == null || activity.isFinishing()) {
        return;
      }
      try {
        FragmentManager fragmentManager = activity
            .getSupportFragmentManager();
        RppEdyLinkageRakutenIdPasswordInputFragment linkageFragment =
            (RppEdyLinkageRakutenIdPasswordInputFragment)
                fragmentManager.findFragmentById(fragmentId);
        LinkageResultListener listener = linkageFragment.listener;
        if (listener != null) {
          listener.onLinkageResult(activity, isSuccess, false);
        }
      } catch (RuntimeException e) {
        // Do nothing
      }
    }
  }
}
