/*
 * Lets a member act on stored user information and carries out credit card removal through chained
 * network calls. onCreate builds a UserInformationModel from the starting Intent or restores it
 * from saved state, then hands the model data to the two button listeners. Three static callbacks
 * hold the activity through a WeakReference. ConditionCallback opens the registration input screen
 * for members; MemberInfoCallback sends a modify request with blank card fields when the fetched
 * info has a card number; ModifyUserInfoCallback then opens the deletion complete screen.
 * currentTask is shared between the callbacks and the TaskHandler methods.
 */
package jp.belvevio.edyapp.android.view.servreg;

import app.charge.ErrorHandler;
import app.charge.AppUtils;
import app.charge.ViewHelpers.ActivityLinkTarget;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.widget.Button;
import android.widget.TextView;

import app.analytics.params.Analytics;
import app.charge.callback.CreditCardCompleteDialogListener;
import app.charge2.ChargeErrorDialogs;
import app.dialog.ProgressDialogFragment;

import base.BaseActivity;

import model.UserInformationModel;
import model.UserInformationModel.UserInformationData;
import registration.RegistrationParams.RegistrationInput;
import registration.RegistrationParams.RegistrationOptionalInput;

import params.ConfirmDialogParams;

import java.lang.ref.WeakReference;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiTransformer;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.MemberServiceModifyRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.MemberServiceRegistRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.MemberServiceConditionResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.MemberServiceGetMemberInfoResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.MemberServiceModifyResultBean;

import edy.net.request.ApiAsyncTask;
import edy.net.request.ApiRequest;
import edy.net.request.ApiResponse;
import edy.net.request.ChargeMethodHost;
import edy.net.request.TaskHandler;

import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

public class SelectUserInformation extends BaseActivity implements TaskHandler {

    /**
     * Built in the static initializer at the end of the class and recorded at the start of every
     * onCreate.
     */
    public static final Invocation.InvocationTarget onCreateStaticPart;

    /**
     * 会員情報選択画面
     */
    public SelectUserInformation() {
        super();
    }

    // 会員情報更新確認
    public static final class ModifyUserInfoCallback implements
    ApiAsyncTask.ApiAsyncTaskCallbacks {

        /**
         * Held weakly so that a request still running after the screen is destroyed does not keep
         * the screen in memory. Each callback reads it again and may get null.
         */
        public final WeakReference<SelectUserInformation> informationRef;

        public ModifyUserInfoCallback(SelectUserInformation information) {
            super();
            informationRef = new WeakReference<SelectUserInformation>(
                    information);
        }

        @Override
        public final void onStart(Context context, ApiRequest request,
                ApiAsyncTask task) {
            // Unlike the other two onStart methods, this one does not store the task in
            // currentTask or set cancelable. It also prepares the progress with the callback's
            // context rather than the activity.
            SelectUserInformation information = informationRef.get();
            if (null != information && !information.isFinishing()) {
                ConfirmDialogParams params = new ConfirmDialogParams();
                ErrorHandler.setBlockingProgress(params, context);
                ProgressDialogFragment.show(information, params);
            }
        }

        @Override
        public final void onFailure(ApiResponse response, Context context,
                ApiRequest request) {
            // The response is cast to MemberServiceModifyResultBean, so it must be that type. The
            // activity is passed exactly as read from the reference.
            ErrorHandler.showErrorWithDialog(informationRef.get(),
                    (MemberServiceModifyResultBean) response, null, null);
        }

        @Override
        public final void onSuccess(ApiResponse response, Context context,
                ApiRequest request) {
            SelectUserInformation information = informationRef.get();
            // A collected or finishing screen is left alone: no dialog is touched and no new
            // screen is opened.
            if (null == information || information.isFinishing())
                return;

            // 処理中ダイアログを終了
            ProgressDialogFragment.dismissIfShowing(information);

            // 完了画面へ遷移
            information.startActivity(new Intent(information,
                    CreditCardDeleteComplete.class));
        }
    }

    // 会員情報取得
    public static final class MemberInfoCallback implements
    ApiAsyncTask.ApiAsyncTaskCallbacks {
        /**
         * Held weakly, as in the other callbacks, so a running request does not keep the screen
         * alive.
         */
        public final WeakReference<SelectUserInformation> informationRef;

        public MemberInfoCallback(SelectUserInformation information) {
            super();
            this.informationRef = new WeakReference<SelectUserInformation>(information);
        }

        @Override
        public final void onStart(Context context, ApiRequest request,
                ApiAsyncTask task) {

            // Nothing happens if the activity is gone or finishing, so no dialog is shown for a
            // screen that will not display it.
            SelectUserInformation information = informationRef.get();
            if (null == information || information.isFinishing())
                return;

            // ProgressDialog
            information.currentTask = task;
            // The dialog is made blocking and forced non-cancelable, so the user cannot dismiss it
            // while the member info request runs.
            ConfirmDialogParams params = new ConfirmDialogParams();
            ErrorHandler.setBlockingProgress(params, information);
            params.cancelable = false;
            ProgressDialogFragment.show(information, params);
        }

        @Override
        public final void onFailure(ApiResponse response, Context context,
                ApiRequest request) {
            SelectUserInformation information = informationRef.get();
            // On failure the progress is dismissed first; then an error is shown from the
            // response, which must be a MemberServiceGetMemberInfoResultBean.
            ProgressDialogFragment.dismissIfShowing(information);
            ErrorHandler.showErrorWithDialog(information,
                    (MemberServiceGetMemberInfoResultBean) response, null, null);
        }

        @Override
        public final void onSuccess(ApiResponse response, Context context,
                ApiRequest request) {
            SelectUserInformation information = informationRef.get();
            if (null == information || information.isFinishing())
                return;

            // 処理中ダイアログを終了
            ProgressDialogFragment.dismissIfShowing(information);

            // Without a model there is no account data for the modify request, so the flow stops
            // silently once the dialog is dismissed.
            if (null == information.model) {
                return;
            }

            MemberServiceGetMemberInfoResultBean memberInfoResultBean = (MemberServiceGetMemberInfoResultBean) response;

            // A card counts as present only when credit info exists and AppUtils.isEmpty rejects
            // its credit number. A null credit info or an empty number both fall through to the
            // completion error below.
            if (null != memberInfoResultBean.getCreditInfo() &&
                    !AppUtils.isEmpty(memberInfoResultBean.getCreditInfo().getCreditNo())) {

                // クレジットカード消去
                // 処理中ダイアログ表示
                // 会員情報更新実行
                SelectUserInformation.ModifyUserInfoCallback callbackListener =
                        new SelectUserInformation.ModifyUserInfoCallback(information);

                // The account ID, member number and auth key for the request come from the data
                // the screen was started with or restored from.
                UserInformationData data = information.model.data;

                // All four card fields are empty strings, and this blank card info is passed as
                // the card info of the modify request.
                MemberServiceRegistRequestBean.CreditInfo params = new MemberServiceRegistRequestBean.CreditInfo("", "", "", "");

                // The application context is used for both the request and the task, so neither
                // holds a reference to this activity.
                Context applicationContext = information.getApplicationContext();
                // The card's IDm and number and the auth token come from the model handed to this screen. The
                // request reuses them unchanged.
                MemberServiceModifyRequestBean reqbean = new MemberServiceModifyRequestBean(
                        applicationContext, data.accountId, data.memberNo,
                        false,
                        null,
                        true,
                        params,
                        data.authKey);
                MemberServiceModifyResultBean resultBean = new MemberServiceModifyResultBean();
                ApiTransformer transformer = new ApiTransformer<>();
                // The task gets the request, the transformer, an empty result bean to fill, and
                // the ModifyUserInfoCallback, whose onSuccess opens CreditCardDeleteComplete.
                ApiAsyncTask task = new ApiAsyncTask<>(applicationContext, reqbean, transformer, resultBean, callbackListener);
                // THREAD_POOL_EXECUTOR runs this task in parallel instead of queuing it behind
                // other AsyncTasks on the default serial executor.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                // Returning here keeps the completion error below from also being shown once a
                // modify request has started.
                return;
            }

            // クレジットカード未設定の場合
            ChargeErrorDialogs.showCompletionError(information);
        }
    }

    // 会員状態確認
    public static final class ConditionCallback implements
    ApiAsyncTask.ApiAsyncTaskCallbacks {

        /**
         * Held weakly, as in the other callbacks; each method reads it again and may get null.
         */
        public final WeakReference<SelectUserInformation> informationRef;

        public ConditionCallback(SelectUserInformation information) {
            super();
            informationRef = new WeakReference<SelectUserInformation>(
                    information);
        }

        @Override
        public final void onStart(Context context, ApiRequest request,
                ApiAsyncTask task) {
            SelectUserInformation information = informationRef.get();
            // The task is stored and a non-cancelable blocking progress is shown only while the
            // activity is alive and not finishing.
            if (null != information && !information.isFinishing()) {

                // ProgressDialog
                information.currentTask = task;
                ConfirmDialogParams params = new ConfirmDialogParams();
                ErrorHandler.setBlockingProgress(params, information);
                params.cancelable = false;
                ProgressDialogFragment.show(information, params);
            }
        }

        @Override
        public final void onFailure(ApiResponse response, Context context,
                ApiRequest request) {
            SelectUserInformation information = informationRef.get();
            // Dismisses the progress, then shows an error from the response, which must be a
            // MemberServiceConditionResultBean.
            ProgressDialogFragment.dismissIfShowing(information);
            ErrorHandler.showErrorWithDialog(information,
                    (MemberServiceConditionResultBean) response, null, null);
        }

        @Override
        public final void onSuccess(ApiResponse response, Context context,
                ApiRequest request) {
            SelectUserInformation information = informationRef.get();
            if (null == information || information.isFinishing()) {
                return;
            }

            // 処理中ダイアログを終了
            ProgressDialogFragment.dismissIfShowing(information);

            UserInformationModel model = information.model;
            // With no model, the condition result is ignored after the dialog closes and nothing
            // more is shown.
            if (null != model) {
                MemberServiceConditionResultBean conditionResultBean = (MemberServiceConditionResultBean) response;
                // Only members continue to registration input; non-members get the completion
                // error dialog.
                if (conditionResultBean.isMember()) {
                    // 会員の場合、登録入力画面へ遷移
                    UserInformationData data = model.data;
                    // The start date time from the condition result is carried into the birthDate
                    // field of the registration input.
                    String activationDate = conditionResultBean.getStartDateTime();

                    RegistrationInput intentParam = new RegistrationInput();
                    // primaryCode takes the member number and secondaryCode takes the account ID.
                    intentParam.primaryCode = data.memberNo;
                    intentParam.secondaryCode = data.accountId;
                    intentParam.birthDate = activationDate;
                    // mailChecked is true only when the member information exists and its mail address is
                    // non-empty.
                    intentParam.mailChecked = (data.memberInfo != null &&
                            !AppUtils.isEmpty(data.memberInfo.getEmail()));

                    // The optional input carries the member information as form and the auth key
                    // as value.
                    RegistrationOptionalInput optionalIntentParam = new RegistrationOptionalInput();
                    optionalIntentParam.form = data.memberInfo;
                    optionalIntentParam.value = data.authKey;

                    Intent intent = new Intent(information,
                            UserInformationRegistrationInput.class);
                    // Both inputs go under fixed extra keys, and the input screen can only find
                    // them under these same keys.
                    intent.putExtra("TRANSITION_PARAMETER", intentParam);
                    intent.putExtra("TRANSITION_OPTIONAL_PARAMETER", optionalIntentParam);
                    // The request code is whatever RegistrationInput holds, since this code never
                    // sets it.
                    information.startActivityForResult(intent,
                            intentParam.requestCode);
                } else {
                    // 会員でない場合
                    ChargeErrorDialogs.showCompletionError(information);
                }
            }

        }
    }

    /**
     * Built from the Intent extra on first start or restored from saved state. The callbacks read
     * it and give up when it is null.
     */
    public UserInformationModel model;
    /**
     * The key under which onSaveInstanceState stores the model and the recreate branch of onCreate
     * reads it back.
     */
    private static final String SAVED_KEY_MODEL = "SAVED_KEY_MODEL";

    // 処理中通信
    public ApiAsyncTask<?, ?> currentTask;

    // TaskHandler

    @Override
    public final void setHandler(ChargeMethodHost handler) {
        // Only ApiAsyncTask handlers are accepted. Any other ChargeMethodHost is ignored, and
        // currentTask keeps its previous value.
        if (handler instanceof ApiAsyncTask) {
            currentTask = (ApiAsyncTask<?, ?>) handler;
        }
    }

    @Override
    public final ChargeMethodHost getHandler() {
        // Returns null until a task has been stored by setHandler or by an onStart callback.
        return currentTask;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Recorded before super.onCreate on every creation, including recreation.
        CreditCardCompleteDialogListener.recordJoinPoint(SignatureFactory.createInvocationWithArg(onCreateStaticPart, this, this, savedInstanceState));
        // super

        {

            super.onCreate(savedInstanceState);

            // Runs on every creation, so a recreated screen is tracked again.
            Analytics.trackScreen(null, "[Android_app]userinfo:select:info", null);
            // layout
            setContentView(R.layout.servreg_register_select_info);

            // Model
            if (null == savedInstanceState) {
                /*
                 * 新規起動の場合、遷移元のIntentから引数をで取り出し、Modelを生成する
                 */
                model = new UserInformationModel();
                Intent intent = this.getIntent();
                // On first start the data comes from the TRANSITION_PARAMETER extra, which must be
                // a UserInformationData or the cast fails.
                UserInformationData data = (UserInformationData) intent
                        .getSerializableExtra("TRANSITION_PARAMETER");
                model.data = data;
            } else {
                /*
                 * アクティビティが破棄された後の再作成の場合、savedInstanceState
                 * からModelを復元する
                 */
                model = (UserInformationModel) savedInstanceState.getSerializable(SAVED_KEY_MODEL);
            }
            // Read after either branch, so it holds the fresh or the restored data. Both listeners
            // below get this same object.
            UserInformationData data = model.data;

            Button btnRegister = (Button) findViewById(2131297510);

            /*
             * 説明文
             */
            TextView txtExaplanation = (TextView) findViewById(R.id.activity_saka_txt_Exaplanation);
            // link
            txtExaplanation.setMovementMethod(new ActivityLinkTarget(SelectUserInformation.this, null));
            // text
            String message = getString(R.string.activity_msg_saka_user_information_confirmation);
            // Mode 0 of Html.fromHtml is the legacy parsing mode; the message resource is parsed
            // as HTML before it is displayed.
            txtExaplanation.setText(Html.fromHtml(
                    message, 0));

            // The listener receives this activity and the data captured at creation time.
            btnRegister.setOnClickListener(new SelectUserInformationClickListener(this, data));

            Button btnChange = (Button) findViewById(2131297509);
            // The second button gets MemberInfoClickListener with the same activity and data.
            btnChange.setOnClickListener(new MemberInfoClickListener(this, data));
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Storing the whole model lets the else branch of onCreate restore it after the activity
        // is destroyed and recreated.
        outState.putSerializable(SAVED_KEY_MODEL, model);
    }
    static {
        // Runs once at class initialization and fills the onCreate target used at the start of
        // each onCreate.
        SignatureFactory factory = new SignatureFactory(SelectUserInformation.class, "SelectUserInformation.java");
        onCreateStaticPart = factory.makeStaticPart(factory.makeMethodSignature("4", "onCreate", "jp.belvevio.edyapp.android.view.servreg.SelectUserInformation", "android.os.Bundle", "savedInstanceState", "void"));
    }
}
