/*
 * Runs the migration step where the user chooses whether to authenticate bank charge. The screen
 * keeps a TakeOverState model, taken from the launching intent or from saved state, and gives its
 * two buttons listeners that hold this activity. startAuth shows a blocking progress dialog and an
 * RbApprovingInfoFragment, whose ApprovingInfoCallback picks the next screen from the response. A
 * failed response shows an error dialog, and a negative result shows a dialog whose button goes to
 * the completion screen. A positive result either opens InternalBrowser with a POST body built
 * from the returned fields or goes straight to BalanceMigrationComplete.
 */
package jp.belvevio.edyapp.android.view.melmebex;

import base.BaseActivity;
import aspect.ActivityAspect;
import app.charge.ErrorHandler;
import app.dialog.ProgressDialogFragment;
import app.dialog.StandardAlertDialogFragment;
import app.dialog2.SerializableDialogAction;
import app.dialog2.SerializableDialogButtonClickListener;
import app.charge.fragments.RbApprovingInfoFragment;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.activity.InternalBrowser;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetRbApprovingInfoResultBean;
import app.melmebex.RakutenBankAuthDisableClickListener;
import app.melmebex.RakutenBankAuthEnableClickListener;
import app.model2.BaseRecord;
import app.model2.StateHolder;
import params.ConfirmDialogParams;
import params.DialogParams;
import payment.model.ChargeSetting;
import payment.model.FirstAuthTrigger;
import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;
import app.charge.state.ChargeStateHolder;
import app.charge.state.TakeOverState;
import analytics.AnalyticsTracker;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * 移行チャージ設定画面
 * 楽天銀行チャージ認証へ遷移
 */
public class InitialSettingRakutenBankAuth extends BaseActivity {
    /** Opens this screen with its transition parameter. */
    public static final screen.BaseScreen.Launcher launcher = new screen.BaseScreen.Launcher(InitialSettingRakutenBankAuth.class);

    /**
     * Built once in the static initializer and reported through ActivityAspect.recordJoinPoint
     * before the superclass onCreate runs.
     */
    public static final Invocation.InvocationTarget onCreateSignature;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        ActivityAspect.recordJoinPoint(SignatureFactory.createInvocationWithArg(onCreateSignature, this, this, savedInstanceState));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.migration_rakuten_auth_v4);

        // A fresh start takes the transition detail from the launching intent. A recreated
        // activity restores the whole model that onSaveInstanceState wrote under the same key.
        // startAuth reads model.state without a null check, so the detail must be present.
        if (savedInstanceState == null) {
            model = new TakeOverState();
            TakeOverState.TakeOverDetail detail = (TakeOverState.TakeOverDetail) getIntent().getSerializableExtra("TRANSITION_PARAMETER");
            model.state = detail;
        } else {
            model = (TakeOverState) savedInstanceState.getSerializable("SAVED_KEY_MODEL");
        }

        Button enableBtn = (Button) findViewById(R.id.rakuten_auth_btn_enable);
        enableBtn.setOnClickListener(new RakutenBankAuthEnableClickListener(this));

        Button disableBtn = (Button) findViewById(R.id.rakuten_auth_btn_disable);
        disableBtn.setOnClickListener(new RakutenBankAuthDisableClickListener(this));
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read in onCreate; a recreated screen reading a missing key
        // would get a null model.
        outState.putSerializable("SAVED_KEY_MODEL", model);
    }

    public TakeOverState model;

    public static final Invocation.InvocationTarget onBackPressedSignature;
    @Override
    public final void onBackPressed() {
        // Only the tracker call is made here; this method does not call super.onBackPressed.
        AnalyticsTracker.trackBackPressed(SignatureFactory.createInvocation(onBackPressedSignature, this, this));
    }

    static {
        SignatureFactory signatureFactory = new SignatureFactory(InitialSettingRakutenBankAuth.class, "InitialSettingRakutenBankAuth.java");
        Invocation.InvocationTarget signature1 = signatureFactory.createMethodExecution(signatureFactory.parseMethod("1", "onCreate", "jp.belvevio.edyapp.android.view.melmebex.InitialSettingRakutenBankAuth", "android.os.Bundle", "savedInstanceState", "void"));
        onCreateSignature = signature1;
        Invocation.InvocationTarget signature2 = signatureFactory.createMethodExecution(signatureFactory.parseMethod("1", "onBackPressed", "jp.belvevio.edyapp.android.view.melmebex.InitialSettingRakutenBankAuth", "", "", "void"));
        onBackPressedSignature = signature2;
    }

    /**
     * 楽天銀行チャージ認証へ遷移する
     */
    public static void startAuth(InitialSettingRakutenBankAuth activity, boolean rbAuthRegistered) {
        // The steps run in a set order. The progress dialog is shown first so
        // RakutenAuthDialogListener can cancel the load, the previous info state is reset before
        // the fragment is shown, and the transaction is committed last.
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        String cardId = activity.model.state.getIdm();
        String sessionId = activity.model.state.getEdyNo();

        ConfirmDialogParams params = new ConfirmDialogParams();
        ErrorHandler.setBlockingProgress(params, activity.getApplicationContext());
        params.cancelListener = new RakutenAuthDialogListener();
        ProgressDialogFragment.showReplacing(activity, params);

        RbApprovingInfoFragment.resetInfoState(fragmentManager);

        // rbAuthRegistered is carried into the callback, where it chooses between browser
        // authentication and a direct move to the completion screen.
        RbApprovingInfoFragment.show(fragmentManager, transaction, cardId, sessionId, new ApprovingInfoCallback(activity.model.state, rbAuthRegistered), activity.model.state.requestInfo.getPaymentWayId(), FirstAuthTrigger.INITIAL_SETTING);

        // commitAllowingStateLoss lets the commit go through even after the activity state has
        // been saved; in that case the fragment change can be lost when the activity is restored.
        transaction.commitAllowingStateLoss();
    }

    /**
     * 進捗ダイアログのリスナー
     */
    public static final class RakutenAuthDialogListener implements SerializableDialogAction {
        @Override
        public final void onAction(FragmentActivity fragment, DialogInterface dialogInterface) {
            // Holds no state and acts on whichever activity the dialog hands it when cancelled,
            // stopping the info load started by startAuth.
            RbApprovingInfoFragment.cancelLoading(fragment);
        }
    }

    /**
     * 楽天銀行チャージを選択した状態で移行完了画面へ遷移する
     */
    public static void goToMigrationComplete(FragmentActivity fragment, TakeOverState.TakeOverDetail parameter) {
        // Copies the transition detail into a fresh ChargeState with the payment method fixed to
        // BANK_CHARGE; the detail's transactionId becomes the card token. Used by both the
        // no-authentication branch and RetryClickListener.
        ChargeStateHolder.ChargeState chargeState = new ChargeStateHolder.ChargeState();
        chargeState.setEdyNo(parameter.getEdyNo());
        chargeState.setIdm(parameter.getIdm());
        chargeState.paymentMethod = ChargeSetting.BANK_CHARGE;
        chargeState.chargeSetting = parameter.settings;
        chargeState.confirmed = parameter.verified;
        chargeState.requestInfo = parameter.requestInfo;
        chargeState.cardToken = parameter.transactionId;
        chargeState.ekycStatus = parameter.ekycStatus;
        BalanceMigrationComplete.start(fragment, chargeState);
    }

    /**
     * 楽天銀行チャージコールバック
     */
    public static final class ApprovingInfoCallback implements RbApprovingInfoFragment.ApprovingInfoListener {

        public ApprovingInfoCallback(TakeOverState.TakeOverDetail transition, boolean rakutenAuthRegistered) {
            transitionParameter = transition;
            rbAuthFlag = rakutenAuthRegistered;
        }

        /**
         * Detail captured when startAuth ran. It feeds the browser state and the completion
         * screen, and its verified flag is cleared in the no-authentication branch.
         */
        public final TakeOverState.TakeOverDetail transitionParameter;
        /**
         * True sends the user to browser authentication; false sends them to the completion
         * screen.
         */
        public final boolean rbAuthFlag;

        @Override
        public final void onInfoLoaded(FragmentActivity fragment, ChargeGetRbApprovingInfoResultBean response) {
            // The checks run in order. A failed response leaves the progress dialog up and reports
            // through ErrorHandler. Otherwise the dialog is dismissed, and isResult decides
            // between the retry dialog and the two navigation paths.
            if (!response.isSuccess()) {
                ErrorHandler.showErrorWithDialog(fragment, response, null, null);
                return;
            }
            ProgressDialogFragment.dismissIfShowing(fragment);

            if (!response.isResult()) {
                // エラーダイアログを表示する
                DialogParams dialogParams = new DialogParams();
                dialogParams.title = fragment.getString(R.string.titleSystemError);
                dialogParams.positiveLabel = fragment.getString(R.string.buttonRetry);
                dialogParams.positiveListener = new RetryClickListener(transitionParameter);
                StandardAlertDialogFragment.showDialog(fragment, dialogParams);
                return;
            }

            // 認証が必要な場合は取得した楽天銀行情報を参照しWebViewの認証画面へ遷移する。
            if (rbAuthFlag) {
                // When authentication is needed but no detail is held, nothing further happens:
                // the user stays on this screen with the progress dialog already dismissed.
                if (null != transitionParameter) {
                    ChargeGetRbApprovingInfoResultBean.RakutenBankApprovingInfo info = response.getRakutenBankApprovingInfo();
                    String url = info.getUrl();

                    // The five fields are appended in a fixed order as encoded query parameters,
                    // and only the encoded query is used, as the POST body. For example, values a
                    // and b for CMD and CID give a body that begins CMD=a&CID=b. The bare URL goes
                    // into edyNumber.
                    Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
                    uriBuilder.appendQueryParameter("CMD", info.getCmd());
                    uriBuilder.appendQueryParameter("CID", info.getCid());
                    uriBuilder.appendQueryParameter("ID", info.getId());
                    uriBuilder.appendQueryParameter("ENCP", info.getEncp());
                    uriBuilder.appendQueryParameter("SESSIONID", info.getSessionId());
                    Uri uri = uriBuilder.build();

                    // ブラウザ遷移パラメータの作成
                    StateHolder.ConnectionState state = new StateHolder.ConnectionState();
                    BaseRecord record = new BaseRecord();
                    // The record is filled from the detail by BaseRecord.copyFrom and attached to
                    // the browser state. The state is marked unregistered and requiring
                    // authentication, and the transaction id is carried in errorCode.
                    BaseRecord.copyFrom(transitionParameter, record);
                    state.edyNumber = url;
                    state.registered = false;
                    state.baseRecord = record;
                    state.authRequired = true;
                    state.confirmed = transitionParameter.verified;
                    state.chargeSetting = transitionParameter.settings;
                    state.requestInfo = transitionParameter.requestInfo;
                    state.errorCode = transitionParameter.transactionId;
                    state.ekycStatus = transitionParameter.ekycStatus;

                    StateHolder.MessageHolder holder = new StateHolder.MessageHolder();
                    holder.body = uri.getEncodedQuery();

                    InternalBrowser.launchForPost(fragment, state, holder);
                }
            } else { // 認証が不要な場合は楽天銀行チャージが選択された状態で完了画面へ遷移する
                // Unlike the browser path, this branch reads transitionParameter without a null
                // check. verified is cleared first, so the completion screen receives confirmed as
                // false.
                transitionParameter.verified = false;
                goToMigrationComplete(fragment, transitionParameter);
            }
        }
    }

    /**
     * The dialog button labelled retry calls goToMigrationComplete with the stored detail and
     * leaves verified as it stands.
     */
    public static final class RetryClickListener implements SerializableDialogButtonClickListener {

        public final TakeOverState.TakeOverDetail transitionParameter;

        public RetryClickListener(TakeOverState.TakeOverDetail transition) {
            transitionParameter = transition;
        }

        @Override
        public final void onButtonClick(FragmentActivity fragment, DialogInterface dialogInterface, int i) {
            goToMigrationComplete(fragment, transitionParameter);
        }
    }
}
