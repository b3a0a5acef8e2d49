/*
 * Offers a Rakuten ID already known from the previous screen for Edy Online linking, or a switch
 * to typing another ID. onCreate loads the model from the intent or from the saved bundle. It
 * shows the user name in the welcome text, the other-ID text and the login button label, and
 * attaches listener objects to the button and the links. returnToLinkage hands off to
 * ChargeConfigRppEdyLinkage with a chosen ID. SelectLinkCallback and SelectChargeMethodCallback
 * run the same link-then-charge-method chain as that screen, but take the login ID and password
 * from the transition parameter. The chain ends by starting the bank account screen and finishing
 * this one.
 */
package jp.belvevio.edyapp.android.view.charge.conf.osaifu;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.lang.ref.WeakReference;

import jp.belvevio.edyapp.android.aspect.tracking.EventTracker;
import app.model2.BaseRecord;
import params.ConfirmDialogParams;
import edy.net.request.ApiRequest;
import edy.net.request.ApiResponse;
import edy.net.request.ApiAsyncTask;
import jp.belvevio.app.core.common.ui.dialog.ProgressDialogUtils;
import app.charge.AppUtils;
import app.charge.ErrorHandler;
import payment.model.ChargeSetting;
import jp.belvevio.app.core.model.view.charge.conf.RppEdyLinkageModel;
import jp.belvevio.app.core.model.view.charge.conf.RppEdyLinkageRakutenIdSelectModel;
import charge.state.ChargeState;
import app.edy.request.BankChargeRequester;
import xb.ChargeTokenHelper;
import jp.belvevio.app.core.view.charge.conf.listener.HelpLinkClickListener;
import jp.belvevio.app.core.view.charge.conf.listener.LoginButtonClickListener;
import jp.belvevio.app.core.view.charge.conf.listener.OtherIdLinkClickListener;
import jp.belvevio.app.core.view.charge.conf.listener.PrivacyLinkClickListener;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.ChargeGetChargeMethodRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.EdyOnlineLinkRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetChargeMethodResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.EdyOnlineLinkResultBean;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 保存済みの楽天IDでEdy Onlineと連携するか、別の楽天IDを使うかを選ぶ画面
 */
public class ChargeConfigRppEdyLinkageRakutenIdSelect extends AppCompatActivity {

    /**
     * Static join point for onCreate, set up in the static block below and reported at the start
     * of each onCreate.
     */
    public static JoinPoint.StaticPart executionTrace;

    /**
     * Built from the TRANSITION_PARAMETER extra on first creation, or read from SAVED_KEY_MODEL on
     * restore. Either way, its transitionParameter must be non-null because onCreate reads
     * userName from it.
     */
    public RppEdyLinkageRakutenIdSelectModel linkageState;

    static {
        Factory theFactory = new Factory("ChargeConfigRppEdyLinkageRakutenIdSelect.java", ChargeConfigRppEdyLinkageRakutenIdSelect.class);
        executionTrace = theFactory.makeSJP("method-execution", theFactory.makeMethodSig("4", "onCreate", "jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigRppEdyLinkageRakutenIdSelect", "android.os.Bundle", "savedInstanceState", "", "void"), 61);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        EventTracker.aspectOf().logExecution(Factory.makeJP(executionTrace, this, this, savedInstanceState));
        super.onCreate(savedInstanceState);

        setContentView(R.layout.charge_setting_rpp_edylinkage_rakuten_id_select);

        final TextView otherLink;
        final TextView privacyLink;
        final TextView helpLink;
        final Button loginButton;
        final String rid;

        RppEdyLinkageRakutenIdSelectModel.TransitionParameter transitionData;

        // Both branches end with transitionData pointing at the model's parameter, so the labels
        // below read the same values after a restore.
        if (savedInstanceState == null) {

            // 遷移元から渡された値で初期化する
            transitionData = (RppEdyLinkageRakutenIdSelectModel.TransitionParameter) getIntent().getSerializableExtra("TRANSITION_PARAMETER");

            linkageState = new RppEdyLinkageRakutenIdSelectModel();
            linkageState.transitionParameter = transitionData;
        } else {
            // 画面回転とかでここからリストアされる
            linkageState = (RppEdyLinkageRakutenIdSelectModel) savedInstanceState.getSerializable("SAVED_KEY_MODEL");
            transitionData = linkageState.transitionParameter;
        }

        // 楽天IDの情報を取得
        rid = transitionData.userName;

        // メッセージを変更する
        TextView messageText = (TextView) findViewById(R.id.cc_rpplinkage_idsel_tv_welcome);
        messageText.setText(getString(R.string.SsoTxtId_welcome, rid));
        TextView otherMessageText = (TextView) findViewById(R.id.cc_rpplinkage_idsel_tv_other);
        otherMessageText.setText(getString(R.string.SsoTxtId_other, rid));
        // ログインボタンのメッセージを変更する
        loginButton = (Button) findViewById(R.id.cc_rpplinkage_idsel_btn_login);
        loginButton.setText(getString(R.string.btn_login_with_username, rid));
        // 別のIDリンクをセットする
        otherLink = (TextView) findViewById(R.id.cc_rpplinkage_idsel_link_other);
        // プライバシーポリシーリンクをセットする
        privacyLink = (TextView) findViewById(R.id.cc_rpplinkage_idsel_link_privacy);
        // ID・パスワードをお忘れの方リンクをセットする
        helpLink = (TextView) findViewById(R.id.cc_rpplinkage_idsel_link_help);

        // プライバシーポリシー表示のtextViewを取得
        TextView privacyText = (TextView) findViewById(R.id.cc_rpplinkage_idsel_tv_privacy);
        getApplicationContext();
        // The separate privacy link view is hidden, and the HTML privacy text carrying the policy
        // URL is shown instead; LinkMovementMethod makes its anchors clickable.
        privacyLink.setVisibility(View.GONE);
        privacyText.setVisibility(View.VISIBLE);
        privacyText.setMovementMethod(LinkMovementMethod.getInstance());
        privacyText.setText(Html.fromHtml(getString(R.string.rakutenPrivacyLink, AppUtils.getPrivacyPolicyUrl(this))));

        // 機能をセットする
        loginButton.setOnClickListener(new LoginButtonClickListener(this));
        otherLink.setOnClickListener(new OtherIdLinkClickListener(this));
        privacyLink.setOnClickListener(new PrivacyLinkClickListener(this));
        helpLink.setOnClickListener(new HelpLinkClickListener(this));
    }

    /**
     * リストアで値を再呼び出すために値を保存
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saving the model lets onCreate rebuild every label from the restored userName.
        outState.putSerializable("SAVED_KEY_MODEL", linkageState);
    }

    /**
     * 別の楽天IDでログイン.
     * 
     * @param outer 
     * @param otherId
     */
    public static void returnToLinkage(ChargeConfigRppEdyLinkageRakutenIdSelect outer, String otherId) {

        RppEdyLinkageModel.TransitionParameter to = new RppEdyLinkageModel.TransitionParameter();

        // Copies matching fields from this screen's parameter into the linkage screen's parameter,
        // then sets the chosen ID so that screen prefills its ID field.
        BaseRecord.copyFrom(outer.linkageState.transitionParameter, to);

        to.rakutenId = otherId;
        // count becomes the request code that launch passes to startActivityForResult, so this
        // hand-off uses 0.
        to.count = 0;
        ChargeConfigRppEdyLinkage.launch(
                outer,
                to
        );
        // This screen finishes right after the launch, so the linkage screen takes its place.
        outer.finish();
    }

    /**
     * チャージ方法の取得結果を受け取り、口座情報の画面へ進む
     */
    public static class SelectChargeMethodCallback implements ApiAsyncTask.ApiAsyncTaskCallbacks {

        @Override
        public void onFailure(ApiResponse resultBean, Context context, ApiRequest request) {
            final ChargeGetChargeMethodResultBean theResponse = (ChargeGetChargeMethodResultBean) resultBean;
            final ChargeGetChargeMethodRequestBean theRequest = (ChargeGetChargeMethodRequestBean) request;

            // As in every callback here, a response that arrives after the screen has closed is
            // ignored.
            final ChargeConfigRppEdyLinkageRakutenIdSelect cprl = selectRef.get();
            if (cprl == null || cprl.isFinishing()) {
                return;
            }

            // There is no password field on this screen, so failure goes straight to the error
            // dialog.
            ErrorHandler.showErrorWithDialog(cprl, theResponse, null, null);
        }

        @Override
        public void onSuccess(ApiResponse resultBean, Context context, ApiRequest request) {
            final ChargeGetChargeMethodResultBean theResponse = (ChargeGetChargeMethodResultBean) resultBean;
            final ChargeGetChargeMethodRequestBean theRequest = (ChargeGetChargeMethodRequestBean) request;

            final ChargeConfigRppEdyLinkageRakutenIdSelect cprl = selectRef.get();
            if (cprl == null || cprl.isFinishing()) {
                return;
            }

            // Closes the progress dialog that SelectLinkCallback.onStart opened.
            ProgressDialogUtils.dismiss(cprl);

            ChargeState.BankChargeState theInfo = new ChargeState.BankChargeState();
            // Transition parameter fields are copied into the new state, and the fetched bank
            // charge info is attached before the bank account screen starts.
            BaseRecord.copyFrom(cprl.linkageState.transitionParameter, theInfo);
            theInfo.bankChargeInfo = theResponse.getBankChargeInfo();
            // The bank account screen takes neither fromRpp nor the auth token: it asks the
            // member's sign-in itself.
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

        public final WeakReference<ChargeConfigRppEdyLinkageRakutenIdSelect> selectRef;

        public SelectChargeMethodCallback(ChargeConfigRppEdyLinkageRakutenIdSelect outer, LoginButtonClickListener unused) {
            this.selectRef = new WeakReference<>(outer);
        }
    }

    /**
     * Handles a link request made with the stored ID. onStart opens the progress dialog, failure
     * shows an error dialog, and success saves the token and credentials and then requests the
     * charge method.
     */
    public static class SelectLinkCallback implements ApiAsyncTask.ApiAsyncTaskCallbacks {
        /**
         * 連携エラー
         */
        @Override
        public void onFailure(ApiResponse resultBean, Context context, ApiRequest request) {
            final EdyOnlineLinkResultBean theResponse = (EdyOnlineLinkResultBean) resultBean;
            final EdyOnlineLinkRequestBean theRequest = (EdyOnlineLinkRequestBean) request;

            final ChargeConfigRppEdyLinkageRakutenIdSelect cprl = selectRef.get();
            if (cprl == null || cprl.isFinishing()) {
                return;
            }

            ErrorHandler.showErrorWithDialog(cprl, theResponse, null, null);
        }

        /**
         * 連携成功
         */
        @Override
        public void onSuccess(ApiResponse resultBean, Context context, ApiRequest request) {
            final EdyOnlineLinkResultBean theResponse = (EdyOnlineLinkResultBean) resultBean;
            final EdyOnlineLinkRequestBean theRequest = (EdyOnlineLinkRequestBean) request;

            final ChargeConfigRppEdyLinkageRakutenIdSelect cprl = selectRef.get();
            if (cprl == null || cprl.isFinishing()) {
                return;
            }

            RppEdyLinkageRakutenIdSelectModel theActivity = cprl.linkageState;
            if (theActivity == null) {
                return;
            }

            // トークンの保存
            theActivity.authToken = theResponse.getAuthToken();

            RppEdyLinkageRakutenIdSelectModel.TransitionParameter transitionData = theActivity.transitionParameter;

            // ID/PW を保存
            ChargeTokenHelper.saveChargeInfo(
                    context,
                    transitionData.loginId,
                    transitionData.loginPassword,
                    null
            );

            // その後に「連携成功しました」を表示する
            AppUtils.showToast(cprl, cprl.getString(R.string.rpp_linkage_success));

            // 続けてチャージ方法を取得する
            BankChargeRequester.requestChargeMethod(
                    cprl,
                    new SelectChargeMethodCallback(cprl, null),
                    transitionData.getEdyNo(),
                    transitionData.getIdm(),
                    ChargeSetting.BANK_CHARGE, null, null
            );
        }

        /**
         * 通信開始前にプログレスダイアログを出す
         */
        @Override
        public void onStart(Context context, ApiRequest request, ApiAsyncTask call) {
            final EdyOnlineLinkRequestBean theRequest = (EdyOnlineLinkRequestBean) request;
            final ChargeConfigRppEdyLinkageRakutenIdSelect cprl = selectRef.get();
            if (cprl == null || cprl.isFinishing()) {
                return;
            }
            // The message is read through the callback's context, and the dialog is shown
            // non-cancelable until SelectChargeMethodCallback.onSuccess dismisses it.
            ConfirmDialogParams loadingEvent = new ConfirmDialogParams();
            loadingEvent.message = context.getString(R.string.common_progress_dialog_message);
            loadingEvent.cancelable = true;
            loadingEvent.cancelable = false;
            ProgressDialogUtils.show(cprl, loadingEvent);
        }

        public final WeakReference<ChargeConfigRppEdyLinkageRakutenIdSelect> selectRef;

        /**
         * The second argument is ignored; the reference to the activity is held weakly and checked
         * in each callback.
         */
        public SelectLinkCallback(ChargeConfigRppEdyLinkageRakutenIdSelect outer, LoginButtonClickListener unused) {
            this.selectRef = new WeakReference<>(outer);
        }
    }

}
