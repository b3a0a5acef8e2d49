/*
 * Receipt sign-in screen for a simple account move. The user enters a phone number and password,
 * each checked on every edit by validators in a ValidationGroup that enables the send button only
 * while the inputs are valid. SendAuthClickListener sends the request, and
 * ReceiptAuthRequestCallback shows a progress dialog. On success it either warns about a zero
 * amount or calls handleAuthResult, which opens the over-limit error screen or the amount confirm
 * screen. ReceiptAuthModel holds the transition parameters and the typed inputs, and saveInputs
 * and restoreInputs move them between the model and the fields, both for instance state and before
 * sending.
 */
package jp.belvevio.edyapp.android.view.melmebex;

import advice.ClickAdvice;
import reflect.signature.SignatureFactory;
import reflect.signature.Invocation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import edy.net.request.ApiAsyncTask;
import edy.net.request.ApiRequest;
import edy.net.request.ApiResponse;
import edy.net.request.DialogCancelListener;
import edy.net.request.ChargeMethodHost;
import edy.net.request.TaskHandler;

import base.BaseActivity;

import click.ClickTimer;

import app.crash.ErrorReporter;

import app.dialog2.SerializableDialogButtonClickListener;

import params.DialogParams;
import params.ConfirmDialogParams;
import dialog.DialogHelper;

import errordisplay.ErrorDisplay;

import app.input.validation.ValidationGroup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ReceiptAuthResultBean;

import migration.AmountConfirmModel;
import migration.AmountOverModel;
import migration.ReceiptAuthModel;

import tracking.ScreenTracker;

import transition.TransitionParams;

import util.ActivityStateChecker;
import app.charge.PreferenceStore;
import util.ClickGuard;
import app.charge.ErrorHandler;
import app.charge.UrlLauncher;

import app.input.validation.ValidationStateListener;
import app.input.validation.ValidationConfig;
import app.input.validation.ValidationError;
import app.input.validation.ValidateType;
import app.input.validation.EditTextValidator;

import app.auth.model.AuthSessionRef;

/**
 * かんたん引越し受け取り入力画面
 * 
 */
public class ServiceReceiptAuth extends BaseActivity implements TaskHandler {

    /**
     * Call descriptor for onCreate, built once at class load and recorded by ScreenTracker on each
     * onCreate.
     */
    public static Invocation.InvocationTarget tracePoint;

    /**
     * Transition parameters plus the typed phone number and password, saved in the bundle under
     * "SAVE_INSTANCE_SERVICE_RECEIPT_AUTH".
     */
    public ReceiptAuthModel model;

    /**
     * API要求のコールバック(保存するのみ).
     */
    public ChargeMethodHost pendingCallback;

    //@formatter:off
    //CHECKSTYLE:OFF
    static {
        SignatureFactory factory = new SignatureFactory(ServiceReceiptAuth.class, "ServiceReceiptAuth.java");
        tracePoint = factory.createMethodExecution(factory.parseMethod("4", "onCreate", "jp.belvevio.edyapp.android.view.melmebex.ServiceReceiptAuth", "android.os.Bundle", "savedInstanceState", "void"), 77);
    }
    //CHECKSTYLE:ON
    //@formatter:on

    /**
     * Opens this screen with the receipt sign-in parameters (read back in onCreate under
     * "TRANSITION_PARAMETER"), for result under their request code.
     */
    public static void start(android.app.Activity activity, ReceiptAuthModel.Params params) {
        Intent intent = new Intent(activity, ServiceReceiptAuth.class);
        intent.putExtra("TRANSITION_PARAMETER", params);
        activity.startActivityForResult(intent, params.requestCode);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        ScreenTracker.getInstance().record(SignatureFactory.createInvocationWithArg(tracePoint, this, this, savedInstanceState));
        // A new ValidationGroup for each onCreate; setupValidation registers its validators into
        // it, so nothing carries over from an earlier instance.
        ValidationGroup validator = new ValidationGroup();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.model_change_down_input_user);
        // On first launch the inputs are restored before any text watchers exist, so filling them
        // triggers no validation; on recreation setupValidation runs first, so the restored text
        // passes through the validators and the send button follows it.
        if (savedInstanceState == null) {
            ReceiptAuthModel.Params paramsFromOpposiste = (ReceiptAuthModel.Params) getIntent()
                    .getSerializableExtra("TRANSITION_PARAMETER");
            model = new ReceiptAuthModel();
            model.params = paramsFromOpposiste;
            restoreInputs();
            setupValidation(validator);
        } else {
            model = (ReceiptAuthModel) savedInstanceState.getSerializable("SAVE_INSTANCE_SERVICE_RECEIPT_AUTH");
            setupValidation(validator);
            restoreInputs();
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // saveInputs copies the current field text into the model before it is written, so the
        // bundle holds what is on screen.
        saveInputs();
        outState.putSerializable("SAVE_INSTANCE_SERVICE_RECEIPT_AUTH", model);
    }

    /**
     * 電話番号、パスワードのValidation設定と「次へ」ボタンの設定.
     * 
     * @param validator バリデーター
     */
    public final void setupValidation(ValidationGroup validator) {
        //電話番号バリデーション
        String tel = getString(R.string.ip_ttl_tel);
        String halfnum = getString(R.string.validation_type_half_num);
        EditText editTextTel = (EditText) findViewById(R.id.mcdiu_et_tel);
        View errTelArea = findViewById(R.id.mcdiu_inc_telerr);
        TextView errMesTelView = (TextView) errTelArea.findViewById(R.id.errmsg);

        ValidationConfig ruleTel = new ValidationConfig();
        // Phone rule: required, 10 to 11 characters, half-width digits only; the same 10 and 11
        // are formatted into the length message below.
        ruleTel.setMaxLength(11);
        ruleTel.setMinLength(10);
        ruleTel.setNullable(false);
        ruleTel.setValidateType(ValidateType.HALF_NUMBER);

        String requiredTel = getString(R.string.validation_error_common_required_withname, tel);
        String lengthTel = getString(R.string.validation_error_common_rangelength_unmatch_withname, tel,
                10, 11);
        String typeTel = getString(R.string.validation_error_common_specified_validate_type_error_withname, tel,
                halfnum);
        // Pairs each ValidationError kind with its formatted message, and ErrorDisplay receives
        // these pairs together with the field and its error views.
        ArrayList<AuthSessionRef> errorsTel = new ArrayList<>();
        errorsTel.add(new AuthSessionRef(ValidationError.REQUIRED, requiredTel));
        errorsTel.add(new AuthSessionRef(ValidationError.LENGTH_UNMATCH, lengthTel));
        errorsTel.add(new AuthSessionRef(ValidationError.VALIDATE_TYPE_ERROR, typeTel));
        ErrorDisplay errorDisplayTel = new ErrorDisplay(errorsTel, editTextTel, errTelArea, errMesTelView);

        EditTextValidator twTel = new EditTextValidator(editTextTel, ruleTel, validator,
                errorDisplayTel);
        validator.addValidator(twTel, false);
        // Registered as a text watcher, so every edit reaches this validator, which was built with
        // the group.
        editTextTel.addTextChangedListener(twTel);

        //パスワードバリデーション
        String inputPW = getString(R.string.ip_ttl_password);
        String pw = getString(R.string.validation_type_userinfo_password);
        View pwArea = findViewById(R.id.mcdiu_inc_pwarea);
        EditText pwInput = (EditText) pwArea.findViewById(R.id.ciudp_et_pw);
        View errPWArea = pwArea.findViewById(R.id.ciudp_inc_pwerr);
        TextView errMesView = (TextView) errPWArea.findViewById(R.id.errmsg);

        ValidationConfig rule = new ValidationConfig();
        // Password rule: required, 4 to 12 characters of type PASSWORD_USER_REGIST; 4 and 12 are
        // repeated in the length message.
        rule.setMaxLength(12);
        rule.setMinLength(4);
        rule.setNullable(false);
        rule.setValidateType(ValidateType.PASSWORD_USER_REGIST);

        String requiredPw = getString(R.string.validation_error_common_required_withname, inputPW);
        String lengthPw = getString(R.string.validation_error_common_rangelength_unmatch_withname, inputPW,
                4, 12);
        String typePw = getString(R.string.validation_error_common_specified_validate_type_error_withname, inputPW,
                pw);
        ArrayList<AuthSessionRef> errorsPw = new ArrayList<>();
        errorsPw.add(new AuthSessionRef(ValidationError.REQUIRED, requiredPw));
        errorsPw.add(new AuthSessionRef(ValidationError.LENGTH_UNMATCH, lengthPw));
        errorsPw.add(new AuthSessionRef(ValidationError.VALIDATE_TYPE_ERROR, typePw));
        ErrorDisplay errorDisplay = new ErrorDisplay(errorsPw, pwInput, errPWArea, errMesView);
        EditTextValidator tw = new EditTextValidator(pwInput, rule, validator, errorDisplay);
        validator.addValidator(tw, false);
        pwInput.addTextChangedListener(tw);

        // This is the same view as pwArea above: the send button and the forgot-password link sit
        // inside the password include.
        View continueOptionArea = findViewById(R.id.mcdiu_inc_pwarea);
        Button sendBtn = (Button) continueOptionArea.findViewById(R.id.ciudp_btn_next);
        // SendAuthClickListener calls saveInputs and then sends the request.
        sendBtn.setOnClickListener(new SendAuthClickListener(this));

        //パスワードをお忘れの方
        TextView forgotCommon = (TextView) continueOptionArea
                .findViewById(R.id.ciudp_tv_forgotpw);
        forgotCommon.setOnClickListener(new ForgotPasswordClickListener());

        // ButtonEnabler turns the send button on through onValid and off through onInvalid, so the
        // button follows the last state the group reported.
        validator.addListener(new ButtonEnabler(sendBtn));
    }

    /**
     * パスワードをお忘れの方
     */
    public final class ForgotPasswordClickListener implements View.OnClickListener {
        /**
         * Call descriptor for onClick, built once at class load and handed to ClickAdvice on each
         * tap.
         */
        public static Invocation.InvocationTarget tracePoint;

        //@formatter:off
        //CHECKSTYLE:OFF
        static {
            SignatureFactory factory = new SignatureFactory(ForgotPasswordClickListener.class, "ServiceReceiptAuth.java");
            tracePoint = factory.createMethodExecution(factory.parseMethod("1", "onClick", "jp.belvevio.edyapp.android.view.melmebex.ServiceReceiptAuth$2", "android.view.View", "v", "void"), 210);
        }
        //CHECKSTYLE:ON
        //@formatter:on

        @Override
        public final void onClick(View v) {
            ClickAdvice.beforeClick(SignatureFactory.createInvocationWithArg(tracePoint, this, this, v));
            try {
                // Same throttle as the other guarded listeners, sharing ClickTimer.lastClickTime
                // with them.
                if (ClickGuard.isAllowed(ClickTimer.lastClickTime)) {//クリック間隔チェック
                    ClickTimer.lastClickTime = System.currentTimeMillis();
                    // Being an inner class, the listener reaches its activity through
                    // ServiceReceiptAuth.this rather than through a stored reference.
                    ServiceReceiptAuth activity = ServiceReceiptAuth.this;
                    UrlLauncher.openUrlWithDialog(activity,
                            activity.getString(R.string.UrlTermsForgotPassword), null);
                } else {
                    long now = System.currentTimeMillis();
                    if (now < ClickTimer.lastClickTime) {
                        ClickTimer.lastClickTime = now - 500L;
                    }
                }
            } catch (Throwable e) {
                ErrorReporter.getInstance().report(e);
            }
        }
    }

    /**
     * 入力の保存
     */
    public final void saveInputs() {
        // Reads both fields straight from the inflated layout, so it can only run after
        // setContentView.
        String inputTel = ((EditText) findViewById(R.id.mcdiu_et_tel)).getText()
                .toString();
        model.telNumber = inputTel;

        View continueOptionArea = findViewById(R.id.mcdiu_inc_pwarea);
        String inputPw = ((EditText) continueOptionArea.findViewById(R.id.ciudp_et_pw))
                .getText().toString();
        // Called from onSaveInstanceState and from SendAuthClickListener before each request.
        model.password = inputPw;

    }

    /**
     * 入力の復帰
     */
    public final void restoreInputs() {
        ((EditText) findViewById(R.id.mcdiu_et_tel)).setText(model.telNumber);

        // Writes the model values back into the fields; when the text watchers are already
        // attached, each setText triggers validation.
        View continueOptionArea = findViewById(R.id.mcdiu_inc_pwarea);
        ((EditText) continueOptionArea.findViewById(R.id.ciudp_et_pw))
                .setText(model.password);
    }

    /**
     * Lifecycle callbacks of the ApiAsyncTask started by SendAuthClickListener; each one returns
     * early when ActivityStateChecker reports the weakly held activity as invalid.
     */
    public static final class ReceiptAuthRequestCallback implements ApiAsyncTask.ApiAsyncTaskCallbacks {

        public final WeakReference<ServiceReceiptAuth> authRef;

        public ReceiptAuthRequestCallback(ServiceReceiptAuth activity) {
            authRef = new WeakReference<ServiceReceiptAuth>(activity);
        }

        @Override
        public final void onStart(Context context, ApiRequest text, ApiAsyncTask pendingCallback) {
            ServiceReceiptAuth activity = authRef.get();
            if (ActivityStateChecker.isInvalid(activity)) {
                return;
            }
            // The running task is stored so that getHandler can return it.
            activity.pendingCallback = pendingCallback;
            ConfirmDialogParams params = new ConfirmDialogParams();
            DialogHelper.setup(params, context);
            // The progress dialog gets a DialogCancelListener, and onSuccess dismisses the dialog.
            params.cancelListener = new DialogCancelListener();
            DialogHelper.showDialog(activity, params);
        }

        @Override
        public final void onSuccess(ApiResponse response, final Context context,
                final ApiRequest requestBean) {
            ReceiptAuthResultBean resultBean = (ReceiptAuthResultBean) response;
            ServiceReceiptAuth activity = authRef.get();
            if (ActivityStateChecker.isInvalid(activity)) {
                return;
            }
            DialogHelper.dismissProgress(activity);
            //残高0のチェック
            PreferenceStore configReader = PreferenceStore.getInstance(activity
                    .getApplicationContext());
            boolean withinInital = (Boolean) PreferenceStore.PrefKey.IS_WITHIN_INITIAL_SETTINGS.getManipulator()
                    .get(configReader);
            // Outside initial settings every result goes to handleAuthResult; within them only a
            // receipt amount above zero does, and zero or a negative amount leads to the warning
            // instead.
            if (!withinInital) {
                activity.handleAuthResult(resultBean);
            } else if (resultBean.getReceiptAmount() > 0) {
                activity.handleAuthResult(resultBean);
            } else {
                // パスワードフィールドの値をクリア
                ((EditText) activity.findViewById(R.id.mcdiu_inc_pwarea).findViewById(R.id.ciudp_et_pw)).setText("");
                // A non-cancelable dialog with a single close button, so the user has to dismiss
                // it; DialogDismissListener only closes it, and the screen stays open for another
                // try.
                DialogParams params = new DialogParams();
                SerializableDialogButtonClickListener wdcb = new DialogDismissListener();
                params.message =  activity.getString(R.string.rakuten_no_balance_warning_message_other_id);
                params.positiveLabel = activity.getString(R.string.btn_close);
                params.positiveListener = wdcb;
                params.cancelable = false;
                DialogHelper.show(activity, params);
            }

        }

        @Override
        public final void onFailure(ApiResponse resultBean, final Context context,
                final ApiRequest requestBean) {
            ReceiptAuthResultBean resBean = (ReceiptAuthResultBean) resultBean;
            ServiceReceiptAuth activity = authRef.get();
            if (ActivityStateChecker.isInvalid(activity)) {
                return;
            }
            // resolveErrorAction picks the dialog kind; only ERROR_DIALOG clears the password
            // field, and showError receives the same kind in every case.
            ErrorHandler.ErrorAction dialogType = ErrorHandler.resolveErrorAction(resBean);

            if (dialogType == ErrorHandler.ErrorAction.ERROR_DIALOG) {
                // パスワードフィールドの値をクリア
                ((EditText) activity.findViewById(R.id.mcdiu_inc_pwarea).findViewById(R.id.ciudp_et_pw)).setText("");
            }

            ErrorHandler.showError(activity, resBean, dialogType);
        }
    }

    @Override
    public final ChargeMethodHost getHandler() {
        // Returns the task stored by onStart or by setHandler, whichever ran last; the value is
        // null until one of them runs.
        return pendingCallback;
    }

    @Override
    public final void setHandler(ChargeMethodHost pendingCallback) {
        this.pendingCallback = pendingCallback;
    }

    /**
     * Implements the serializable listener type that DialogParams accepts; a click only dismisses
     * the dialog.
     */
    public static final class DialogDismissListener implements SerializableDialogButtonClickListener {

        @Override
        public final void onButtonClick(androidx.fragment.app.FragmentActivity dialog, DialogInterface dialogInterface, int which) {
            dialogInterface.dismiss();
        }

    }

    public static final class ButtonEnabler implements ValidationStateListener {
        public final Button button;

        public ButtonEnabler(Button button) {
            this.button = button;
        }

        @Override
        public final void onValid() {
            button.setEnabled(true);
        }

        @Override
        public final void onInvalid() {
            button.setEnabled(false);
        }
    }

    /**
     * Requires model.params to be set; resultBean must carry the amount and the limit day, and for
     * the confirm path also the auth token and receipt id.
     */
    public final void handleAuthResult(ReceiptAuthResultBean resultBean) {

        //即時認証結果をもとに上限を超えるか否かをチェック
        TransitionParams authParams = model.params;

        long balance = authParams.balance;
        long amount = resultBean.getReceiptAmount();
        long toBalance = balance + amount;
        // The limit is a total balance of 50000: 45000 held plus 6000 received gives 51000 and
        // leads to the error screen, while a total of exactly 50000 goes on to confirmation.
        boolean isOver = toBalance > 50000L;
        if (isOver) {
            // 上限を超える場合は上限エラー.
            AmountOverModel.Params nextParams = new AmountOverModel.Params();
            nextParams.balance = balance;
            nextParams.receiptAmount = amount;

            //即時認証結果から有効期限の日付文字列を取り出し分解
            String limitDay = resultBean.getLimitDay();
            // limitDay is split by position into year, month and day (characters 0 to 3, 4 to 5
            // and 6 to 7); a string shorter than eight characters throws
            // StringIndexOutOfBoundsException.
            String year = limitDay.substring(0, 4);
            String month = limitDay.substring(4, 6);
            String day = limitDay.substring(6, 8);

            nextParams.year = year;
            nextParams.month = month;
            nextParams.day = day;

            Intent nextIntent = new Intent(this, ReceiptAmountOverError.class);
            // The result of this screen comes back to onActivityResult under
            // nextParams.requestCode.
            nextIntent.putExtra("TRANSITION_PARAMETER", AmountOverModel.toResultDetail(nextParams));
            startActivityForResult(nextIntent, nextParams.requestCode);
        } else {
            // 上限を超えない場合.
            AmountConfirmModel.Params nextParams = new AmountConfirmModel.Params();

            // 全コピー
            TransitionParams.copyTo(authParams, nextParams);

            // Set after the copy, so these values win over anything copyTo wrote.
            nextParams.authToken = resultBean.getAuthToken();

            nextParams.needsConfirm = false;
            nextParams.skipConfirm = false;

            AmountConfirmModel.UserParams userParams = new AmountConfirmModel.UserParams();
            // The received amount travels in the "TRANSITION_PARAMETER_RPP" extra, as the confirm
            // screen reads it.
            userParams.receiptAmount = amount;
            userParams.receiptId = resultBean.getReceiptId();
            Intent nextIntent = new Intent(this, ReceiptAmountConfirm.class);
            // The confirm screen receives the copied session parameters here and the user
            // parameters in the second extra.
            nextIntent.putExtra("TRANSITION_PARAMETER", AmountConfirmModel.toSessionDetail(nextParams));
            nextIntent.putExtra("TRANSITION_PARAMETER_RPP", AmountConfirmModel.toSessionTimes(userParams));
            startActivityForResult(nextIntent, nextParams.requestCode);
        }
    }

}
