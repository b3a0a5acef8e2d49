/*
 * Collects the security code for a selected credit card and runs the server steps that set that
 * card up as the charge method. onCreate builds or restores a ChargeConfigModel, then ties the
 * settings button to a ValidationGroup so that it follows whether the code is 3–4 half-width
 * digits. Button clicks go to ChargeSettingClickListener. AuthUuCardCallback shows a
 * non-cancelable progress dialog when its request starts and, on success, calls
 * CardServices.authorizeUuCard again with a ChargeMethodCallback, which hides the progress and
 * opens ChargeConfigRakutenIdWithLockComplete. The callbacks and listeners reach their views or
 * the activity through WeakReferences and do nothing once the referent has been cleared.
 */
package jp.belvevio.edyapp.android.view.charge.conf.card;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.input.validation.EditTextValidator;
import app.input.validation.ValidateType;
import app.input.validation.ValidationCallback;
import app.input.validation.ValidationConfig;
import app.input.validation.ValidationError;
import app.input.validation.ValidationGroup;
import app.input.validation.ValidationStateListener;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.lang.ref.WeakReference;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeAuthUuCardResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeSetChargeMethodResultBean;

import base.BaseActivity;
import braroza.ChargeConfigInfoConfirmShowScreenClickListener;
import chargeconfig.ChargeConfigModel;
import dialog.ProgressHelper;
import indicator.ErrorIndicator;
import service.CardServices;
import edy.net.request.ApiAsyncTask;
import edy.net.request.ApiRequest;
import edy.net.request.ApiResponse;
import params.ConfirmDialogParams;
import app.charge.ErrorHandler;

/**
 * 楽天IDクレジット登録（セキュリティーコード入力）画面<br>
 */
public class ChargeConfigRakutenIdCreditInput extends BaseActivity {

    /** 遷移パラメータ */
    public ChargeConfigModel chargeConfig;

    @BindView(R.id.credit_card_no)
    public TextView creditCardNo;

    /**
     * The EditTextValidator built in onCreate watches this field's text and drives both the error
     * area and the button state.
     */
    @BindView(R.id.input_security_code)
    public EditText inputSecurityCode;

    @BindView(R.id.id_tv_HowToSecurity)
    public TextView howToSecurityCodeLink;

    @BindView(R.id.id_container_HowToSecurity)
    public LinearLayout howToSecurityCodeLayout;

    /**
     * ButtonEnabler enables or disables it as validation passes or fails, and clicks go to
     * ChargeSettingClickListener.
     */
    @BindView(R.id.credit_input_setting_btn)
    public Button chargeSettingButton;

    // ChargeMethodApiのコールバック
    public static final class ChargeMethodCallback implements ApiAsyncTask.ApiAsyncTaskCallbacks {

        /**
         * Held weakly so a request still in flight does not keep a destroyed activity alive;
         * onSuccess re-reads it and returns early if it has been cleared.
         */
        public final WeakReference<ChargeConfigRakutenIdCreditInput> inputRef;

        public ChargeMethodCallback(final ChargeConfigRakutenIdCreditInput input) {
            this.inputRef = new WeakReference<>(input);
        }

        /**
         * Nothing here shows progress: the dialog opened in AuthUuCardCallback.onStart is not
         * hidden in that callback's onSuccess, and this class's onSuccess is where hideProgress is
         * called.
         */
        @Override
        public final void onStart(final Context context,
                      final ApiRequest request,
                      final ApiAsyncTask call) {
            // 何もしない
        }

        @Override
        public final void onSuccess(final ApiResponse response,
                      final Context context,
                      final ApiRequest request) {
            final ChargeConfigRakutenIdCreditInput input = inputRef.get();
            // Returns without hiding progress or navigating when the activity is gone, finishing,
            // or has no chargeConfig.
            if (input == null || input.isFinishing() || input.chargeConfig == null) {
                return;
            }

            // プログレスを止める
            ProgressHelper.hideProgress(input);

            // finish is not called here, so this screen stays beneath the completion screen.
            input.startActivity(new Intent(input, ChargeConfigRakutenIdWithLockComplete.class));
        }

        /**
         * The response is cast to ChargeSetChargeMethodResultBean, so the request paired with this
         * callback must answer with that type or the cast throws ClassCastException.
         */
        @Override
        public final void onFailure(final ApiResponse response,
                      final Context context,
                      final ApiRequest request) {
            // エラーをだす
            ErrorHandler.showErrorWithDialog(inputRef.get(), (ChargeSetChargeMethodResultBean) response, null, null);
        }
    }

    // AuthUuCardのコールバック
    public static final class AuthUuCardCallback implements ApiAsyncTask.ApiAsyncTaskCallbacks {

        public final WeakReference<ChargeConfigRakutenIdCreditInput> inputRef;

        public AuthUuCardCallback(final ChargeConfigRakutenIdCreditInput input) {
            this.inputRef = new WeakReference<>(input);
        }

        @Override
        public final void onStart(final Context context,
                      final ApiRequest request,
                      final ApiAsyncTask call) {
            final ChargeConfigRakutenIdCreditInput input = inputRef.get();
            if (input == null || input.isFinishing()) {
                return;
            }

            // Starts from the default progress content, and the next line turns cancelable off so
            // the dialog cannot be dismissed while the card request runs.
            ConfirmDialogParams params = new ConfirmDialogParams();
            ErrorHandler.setDefaultProgress(params, context);
            params.cancelable = false; // キャンセル不可

            ProgressHelper.showProgress(input, params);
        }

        @Override
        public final void onSuccess(final ApiResponse response,
                      final Context context,
                      final ApiRequest request) {
            final ChargeConfigRakutenIdCreditInput input = inputRef.get();
            if (input == null || input.isFinishing()) {
                return;
            }

            // 楽天IDクレジットチャージ設定
            if (input.chargeConfig != null) {
                // The charge-method request starts only after authentication succeeds, for the
                // member's card the screen was opened with, signed in as the member.
                ChargeMethodCallback callback =
                        new ChargeMethodCallback(input);

                // The card sent is the cardInfoList entry at chargeConfig.selectedIndex, so that
                // index must be in range for the list; when chargeConfig is null no second request
                // is made at all.
                ChargeConfigModel.ChargeConfigParam param = input.chargeConfig.param;
                // Calls authorizeUuCard again, now with ChargeMethodCallback, passing edyNo, the
                // card number, the session id, the selected card and an empty last argument.
                CardServices.authorizeUuCard(input,
                                             callback,
                                             param.edyNo,
                                             param.getCardNumber(),
                                             param.sessionId,
                                             param.cardInfoList.get(input.chargeConfig.selectedIndex),
                                             "");
            }
        }

        @Override
        public final void onFailure(final ApiResponse response,
                      final Context context,
                      final ApiRequest request) {
            // The cast requires this request's response to be a ChargeAuthUuCardResultBean, or it
            // throws ClassCastException.
            ErrorHandler.showErrorWithDialog(inputRef.get(), (ChargeAuthUuCardResultBean) response, null, null);
        }
    }

    /**
     * Order matters: setContentView before ButterKnife.bind, binding before any bound field is
     * used, and chargeConfig set before its securityCode is read.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.charge_config_card_rakuten_id_credit_input);

        ButterKnife.bind(this);

        // A fresh launch wraps the Serializable extra "TRANSITION_PARAMETER" in a new model; a
        // recreated activity takes back the whole model saved by onSaveInstanceState.
        if(null == savedInstanceState){
            ChargeConfigModel.ChargeConfigParam transitionParameter = (ChargeConfigModel.ChargeConfigParam) getIntent().getSerializableExtra("TRANSITION_PARAMETER");
            chargeConfig = new ChargeConfigModel(transitionParameter);
        }
        else {
            // 復旧
            this.chargeConfig = (ChargeConfigModel) savedInstanceState.getSerializable("SAVE_INSTANCE_CHARGE_CONFIG_RAKUTEN_ID_CREDIT_INPUT_ACTIVITY");
        }

        // setText(null) leaves the label empty; no card number from chargeConfig is written here.
        creditCardNo.setText(null);

        // セキュリティーコード 復元
        String secCodeStr = chargeConfig.securityCode;
        // After recreation this restores an empty field, since onSaveInstanceState blanks
        // securityCode before saving; the watcher is attached only later, so this setText does not
        // run validation.
        inputSecurityCode.setText(secCodeStr);

        // 「セキュリティーコードってなに？」ボタン
        howToSecurityCodeLayout.setVisibility(View.VISIBLE);

        ValidationGroup inputValidator = new ValidationGroup();

        // ButtonEnabler is registered as the group's state listener, so the settings button's
        // enabled flag follows the group's onValid and onInvalid reports.
        inputValidator.addListener(new ButtonEnabler(this.chargeSettingButton));

        // Requires 3 or 4 characters of ValidateType.HALF_NUMBER with empty not allowed: "123" and
        // "1234" meet the length bounds, while "12" and "12345" do not.
        ValidationConfig rule = new ValidationConfig();
        rule.setMaxLength(4);
        rule.setMinLength(3);
        rule.setNullable(false);
        rule.setValidateType(ValidateType.HALF_NUMBER);

        // One watcher validates the field and reports each result to
        // SecurityCodeValidationListener; it joins the group and is also added to the EditText, so
        // checks run as the text changes.
        EditTextValidator watcher =
                new EditTextValidator(inputSecurityCode,
                                           rule,
                                           inputValidator,
                                           new SecurityCodeValidationListener(this));

        inputValidator.addValidator(watcher, false);
        inputSecurityCode.addTextChangedListener(watcher);

        // 次へボタン
        chargeSettingButton.setOnClickListener(new ChargeSettingClickListener(this));

        // セキュリティーコードについてのクリックイベントを設定
        howToSecurityCodeLink.setOnClickListener(new ChargeConfigInfoConfirmShowScreenClickListener(this));
    }

    @Override
    public final void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        // The key must match the one read back in onCreate, or the restored config is null. The
        // typed security code is cleared first.
        this.chargeConfig.securityCode = "";
        // Blanking securityCode changes the live model too, not only what is stored; the EditText
        // text itself is left as it is here.
        outState.putSerializable("SAVE_INSTANCE_CHARGE_CONFIG_RAKUTEN_ID_CREDIT_INPUT_ACTIVITY", this.chargeConfig);
    }

    /** セキュリティーコード入力欄のバリデーションリスナー */
    public static final class SecurityCodeValidationListener implements ValidationCallback {

        public final WeakReference<ChargeConfigRakutenIdCreditInput> inputRef;

        public SecurityCodeValidationListener(final ChargeConfigRakutenIdCreditInput input) {
            this.inputRef = new WeakReference<>(input);
        }

        @Override
        public final void onValidated(boolean result,
                      ValidationError error,
                      ValidationConfig rule,
                      String msg) {

            final ChargeConfigRakutenIdCreditInput input = inputRef.get();
            if (input == null || input.isFinishing()) {
                return;
            }

            // Views are looked up by id on the activity rather than through the bound fields.
            EditText editText =
                    (EditText)input.findViewById(R.id.input_security_code);

            View errorMsgArea = input.findViewById(R.id.error_msg_area);
            // A pass hides the error area; a failure shows it with a message chosen by error type.
            if (result) {
                errorMsgArea.setVisibility(View.GONE);
            }
            else {
                TextView errorMsg = (TextView)errorMsgArea.findViewById(R.id.errmsg);

                // The incoming msg is overwritten in every branch, so the validator's own text is
                // never shown; any other error type blanks the message yet still shows the area,
                // and a null error would make this switch throw NullPointerException.
                switch (error) {
                    case LENGTH_UNMATCH :
                        msg = input.getString(R.string.CrErrMsg_SecCode_LengthUnmatch);
                        break;

                    case REQUIRED :
                        msg = input.getString(R.string.CrErrMsg_SecCode_Empty);
                        break;

                    case VALIDATE_TYPE_ERROR :
                        msg = input.getString(R.string.CrErrMsg_SecCode_TypeErr);
                        break;

                    default:
                        msg = "";
                }

                errorMsg.setText(msg);
                errorMsgArea.setVisibility(View.VISIBLE);
            }

            // Runs for both outcomes, so the field's error marker always follows result.
            ErrorIndicator.setErrorVisible(editText, result);
        }
    }

    /** ボタンの disable, enable */
    public static final class ButtonEnabler implements ValidationStateListener {

        /**
         * Held weakly; once the button is collected, onValid and onInvalid do nothing.
         */
        public final WeakReference<Button> buttonRef;

        public ButtonEnabler(final Button button) {
            this.buttonRef = new WeakReference<>(button);
        }

        @Override
        public final void onValid() {
            Button button = buttonRef.get();
            if (button == null) {
                return;
            }

            button.setEnabled(true);
        }

        @Override
        public final void onInvalid() {
            Button button = buttonRef.get();
            if (button == null) {
                return;
            }

            button.setEnabled(false);
        }
    }
}
