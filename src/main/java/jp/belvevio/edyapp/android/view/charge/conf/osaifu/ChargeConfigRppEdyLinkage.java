/*
 * Links an Edy card to Edy Online with a Rakuten ID and password typed on this screen, then moves
 * on to the bank account screen. onCreate places the ID/password fragment and the agreement check
 * box under an InputValidatorGroup, whose ButtonStateListener enables or disables the next button.
 * A click on that button goes through EnlinkClickListener, which copies the typed credentials into
 * linkageState. It then links directly, or, when the transition parameter says the card is already
 * linked, unlinks first and links again from UnlinkCallback. A successful link chains into a
 * charge-method request, and ChargeMethodCallback then starts the bank account screen and finishes
 * this one. Every callback reaches the activity through a weak reference and stops once the
 * activity is gone or finishing.
 */
package jp.belvevio.edyapp.android.view.charge.conf.osaifu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.lang.ref.WeakReference;

import jp.belvevio.edyapp.android.aspect.tracking.EventTracker;
import app.model2.BaseRecord;
import util.ClickGuard;
import params.ConfirmDialogParams;
import android.util.Pair;
import jp.belvevio.edyapp.android.common.validation.AgreementCheckListener;
import jp.belvevio.edyapp.android.common.validation.ButtonStateCallback;
import jp.belvevio.edyapp.android.common.validation.InputValidatorGroup;
import edy.net.request.ApiRequest;
import edy.net.request.ApiResponse;
import edy.net.request.ApiAsyncTask;
import jp.belvevio.app.core.common.ui.dialog.ProgressDialogUtils;
import app.charge.AppUtils;
import app.charge.ErrorHandler;
import payment.model.ChargeSetting;
import jp.belvevio.app.core.model.view.charge.conf.RppEdyLinkageModel;
import app.edy.request.BankChargeRequester;
import app.edy.request.EdyOnlineRequests;
import fc.PasswordChargeApi;
import xb.ChargeTokenHelper;
import charge.state.ChargeState;
import jp.belvevio.app.core.view.charge.conf.listener.EdyOnlineAgreementLinkClickListener;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.fragment.RakutenIdPasswordInputFragment;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.ChargeGetChargeMethodRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.EdyOnlineLinkRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.EdyOnlineUnlinkRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetChargeMethodResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.EdyOnlineLinkResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.EdyOnlineUnlinkResultBean;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 楽天IDとパスワードを入力してEdy Onlineと連携する画面
 */
public class ChargeConfigRppEdyLinkage extends AppCompatActivity {
    /**
     * Static join point for onCreate, built once in the static block below and handed to
     * EventTracker at the start of each onCreate.
     */
    public static JoinPoint.StaticPart executionTrace;
    /**
     * Screen state: the launcher's transition parameter, the ID and password captured at click
     * time, and the auth token after a link. onSaveInstanceState writes this object under
     * SAVED_KEY_MODEL, and onCreate reads it back.
     */
    public RppEdyLinkageModel linkageState;

    /**
     * Holds the ID/password fragment and the agreement listener as inputs; its state listener
     * switches the next button on and off.
     */
    public InputValidatorGroup formController;

    static {
        Factory theFactory = new Factory("ChargeConfigRppEdyLinkage.java", ChargeConfigRppEdyLinkage.class);
        executionTrace = theFactory.makeSJP("method-execution", theFactory.makeMethodSig("4", "onCreate", "jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigRppEdyLinkage", "android.os.Bundle", "savedInstanceState", "", "void"), 72);
    }

    /**
     * この画面を起動する
     */
    public static void launch(Activity activity, RppEdyLinkageModel.TransitionParameter transitionParameter) {
        Intent intent = new Intent(activity, ChargeConfigRppEdyLinkage.class);
        intent.putExtra("TRANSITION_PARAMETER", transitionParameter);
        // The request code is transitionParameter.count, so the caller gets the result under that
        // number; returnToLinkage passes 0.
        activity.startActivityForResult(intent, transitionParameter.count);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Reports this onCreate execution to the tracking aspect before any setup runs.
        EventTracker.aspectOf().logExecution(Factory.makeJP(executionTrace, this, this, savedInstanceState));
        super.onCreate(savedInstanceState);

        setContentView(R.layout.charge_setting_input_id_credit_agreement);

        final TextView edyOnlineAgreeLink = (TextView) findViewById(R.id.rid_tv_edyonline_agreelink);
        CheckBox agreeCheckBox = (CheckBox) findViewById(R.id.rid_cb_agree);
        Button nextButton = (Button) findViewById(R.id.id_btn_rid_next);

        // フォームのコントローラをセット
        formController = new InputValidatorGroup();
        // 完了ボタンの活性・非活性を制御する
        ButtonStateListener buttonListener = new ButtonStateListener(nextButton);
        formController.addStateListener(buttonListener);
        // ID・パスワード入力フラグメントをフォームの制御下に置く
        RakutenIdPasswordInputFragment fragment = (RakutenIdPasswordInputFragment) getSupportFragmentManager().findFragmentById(R.id.rid_f_ripif);
        // Fragment events come back through PasswordInputListener, which casts the hosting
        // activity back to this class to reach formController; the constructor argument is unused.
        fragment.eventListener = new PasswordInputListener(null);
        formController.inputs.add(fragment);
        // 同意チェックボックスをフォームの制御下に置く
        AgreementCheckListener editFlagController = new AgreementCheckListener(formController);
        formController.inputs.add(editFlagController);
        // The same listener object is both an input of the group and the check box's listener, so
        // each toggle reaches the group.
        agreeCheckBox.setOnCheckedChangeListener(editFlagController);

        // 完了ボタンを押したときのアクション
        nextButton.setOnClickListener(new EnlinkClickListener(this));

        edyOnlineAgreeLink.setVisibility(View.VISIBLE);
        edyOnlineAgreeLink.setOnClickListener(new EdyOnlineAgreementLinkClickListener(this));

        // On restore, the model comes from the bundle, and its saved ID and password are written
        // back into the two EditTexts inside the fragment's view.
        if (savedInstanceState != null) {
            linkageState = (RppEdyLinkageModel) savedInstanceState.getSerializable("SAVED_KEY_MODEL");

            // 保存していたID・パスワードを入力欄に戻す
            View idpwInputView = findViewById(R.id.rid_f_ripif);
            EditText loginId = (EditText) idpwInputView.findViewById(R.id.cirip_et_id);
            EditText loginPw = (EditText) idpwInputView.findViewById(R.id.cirip_et_pw);
            loginId.setText(linkageState.rakutenId);
            loginPw.setText(linkageState.password);
        } else {
            // 初期化
            RppEdyLinkageModel.TransitionParameter transitionData = (RppEdyLinkageModel.TransitionParameter) getIntent().getSerializableExtra("TRANSITION_PARAMETER");
            linkageState = new RppEdyLinkageModel();
            linkageState.transitionParameter = transitionData;
        }

        // 遷移元から楽天IDが渡されていれば入力欄にセットする
        if (linkageState.transitionParameter.rakutenId != null) {
            EditText loginId = (EditText) findViewById(R.id.rid_f_ripif).findViewById(R.id.cirip_et_id);
            loginId.setText(linkageState.transitionParameter.rakutenId);
        }

        // Whichever path ran, the password field and linkageState.password are empty when onCreate
        // ends.
        clearPassword();

        // プライバシーポリシー表示のtextViewを取得
        TextView privacyText = (TextView) findViewById(R.id.rid_tv_privacy);

        getApplicationContext();
        privacyText.setVisibility(View.VISIBLE);
        privacyText.setMovementMethod(LinkMovementMethod.getInstance());
        // The privacy text is HTML built from a string resource and the policy URL;
        // LinkMovementMethod makes its links tappable.
        privacyText.setText(Html.fromHtml(getString(R.string.rakutenPrivacyLink, AppUtils.getPrivacyPolicyUrl(this))));

        // タイトルをセット
        TextView titleText = (TextView) findViewById(R.id.top_charge_setting_id);
        titleText.setText(getString(R.string.csiiaTxt01));
    }

    /**
     * パスワードをクリアする
     */
    public final void clearPassword() {
        // linkageState must already be set, as onCreate guarantees before its call; the EditText
        // is looked up through the fragment's view on each call.
        final View idPwView = findViewById(R.id.rid_f_ripif);
        final EditText loginPw = (EditText) idPwView.findViewById(R.id.cirip_et_pw);
        // 内部用データをクリアして、見えてるフォームをクリアする
        linkageState.password = "";
        loginPw.setText("");
    }

    /**
     * リストアで値を再呼び出すために値を保存
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only the model is saved; onCreate rebuilds the views from it.
        outState.putSerializable("SAVED_KEY_MODEL", linkageState);
    }

    /**
     * ID・パスワード入力の変化をフォームの状態に反映する
     */
    public static class PasswordInputListener implements RakutenIdPasswordInputFragment.LoginEventListener {

        public PasswordInputListener(EdyOnlineAgreementLinkClickListener unused) {
        }

        @Override
        public void onLoginResult(androidx.fragment.app.FragmentActivity scene, boolean hasParams, boolean isChanged) {
            ChargeConfigRppEdyLinkage theScene = (ChargeConfigRppEdyLinkage) scene;
            // Only results with isChanged false reach the form; hasParams goes to
            // formController.applyResult together with the fragment that produced it.
            if (!isChanged) {
                RakutenIdPasswordInputFragment fragment = (RakutenIdPasswordInputFragment) theScene.getSupportFragmentManager().findFragmentById(R.id.rid_f_ripif);
                theScene.formController.applyResult(fragment, hasParams);
            }
        }
    }


    /**
     * 完了ボタンのクリック操作
     */
    public static class EnlinkClickListener implements View.OnClickListener {
        /**
         * {@inheritDoc}
         */
        @Override
        public void onClick(View v) {
            EventTracker.aspectOf().logExecution(Factory.makeJP(clickTrace, this, this, v));
            try {
                // Debounces clicks with the shared ClickGuard.lastClickTime. When
                // AppUtils.isClickAllowed accepts the stored time, the current time is stored and
                // the link flow starts; otherwise the click is dropped.
                if (AppUtils.isClickAllowed(ClickGuard.lastClickTime)) {
                    ClickGuard.lastClickTime = System.currentTimeMillis();
                    handleClick(this);
                } else {
                    long currentTimeMillis = System.currentTimeMillis();
                    // 時刻が巻き戻った場合は連打判定の基準時刻を補正する
                    if (currentTimeMillis < ClickGuard.lastClickTime) {
                        // Example: a stored 10,000 ms with the clock now at 9,000 ms gives a new
                        // stored time of 8,500 ms, 500 ms behind the clock.
                        ClickGuard.lastClickTime = currentTimeMillis - 500L;
                    }
                }
            } catch (Throwable th) {
                // Any throwable from the flow is reported instead of propagated, so it does not
                // escape the click handler.
                app.crash.ErrorReporter.getInstance().report(th);
            }
        }

        public EnlinkClickListener(ChargeConfigRppEdyLinkage outer) {
            // A weak reference, so a pending listener does not keep a destroyed activity alive;
            // handleClick checks it for null.
            this.linkageRef = new WeakReference<>(outer);
        }

        public static final void handleClick(EnlinkClickListener listener) {
            final ChargeConfigRppEdyLinkage theChargeSetting = listener.linkageRef.get();
            // Returns quietly when the activity is gone or finishing, or when it has no model,
            // before any dialog or request.
            if (theChargeSetting == null || theChargeSetting.isFinishing()) {
                return;
            }

            final RppEdyLinkageModel theLinkageModel = theChargeSetting.linkageState;
            if (theLinkageModel == null) {
                return;
            }

            ConfirmDialogParams loadingEvent = new ConfirmDialogParams();
            loadingEvent.message = theChargeSetting.getString(R.string.common_progress_dialog_message);
            loadingEvent.cancelable = true;
            loadingEvent.cancelable = false;
            // The progress dialog goes up before any request; of the callbacks below, only
            // ChargeMethodCallback.onSuccess dismisses it.
            ProgressDialogUtils.show(theChargeSetting, loadingEvent);

            // 入力されたID・パスワードを取得
            final RakutenIdPasswordInputFragment passwordFragment = (RakutenIdPasswordInputFragment) theChargeSetting.getSupportFragmentManager().findFragmentById(R.id.rid_f_ripif);
            Pair<String, String> theAuth = passwordFragment.getCredentials();
            final String inputId = (String) theAuth.first;
            final String inputPassword = (String) theAuth.second;


            // 入力されたログイン情報を画面単位のデータとして保存しておく
            theLinkageModel.rakutenId = inputId;
            // The callbacks read the ID and password from the model after the requests return, not
            // from the views.
            theLinkageModel.password = inputPassword;

            // 連携済みなら一度解除してから連携し直す
            RppEdyLinkageModel.TransitionParameter theStart = theLinkageModel.transitionParameter;
            // When linked is false, the card is linked straight away; when it is true, it is
            // unlinked first and UnlinkCallback.onSuccess links it again. Both branches take the
            // Edy number and IDm from the transition parameter.
            if (!theStart.linked) {
                //link
                PasswordChargeApi.link(
                        theChargeSetting.getApplicationContext(),
                        new LinkCallback(theChargeSetting, null),
                        theStart.getEdyNo(),
                        theStart.getIdm(),
                        inputId,
                        inputPassword
                );
            } else {
                // unlink
                EdyOnlineRequests.unlink(
                        theChargeSetting.getApplicationContext(),
                        new UnlinkCallback(theChargeSetting, null),
                        theStart.getEdyNo(),
                        theStart.getIdm()
                );
            }
        }

        public final WeakReference<ChargeConfigRppEdyLinkage> linkageRef;

        /**
         * Static join point for onClick, set up in the static block below.
         */
        public static JoinPoint.StaticPart clickTrace;

        static {
            Factory theFactory = new Factory("ChargeConfigRppEdyLinkage.java", EnlinkClickListener.class);
            clickTrace = theFactory.makeSJP("method-execution", theFactory.makeMethodSig("1", "onClick", "jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigRppEdyLinkage$OnClickEnlinkRakutenIdEdyNoListener", "android.view.View", "view", "", "void"), 184);
        }
    }

    /**
     * Receives the result of a link request started from handleClick or UnlinkCallback. On failure
     * it clears the password and shows an error dialog; on success it saves the token and
     * credentials and requests the charge method.
     */
    public static class LinkCallback implements ApiAsyncTask.ApiAsyncTaskCallbacks {
        /**
         * 連携エラー
         */
        @Override
        public void onFailure(ApiResponse resultBean, Context context, ApiRequest request) {
            final EdyOnlineLinkResultBean theResponse = (EdyOnlineLinkResultBean) resultBean;
            final EdyOnlineLinkRequestBean theRequest = (EdyOnlineLinkRequestBean) request;
            // Each callback here starts with the same null and isFinishing check, so a response
            // that arrives after the screen closes does nothing.
            final ChargeConfigRppEdyLinkage cprl = linkageRef.get();
            if (cprl == null || cprl.isFinishing()) {
                return;
            }

            JoinPoint.StaticPart staticPart = ChargeConfigRppEdyLinkage.executionTrace;
            // The password is cleared before the error dialog, so the user has to type it again
            // for the next attempt.
            cprl.clearPassword();

            ErrorHandler.showErrorWithDialog(cprl, theResponse, null, null);
        }

        /**
         * 連携成功
         */
        @Override
        public void onSuccess(ApiResponse resultBean, Context context, ApiRequest request) {
            final EdyOnlineLinkResultBean theResponse = (EdyOnlineLinkResultBean) resultBean;
            final EdyOnlineLinkRequestBean theRequest = (EdyOnlineLinkRequestBean) request;
            final ChargeConfigRppEdyLinkage cprl = linkageRef.get();
            if (cprl == null || cprl.isFinishing()) {
                return;
            }

            RppEdyLinkageModel theActivity = cprl.linkageState;
            if (theActivity == null) {
                return;
            }
            // The token is kept in the model, which onSaveInstanceState includes in the bundle.
            theActivity.authToken = theResponse.getAuthToken();
            // ID/PW を保存
            ChargeTokenHelper.saveChargeInfo(
                    cprl,
                    theActivity.rakutenId,
                    theActivity.password,
                    null
            );

            AppUtils.showToast(cprl, cprl.getString(R.string.rpp_linkage_success));

            // 続けてチャージ方法を取得する
            RppEdyLinkageModel.TransitionParameter theStart = theActivity.transitionParameter;
            // Asks for the BANK_CHARGE charge method on the same Edy number and IDm;
            // ChargeMethodCallback takes the result for the same activity.
            BankChargeRequester.requestChargeMethod(
                    cprl,
                    new ChargeMethodCallback(cprl, null),
                    theStart.getEdyNo(),
                    theStart.getIdm(),
                    ChargeSetting.BANK_CHARGE, null, null
            );
        }

        @Override
        public void onStart(Context context, ApiRequest request, ApiAsyncTask call) {
            final EdyOnlineLinkRequestBean theRequest = (EdyOnlineLinkRequestBean) request;
        }

        public final WeakReference<ChargeConfigRppEdyLinkage> linkageRef;

        /**
         * The second argument is ignored; every caller here passes null.
         */
        public LinkCallback(ChargeConfigRppEdyLinkage outer, EdyOnlineAgreementLinkClickListener unused) {
            this.linkageRef = new WeakReference<>(outer);
        }
    }

    /**
     * Receives the unlink result when the card was already linked. Failure is handled like a link
     * failure, and success starts a fresh link.
     */
    public static class UnlinkCallback implements ApiAsyncTask.ApiAsyncTaskCallbacks {

        @Override
        public void onFailure(ApiResponse resultBean, Context context, ApiRequest request) {
            final EdyOnlineUnlinkResultBean theResponse = (EdyOnlineUnlinkResultBean) resultBean;
            final EdyOnlineUnlinkRequestBean theRequest = (EdyOnlineUnlinkRequestBean) request;

            final ChargeConfigRppEdyLinkage cprl = linkageRef.get();
            if (cprl == null || cprl.isFinishing()) {

                return;
            }

            JoinPoint.StaticPart staticPart = ChargeConfigRppEdyLinkage.executionTrace;
            cprl.clearPassword();

            ErrorHandler.showErrorWithDialog(cprl, theResponse, null, null);
        }

        @Override
        public void onSuccess(ApiResponse resultBean, Context context, ApiRequest request) {
            final EdyOnlineUnlinkResultBean theResponse = (EdyOnlineUnlinkResultBean) resultBean;
            final EdyOnlineUnlinkRequestBean theRequest = (EdyOnlineUnlinkRequestBean) request;

            final ChargeConfigRppEdyLinkage cprl = linkageRef.get();
            if (cprl == null || cprl.isFinishing()) {
                return;
            }


            // 解除できたので入力されたID・パスワードで連携し直す
            RppEdyLinkageModel theActivity = cprl.linkageState;
            // The Edy number and IDm come from the unlink request's header, and the ID and
            // password come from the model filled in handleClick. The result goes to a new
            // LinkCallback.
            PasswordChargeApi.link(
                    cprl.getApplicationContext(),
                    new LinkCallback(cprl, null),
                    theRequest.getHeader().getEdyNo(),
                    theRequest.getHeader().getIdm(),
                    theActivity.rakutenId,
                    theActivity.password
            );
        }

        @Override
        public void onStart(Context context, ApiRequest request, ApiAsyncTask call) {
            final EdyOnlineUnlinkRequestBean theRequest = (EdyOnlineUnlinkRequestBean) request;

        }

        public final WeakReference<ChargeConfigRppEdyLinkage> linkageRef;

        public UnlinkCallback(ChargeConfigRppEdyLinkage outer, EdyOnlineAgreementLinkClickListener unused) {
            this.linkageRef = new WeakReference<>(outer);
        }
    }

    /**
     * チャージ方法の取得結果を受け取り、口座情報の画面へ進む
     */
    public static class ChargeMethodCallback implements ApiAsyncTask.ApiAsyncTaskCallbacks {

        @Override
        public void onFailure(ApiResponse resultBean, Context context, ApiRequest request) {
            final ChargeGetChargeMethodResultBean theResponse = (ChargeGetChargeMethodResultBean) resultBean;
            final ChargeGetChargeMethodRequestBean theRequest = (ChargeGetChargeMethodRequestBean) request;

            final ChargeConfigRppEdyLinkage cprl = linkageRef.get();
            if (cprl == null || cprl.isFinishing()) {
                return;
            }

            JoinPoint.StaticPart staticPart = ChargeConfigRppEdyLinkage.executionTrace;
            // As with a link failure, the password is cleared before the error dialog.
            cprl.clearPassword();

            ErrorHandler.showErrorWithDialog(cprl, theResponse, null, null);
        }

        @Override
        public void onSuccess(ApiResponse resultBean, Context context, ApiRequest request) {
            final ChargeGetChargeMethodResultBean theResponse = (ChargeGetChargeMethodResultBean) resultBean;
            final ChargeGetChargeMethodRequestBean theRequest = (ChargeGetChargeMethodRequestBean) request;

            final ChargeConfigRppEdyLinkage cprl = linkageRef.get();
            if (cprl == null || cprl.isFinishing()) {
                return;
            }

            // On the success path, this is where the progress dialog opened in handleClick closes.
            ProgressDialogUtils.dismiss(cprl);

            ChargeState.BankChargeState theInfo = new ChargeState.BankChargeState();
            RppEdyLinkageModel theActivity = cprl.linkageState;
            // Fields shared with the transition parameter are copied into the new BankChargeState,
            // and then the fetched bank charge info is attached.
            BaseRecord.copyFrom(theActivity.transitionParameter, theInfo);
            theInfo.bankChargeInfo = theResponse.getBankChargeInfo();
            // the bank account screen takes neither fromRpp nor the auth token: it asks the member's sign-in itself
            theInfo.confirmed = false;

            // The bank account screen is started before finish, so this screen does not stay
            // behind it.
            ChargeConfigBankAccountInfo.start(cprl, theInfo);

            // 画面を閉じる
            cprl.finish();
        }

        @Override
        public void onStart(Context context, ApiRequest request, ApiAsyncTask call) {
            final ChargeGetChargeMethodRequestBean theRequest = (ChargeGetChargeMethodRequestBean) request;

        }

        public final WeakReference<ChargeConfigRppEdyLinkage> linkageRef;

        public ChargeMethodCallback(ChargeConfigRppEdyLinkage outer, EdyOnlineAgreementLinkClickListener unused) {
            this.linkageRef = new WeakReference<>(outer);
        }
    }

    /**
     * Passes the form group's enable and disable events to the next button. The button is held
     * weakly, so a dropped view is simply skipped.
     */
    public static class ButtonStateListener implements ButtonStateCallback {

        public final WeakReference<Button> a;

        public ButtonStateListener(Button button) {
            a = new WeakReference<>(button);
        }

        @Override
        public void onEnable() {
            Button target = a.get();
            if (target == null) {
                return;
            }
            target.setEnabled(true);

        }

        @Override
        public void onDisable() {
            Button target = a.get();
            if (target == null) {
                return;
            }
            target.setEnabled(false);

        }
    }
}
