/*
 * Confirmation screen for registering a credit card. It shows the masked card number, the expiry
 * date and the chosen auto-charge setting from the CreditCardConfirmParameter passed in the
 * launching Intent, and its register button starts a chain of network requests.
 * ServiceModifyCallback handles the card registration response. It either opens
 * CreditCardRegistrationComplete directly or, when a charge method is required, sets the charge
 * method through ChargeMethodCallback, which may then register auto-charge through
 * AutoChargeSetCallback. Each callback holds the activity weakly and reads the shared
 * CreditCardConfirmModel, whose result messages are copied into the RegistrationParams given to
 * the completion screen. The model survives activity recreation through onSaveInstanceState.
 */
package jp.belvevio.edyapp.android.view.servreg;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import androidx.appcompat.app.AppCompatActivity;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.lang.annotation.Annotation;
import java.lang.ref.WeakReference;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.api.member.AutoChargeSetter;
import jp.belvevio.edyapp.android.common.api.member.ServiceModifier;

import params.DialogParams;
import jp.belvevio.edyapp.android.common.fragment.listener.DialogCallback;
import jp.belvevio.edyapp.android.common.fragment.launcher.AlertLauncher;
import jp.belvevio.edyapp.android.common.fragment.dialog.FragmentDialogLauncher;
import jp.belvevio.edyapp.android.common.mapper.RegistrationParamsMapper;
import jp.belvevio.edyapp.android.common.network.task.NetworkRequest;
import jp.belvevio.edyapp.android.common.network.task.NetworkRequest.NetworkRequestCallback;
import edy.net.request.ApiRequest;
import edy.net.request.ApiResponse;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.AutoChargeSetResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeSetChargeMethodResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.MemberServiceModifyResultBean;
import app.charge.AutoChargeSettings;
import app.charge.ErrorHandler;
import app.charge.ErrorHandler.ErrorAction;
import params.ConfirmDialogParams;
import app.crashlytics.aspect.CrashlyticsAspect;
import payment.model.ChargeSetting;
import jp.belvevio.edyapp.android.logic.creditcard.model.CreditCardInfo;
import jp.belvevio.edyapp.android.model.servreg.RegistrationModel.RegistrationParams;
import jp.belvevio.edyapp.android.model.servreg.CreditCardConfirmModel;
import jp.belvevio.edyapp.android.model.servreg.CreditCardConfirmModel.CreditCardConfirmParameter;
import jp.belvevio.edyapp.android.sitecatalyst.annotation.SiteCatalyst;
import jp.belvevio.edyapp.android.sitecatalyst.aspect.SiteCatalystAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * クレジットカード登録 確認画面
 */
public class CreditCardRegistrationConfirm extends AppCompatActivity {

    /**
     * Opens the screen for a result under the parameter's own requestCode. The parameter travels
     * as a Serializable extra under the key that onCreate reads back.
     */
    public static void start(Activity activity, CreditCardConfirmParameter param) {
        Intent intent = new Intent(activity, CreditCardRegistrationConfirm.class);
        intent.putExtra("TRANSITION_PARAMETER", param);
        activity.startActivityForResult(intent, param.requestCode);
    }

    /**
     * Screen state: the transition parameter plus the result messages filled in by the response
     * callbacks. All callbacks read this field, and it is rebuilt from the saved Bundle after
     * recreation.
     */
    CreditCardConfirmModel model;

    @SiteCatalyst(pageName = "[Nok_app]user_registration:confirm_creditinfo", channel = "user_registration")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // The crash-logging and page-tracking hooks run before super.onCreate, so they run
            // even if layout setup later fails.
            JoinPoint joinPoint = Factory.makeJP(methodSignature, this, this, savedInstanceState);
            CrashlyticsAspect.aspectOf();
            CrashlyticsAspect.beforeOnCreate(joinPoint);
            SiteCatalystAspect.aspectOf();
            Annotation annotation = siteCatalystAnnotation;
            // The SiteCatalyst annotation is read by reflection once and cached in the static
            // field for later creations.
            if (annotation == null) {
                annotation = CreditCardRegistrationConfirm.class.getDeclaredMethod("onCreate", Bundle.class)
                        .getAnnotation(SiteCatalyst.class);
                siteCatalystAnnotation = annotation;
            }
            SiteCatalystAspect.trackOnCreate(joinPoint, (SiteCatalyst) annotation);
            // All setup is inside the try, so any Throwable, checked or not, reaches rethrow and
            // propagates unchanged.
            super.onCreate(savedInstanceState);
            setContentView(R.layout.user_registration_creditcard_confirm);

            // モデル復元 or モデル生成
            if (savedInstanceState == null) {
                // First launch: the model is built from the Intent extra written by start.
                model = new CreditCardConfirmModel();
                CreditCardConfirmParameter param = (CreditCardConfirmParameter) getIntent()
                        .getSerializableExtra("TRANSITION_PARAMETER");
                model.creditCardConfirmParameter = param;
            } else {
                // Recreation: the saved model is used and the Intent extra is not read again, so
                // values changed by callbacks are kept.
                model = (CreditCardConfirmModel) savedInstanceState.getSerializable(
                        "SAVED_KEY_MODEL");
            }
            CreditCardConfirmParameter param = model.creditCardConfirmParameter;

            // カード番号
            TextView cardNoText = (TextView) findViewById(R.id.id_tv_card_no_confm);

            // Every character except the last four becomes an asterisk. For example, a
            // 16-character number "4111111111111111" shows twelve asterisks followed by "1111",
            // while a number of four characters or fewer is shown unmasked.
            String cardNo = model.creditCardConfirmParameter.cardInfo.cardNo;
            int size = cardNo.length();
            StringBuilder convertBuilder = new StringBuilder();
            if (size > 4) {
                for (int i = 0; i < size - 4; i++) {
                    convertBuilder.append("*");
                }
                convertBuilder.append(cardNo.substring(size - 4, size));
            } else {
                convertBuilder.append(cardNo);
            }
            cardNoText.setText(convertBuilder.toString());

            // 有効期限
            TextView expiration = (TextView) findViewById(R.id.id_tv_expiration_confm);
            CreditCardInfo intentCardInfo = param.cardInfo;
            // The expiry text is formatted from the string resource with month as the first
            // argument and year as the second.
            String textExpiration = getString(R.string.UrcCfmIpData_period,
                    intentCardInfo.month, intentCardInfo.year);
            expiration.setText(textExpiration);

            TextView security = (TextView) findViewById(R.id.id_tv_security_confm);
            // Only a fixed string is shown for the security code; the entered code is never
            // displayed, though it is still sent with the request.
            security.setText(getString(R.string.UrcCfmIpData_security));

            // オートチャージ
            showAutoChargeState(param);

            // 登録ボタン
            ((Button) findViewById(R.id.urcc_btn_regist)).setOnClickListener(new ConfirmClickListener(this));
        } catch (Throwable t) {
            // Rethrows the original Throwable without wrapping it.
            throw rethrow(t);
        }
    }

    /**
     * オートチャージの設定状態を表示します.
     * 
     * @param param
     *            クレジットカード登録/変更 画面遷移パラメータ
     */
    private void showAutoChargeState(CreditCardConfirmParameter param) {
        // Every radio button is disabled, so the group only displays the choice already made and
        // cannot change it.
        RadioGroup rg = (RadioGroup) findViewById(R.id.urcc_in1_rg_ac);
        for (int i = 0; i < rg.getChildCount(); i++) {
            rg.getChildAt(i).setEnabled(false);
        }
        if (param.autoCharge) {
            rg.check(R.id.urcc_in1_rb_ac);
        } else {
            rg.check(R.id.urcc_in1_rb_no_ac);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Must use the same "SAVED_KEY_MODEL" key onCreate restores from, and CreditCardConfirmModel
        // must stay Serializable for this to work.
        outState.putSerializable("SAVED_KEY_MODEL", model);
    }

    /**
     * 登録ボタンをクリックした場合のレスポンス 処理:サービス開始・変更(会員)
     */
    static final class ServiceModifyCallback implements NetworkRequestCallback {

        /**
         * A weak reference, so a pending request does not keep a finished activity alive. The
         * callback returns early when the reference is cleared or the activity is finishing.
         */
        private final WeakReference<CreditCardRegistrationConfirm> confirmRef;

        ServiceModifyCallback(CreditCardRegistrationConfirm confirm) {
            this.confirmRef = new WeakReference<CreditCardRegistrationConfirm>(
                    confirm);
        }

        @Override
        public void onPreExecute(Context context, NetworkRequest request) {
            CreditCardRegistrationConfirm activity = confirmRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            // The progress dialog shown here is not dismissed in this callback on the
            // charge-method path. It stays up across the chained requests until a later step
            // dismisses it.
            ConfirmDialogParams params = new ConfirmDialogParams();

            ErrorHandler.setBlockingProgress(params, context);
            // The dialog cannot be cancelled by the user while the request runs.
            params.cancelable = false;

            FragmentDialogLauncher.show(activity, params);
        }

        @Override
        public void onError(ApiResponse response, Context context,
                ApiRequest requestInfo) {
            // The cast assumes this callback is only used with the member service registration
            // request sent from ConfirmClickListener.
            MemberServiceModifyResultBean responseBean = (MemberServiceModifyResultBean) response;

            CreditCardRegistrationConfirm activity = confirmRef.get();
            // Error display is delegated entirely to ErrorHandler, with no early return for a
            // cleared or finishing activity.
            ErrorHandler.showError(activity, responseBean, null, null);
        }

        @Override
        public void onSuccess(ApiResponse response, Context context, ApiRequest requestInfo) {
            MemberServiceModifyResultBean responseBean = (MemberServiceModifyResultBean) response;
            final CreditCardRegistrationConfirm activity = confirmRef.get();

            if (activity == null || activity.isFinishing()) {
                return;
            }
            CreditCardConfirmModel model = activity.model;
            // Returns without navigating if the model is missing; the progress dialog is left as
            // it is.
            if (model == null) {
                return;
            }

            if (model.creditCardConfirmParameter.chargeMethodRequired) {
                // The messages are stored in the model before the next request, because the
                // completion screen shown after the later steps reads them from there.
                model.creditCardResultMessageFirst = responseBean.getMessage1();
                model.creditCardResultMessageSecond = responseBean.getMessage2();
                ChargeSetting ctype = ChargeSetting.SERVICE_CREDIT_CARD_CHARGE; // チャージ種別
                // Sets the credit-card charge type. The remaining string fields are empty and the
                // numeric field is zero; the response goes to ChargeMethodCallback.
                ServiceModifier.send(activity.getApplicationContext(),
                        new ChargeMethodCallback(activity),
                        model.creditCardConfirmParameter.accountId,
                        model.creditCardConfirmParameter.getAccountKey(), ctype,
                        "", "", "",
                        0, "");
            } else if (!model.creditCardConfirmParameter.chargeMethodRequired) {
                // No further request is needed, so the progress dialog is closed before moving to
                // the completion screen.
                FragmentDialogLauncher.dismiss(activity);
                model.creditCardResultMessageFirst = responseBean.getMessage1();
                model.creditCardResultMessageSecond = responseBean.getMessage2();
                // 完了データ設定
                RegistrationParams reqParam = new RegistrationParams();
                CreditCardConfirmParameter param = model.creditCardConfirmParameter;
                // The mapper copies shared fields first, and the lines after it set the rest
                // explicitly, with chargeKbn always 0 on this screen.
                RegistrationParamsMapper.copy(param, reqParam);
                reqParam.chargeMethodRequired = param.chargeMethodRequired;
                reqParam.creditCardResultMessageFirst = model.creditCardResultMessageFirst;
                reqParam.creditCardResultMessageSecond = model.creditCardResultMessageSecond;
                reqParam.autoChargeResultMessage = model.autoChargeResultMessage;
                reqParam.autoCharge = param.autoCharge;
                reqParam.chargeKbn = 0;
                reqParam.ucode = param.ucode;
                CreditCardRegistrationComplete.start(activity, reqParam);
            }
        }

    }

    /**
     * オートチャージ設定レスポンス 処理(会員)
     * 
     * @see AutoChargeSetter#send
     */
    private static final class AutoChargeSetCallback implements NetworkRequestCallback {

        /**
         * Weak reference, so this auto-charge request does not keep the activity alive.
         */
        private final WeakReference<CreditCardRegistrationConfirm> confirmRef;

        AutoChargeSetCallback(CreditCardRegistrationConfirm confirm) {
            this.confirmRef = new WeakReference<CreditCardRegistrationConfirm>(
                    confirm);
        }

        @Override
        public void onPreExecute(Context context, NetworkRequest request) {
        }

        @Override
        public void onError(ApiResponse response, Context context,
                ApiRequest requestInfo) {
            AutoChargeSetResultBean responseBean =
                    (AutoChargeSetResultBean) response;
            // Returns before any state change if the activity is gone or finishing.
            CreditCardRegistrationConfirm parent = confirmRef.get();
            if (parent == null || parent.isFinishing()) {
                return;
            }
            // The device-side auto-charge flag is turned off before the error is classified,
            // whatever the error type.
            AutoChargeSettings.setAutoChargeEnabled(context, false);
            ErrorAction result = ErrorHandler.resolveErrorAction(responseBean);
            // Only ERROR_DIALOG gets the local alert, whose dismissal still leads to the
            // completion screen. Every other error type is handled entirely by
            // ErrorHandler.
            if (result != ErrorAction.ERROR_DIALOG) {
                ErrorHandler.showError(parent, responseBean, result);
                return;
            }

            // The progress dialog is closed before the alert. Dismissing the alert runs
            // DialogDismissListener, which still opens the completion screen.
            FragmentDialogLauncher.dismiss(parent);
            // アラートダイアログ設定
            DialogParams params = new DialogParams();
            ErrorHandler.setDefaultErrorDialog(params, context);
            params.dismissListener = new DialogDismissListener();
            AlertLauncher.show(parent, params);
        }

        /**
         * 完了画面遷移
         */
        @Override
        public void onSuccess(ApiResponse response, Context context,
                ApiRequest requestInfo) {
            final CreditCardRegistrationConfirm activity = confirmRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            CreditCardConfirmParameter param = activity.model.creditCardConfirmParameter;
            // If the user chose auto-charge, the full settings from the parameter are saved.
            // Otherwise only the charge type is stored.
            if (param.autoCharge) {
                AutoChargeSettings.saveAutoChargeSettings(context, true, param.autoChargeStatus,
                        ChargeSetting.SERVICE_CREDIT_CARD_CHARGE.getValue(), param.autoChargeMcrd, param.autoChargeBcrd);
            } else {
                AutoChargeSettings.setChargeType(context, ChargeSetting.SERVICE_CREDIT_CARD_CHARGE);
            }
            // 完了画面遷移
            FragmentDialogLauncher.dismiss(activity);
            // 完了データ設定
            RegistrationParams reqParam = new RegistrationParams();
            CreditCardConfirmParameter param2 = activity.model.creditCardConfirmParameter;
            // Same completion data as the other paths, so the completion screen gets the card
            // result messages saved earlier.
            RegistrationParamsMapper.copy(param2, reqParam);
            reqParam.chargeMethodRequired = param2.chargeMethodRequired;
            reqParam.creditCardResultMessageFirst = activity.model.creditCardResultMessageFirst;
            reqParam.creditCardResultMessageSecond = activity.model.creditCardResultMessageSecond;
            reqParam.autoChargeResultMessage = activity.model.autoChargeResultMessage;
            reqParam.autoCharge = param2.autoCharge;
            reqParam.chargeKbn = 0;
            reqParam.ucode = param2.ucode;
            CreditCardRegistrationComplete.start(activity, reqParam);
        }
    }

    /**
     * チャージ方法設定レスポンス 処理(会員)
     * 
     * @see ServiceModifier#send
     */
    private static final class ChargeMethodCallback implements NetworkRequest.NetworkRequestCallback {

        private final WeakReference<CreditCardRegistrationConfirm> confirmRef;

        ChargeMethodCallback(CreditCardRegistrationConfirm activity) {
            this.confirmRef =
                    new WeakReference<CreditCardRegistrationConfirm>(activity);
        }

        @Override
        public void onPreExecute(Context context, NetworkRequest request) {
        }

        @Override
        public void onError(ApiResponse response, Context context,
                ApiRequest requestInfo) {
            // The cast assumes this callback is only used with the charge method request sent from
            // ServiceModifyCallback.
            ChargeSetChargeMethodResultBean responseBean = (ChargeSetChargeMethodResultBean) response;
            CreditCardRegistrationConfirm parent = confirmRef.get();
            // Errors go to ErrorHandler without checking whether the activity reference is still
            // set.
            ErrorHandler.showError(parent, responseBean, null, null);
        }

        /**
         * 完了画面遷移、またはオートチャージ登録
         */
        @Override
        public void onSuccess(ApiResponse response, Context context, ApiRequest requestInfo) {
            final CreditCardRegistrationConfirm activity = confirmRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            CreditCardConfirmModel model = activity.model;
            if (model == null) {
                return;
            }
            CreditCardConfirmParameter param = model.creditCardConfirmParameter;
            boolean setAutoCharge = param.autoCharge;
            String ucode = param.ucode;
            // The credit-card charge type is stored before deciding between the completion screen
            // and the auto-charge request.
            AutoChargeSettings.setChargeType(context, ChargeSetting.SERVICE_CREDIT_CARD_CHARGE);

            // Auto-charge is skipped only when it was not chosen and is not already enabled on the
            // device. For example, if autoCharge is false and the stored flag is off, the
            // completion screen opens; if autoCharge is false but the stored flag is on, the
            // stored settings are registered again.
            if (!setAutoCharge
                    && !AutoChargeSettings.isAutoChargeEnabled(context)) {
                // オートチャージの登録を行わずに完了画面へ遷移する
                FragmentDialogLauncher.dismiss(activity);

                // 完了データ設定
                RegistrationParams reqParam = new RegistrationParams();
                CreditCardConfirmParameter param2 = activity.model.creditCardConfirmParameter;
                // Builds the same completion data as the other paths, with chargeKbn always 0.
                RegistrationParamsMapper.copy(param2, reqParam);
                reqParam.chargeMethodRequired = param2.chargeMethodRequired;
                reqParam.creditCardResultMessageFirst = activity.model.creditCardResultMessageFirst;
                reqParam.creditCardResultMessageSecond = activity.model.creditCardResultMessageSecond;
                reqParam.autoChargeResultMessage = activity.model.autoChargeResultMessage;
                reqParam.autoCharge = param2.autoCharge;
                reqParam.chargeKbn = 0;
                reqParam.ucode = param2.ucode;

                CreditCardRegistrationComplete.start(activity, reqParam);
            } else {
                // オートチャージ登録
                int status;
                int mcrd;
                int bcrd;
                if (param.autoCharge) {
                    // The user's choice on this screen supplies the threshold, amount and daily
                    // limit.
                    status = param.autoChargeStatus;
                    mcrd = param.autoChargeMcrd;
                    bcrd = param.autoChargeBcrd;
                } else {
                    // The auto-charge request was not made on this screen, so the values already
                    // stored on the device are sent again.
                    status = AutoChargeSettings.getAutoChargeThreshold(context);
                    mcrd = AutoChargeSettings.getAutoChargeAmount(context);
                    bcrd = AutoChargeSettings.getAutoChargeDailyLimit(context);
                }

                // The result goes to AutoChargeSetCallback, which saves settings and opens the
                // completion screen, or shows an error.
                AutoChargeSetter.send(
                        activity.getApplicationContext(),
                        new AutoChargeSetCallback(activity),
                        param.accountId,
                        param.getAccountKey(),
                        ChargeSetting.SERVICE_CREDIT_CARD_CHARGE,
                        status, mcrd, bcrd, ucode, "", "", 0
                );
            }
        }
    }

    /**
     * アラートダイアログのコールバック. 完了画面へ遷移します.
     */
    private static final class DialogDismissListener implements DialogCallback {

        @Override
        public void onDialogResult(FragmentActivity activity, DialogInterface dialog) {
            // The cast assumes the alert was shown on this activity, as AutoChargeSetCallback
            // does.
            CreditCardRegistrationConfirm parent = (CreditCardRegistrationConfirm) activity;
            // 完了データ設定
            RegistrationParams reqParam = new RegistrationParams();
            CreditCardConfirmParameter param = parent.model.creditCardConfirmParameter;
            // Builds the same completion data as the success paths, so the completion screen still
            // opens after an auto-charge error alert.
            RegistrationParamsMapper.copy(param, reqParam);
            reqParam.chargeMethodRequired = param.chargeMethodRequired;
            reqParam.creditCardResultMessageFirst = parent.model.creditCardResultMessageFirst;
            reqParam.creditCardResultMessageSecond = parent.model.creditCardResultMessageSecond;
            reqParam.autoChargeResultMessage = parent.model.autoChargeResultMessage;
            reqParam.autoCharge = param.autoCharge;
            reqParam.chargeKbn = 0;
            reqParam.ucode = param.ucode;

            CreditCardRegistrationComplete.start(parent, reqParam);
        }
    }

    /**
     * Lazily filled cache of the onCreate annotation, shared by all instances.
     */
    private static Annotation siteCatalystAnnotation;

    /**
     * Static description of onCreate, built once in the static initializer.
     */
    private static final JoinPoint.StaticPart methodSignature;

    /**
     * The unchecked generic cast lets any Throwable, including a checked one, be thrown without
     * being declared. The RuntimeException return type lets callers write "throw rethrow(t)".
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

    static {
        // Builds the static onCreate description once, when the class is initialised.
        Factory factory = new Factory(
                "CreditCardRegistrationConfirm.java",
                CreditCardRegistrationConfirm.class);
        methodSignature =
                factory.makeSJP(
                        "method-execution",
                       factory.makeMethodSig("4", "onCreate",
                               "jp.belvevio.edyapp.android.view.servreg.CreditCardRegistrationConfirm",
                               "android.os.Bundle", "savedInstanceState",
                               "", "void"), 73);
    }

}
