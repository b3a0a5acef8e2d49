/*
 * Runs the login screen that confirms a Rakuten ID and password before device authentication is
 * turned on. onCreate sets up a validator group whose inputs are the password fragment and the
 * agreement checkbox listener, and whose state callback enables or disables the login button. The
 * login task reports to LoginResultCallback. On success it finishes with RESULT_OK for the calling
 * screen; on failure it shows an error dialog and counts credential failures in a static counter
 * shared by every instance. The launching intent must carry a Boolean under TRANSITION_PARAMETER.
 */
package jp.belvevio.edyapp.android.view.charge.conf.osaifu;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.fragment.RakutenIdPasswordInputFragment;
import params.DialogParams;
import dialog.DialogHelper;
import util.LoadingHelper;
import jp.belvevio.edyapp.android.common.fragment.listener.DialogClickListener;
import jp.belvevio.edyapp.android.common.util.ActivityUtils;
import app.charge.AppUtils;
import app.charge.ViewHelpers;
import app.charge.UrlLauncher;
import jp.belvevio.edyapp.android.common.validation.AgreementCheckListener;
import jp.belvevio.edyapp.android.common.validation.ButtonStateCallback;
import jp.belvevio.edyapp.android.common.validation.InputValidatorGroup;
import jp.sdk.account.auth.token.error.InvalidCredentialsError;
import jp.sdk.account.client.request.AuthenticationException;
import jp.sdk.account.client.request.callback.TaskCallback;

public class ChargeConfigDeviceAuthLogin extends AppCompatActivity {
    /**
     * Counts credential failures since the last reset. Being static, it outlives a single screen
     * instance, and it is reset to 0 only when it reaches three in onFailure.
     */
    public static int loginFailureCount = 0;
    @BindView(R.id.dal_cb_agree)
    public CheckBox agreementCheckBox;
    /**
     * Selects whether the top_detail or the top_card_detail tracking event names are sent.
     */
    public boolean isTopDetail;
    @BindView(R.id.dal_btn_login)
    public Button nextButton;
    public RakutenIdPasswordInputFragment passwordFragment;
    public InputValidatorGroup inputValidator;
    @BindView(R.id.dal_tv_privacy)
    public TextView privacyLink;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The extra is cast to Boolean and unboxed, so the caller must supply it;
        // ChargeConfigDeviceAuthentication passes its own isTopDetail flag.
        this.isTopDetail = ((Boolean) getIntent().getSerializableExtra("TRANSITION_PARAMETER")).booleanValue();
        if (this.isTopDetail) {
            AppUtils.sendTrackEvent("[Android_app]top_detail:setting:auth:login", null, null);
        } else {
            AppUtils.sendTrackEvent("[Android_app]top_card_detail:setting:auth:login", null, null);
        }
        // The layout must be set before ButterKnife.bind and the fragment lookup, because both
        // search the inflated views.
        setContentView(R.layout.device_auth_login_layout);
        ButterKnife.bind(this);
        this.passwordFragment = (RakutenIdPasswordInputFragment) getSupportFragmentManager().findFragmentById(R.id.dal_f_ripif);
        this.passwordFragment.eventListener = new PasswordFragmentListener(null);
        this.inputValidator = new InputValidatorGroup();
        // The validator signals enable or disable through this callback, which sets the login
        // button's enabled state.
        this.inputValidator.addStateListener(new ButtonStateListener(this.nextButton));
        this.inputValidator.inputs.add(this.passwordFragment);
        // The same listener object is added as a validated input and also registered on the
        // checkbox. This is how checkbox changes reach the validator it was built with.
        AgreementCheckListener agreementCheckListener = new AgreementCheckListener(this.inputValidator);
        this.inputValidator.inputs.add(agreementCheckListener);
        this.nextButton.setOnClickListener(new LoginClickListener(this));
        this.agreementCheckBox.setOnCheckedChangeListener(agreementCheckListener);
        this.privacyLink.setMovementMethod(new ViewHelpers.ActivityLinkTarget(this));
        this.privacyLink.setText(Html.fromHtml(getString(R.string.rakutenPrivacyLink, new Object[]{AppUtils.getPrivacyLinkArg(this)})));
        // 0 is View.VISIBLE.
        findViewById(R.id.cirip_tv_myRakuten).setVisibility(0);
    }

    /**
     * Receives the login task result. It holds the activity weakly, so a pending request does not
     * keep a finished screen alive, and it checks ActivityUtils.isActivityGone before touching the
     * activity.
     */
    public static class LoginResultCallback implements TaskCallback<Void> {
        public final WeakReference<ChargeConfigDeviceAuthLogin> loginRef;

        public LoginResultCallback(ChargeConfigDeviceAuthLogin chargeConfigDeviceAuthLogin) {
            this.loginRef = new WeakReference<>(chargeConfigDeviceAuthLogin);
        }

        @Override
        public void onSuccess(Void result) {
            if (!ActivityUtils.isActivityGone(this.loginRef.get())) {
                LoadingHelper.hideLoading(this.loginRef.get());
                // -1 is RESULT_OK, which ChargeConfigDeviceAuthentication.onActivityResult treats
                // as success, storing the device auth type.
                this.loginRef.get().setResult(-1);
                this.loginRef.get().finish();
            }
        }

        @Override
        public void onFailure(Exception exc) {
            Throwable cause = exc.getCause();
            ChargeConfigDeviceAuthLogin activity = this.loginRef.get();
            if (!ActivityUtils.isActivityGone(activity)) {
                LoadingHelper.hideLoading(activity);
                // A credential failure is an AuthenticationException, or the other exception type
                // when its cause is InvalidCredentialsError. Any other error shows the generic
                // message and leaves the counter unchanged.
                if ((exc instanceof AuthenticationException) || ((exc instanceof f.a.b.a) && (cause instanceof InvalidCredentialsError))) {
                    String string = activity.getString(R.string.blDialogIdPwErrorMessage);
                    // Example: with the counter at 2, i is 2 and the counter becomes 3, so the
                    // alert branch runs and the counter resets to 0. At 0 or 1, only the plain
                    // dialog shows.
                    int i = loginFailureCount;
                    loginFailureCount = i + 1;
                    // every third failed login offers a link to the My Rakuten page
                    if (i + 1 == 3) {
                        loginFailureCount = 0;
                        DialogParams alertDialogParams = new DialogParams();
                        alertDialogParams.positiveListener = new OpenMyRakutenListener(null);
                        AppUtils.applyDialogMessage(activity, alertDialogParams, string);
                        DialogHelper.showAlert(activity, alertDialogParams);
                    } else {
                        DialogHelper.showDialog(activity, string);
                    }
                } else {
                    DialogHelper.showDialog(activity, activity.getString(R.string.rae_common_error_msg));
                }
            }
        }
    }

    /**
     * Dialog click handler that opens the URL from R.string.my_rakuten_url. It keeps no state and
     * ignores its constructor argument.
     */
    public static class OpenMyRakutenListener implements DialogClickListener {
        public OpenMyRakutenListener(LoginClickListener loginClickListener) {
        }

        @Override
        public void onClick(FragmentActivity fragmentActivity, DialogInterface dialogInterface, int i) {
            UrlLauncher.openUrl(fragmentActivity, fragmentActivity.getString(R.string.my_rakuten_url));
        }
    }

    /**
     * Holds the button weakly and does nothing once the button has been collected.
     */
    public static class ButtonStateListener implements ButtonStateCallback {
        public final WeakReference<Button> buttonRef;

        public ButtonStateListener(Button button) {
            this.buttonRef = new WeakReference<>(button);
        }

        @Override
        public void onEnable() {
            Button button = this.buttonRef.get();
            if (button != null) {
                button.setEnabled(true);
            }
        }

        @Override
        public void onDisable() {
            Button button = this.buttonRef.get();
            if (button != null) {
                button.setEnabled(false);
            }
        }
    }

    /**
     * Forwards the fragment's login check result to the host activity's validator, skipping it
     * when showWarningUnlinkMobileEdy is true.
     */
    public static class PasswordFragmentListener implements RakutenIdPasswordInputFragment.LoginEventListener {
        public PasswordFragmentListener(LoginClickListener loginClickListener) {
        }

        @Override
        public void onLoginResult(FragmentActivity fragmentActivity, boolean result, boolean showWarningUnlinkMobileEdy) {
            if (!showWarningUnlinkMobileEdy) {
                // The cast requires the fragment to be hosted by ChargeConfigDeviceAuthLogin. The
                // fragment is looked up again by id rather than read from passwordFragment.
                ChargeConfigDeviceAuthLogin chargeConfigDeviceAuthLogin = (ChargeConfigDeviceAuthLogin) fragmentActivity;
                chargeConfigDeviceAuthLogin.inputValidator.applyResult((RakutenIdPasswordInputFragment) chargeConfigDeviceAuthLogin.getSupportFragmentManager().findFragmentById(R.id.dal_f_ripif), result);
            }
        }
    }
}
