/*
 * Shows the device-type choice screen for moving card data and runs the account-linking and
 * migration steps through static callbacks. The caution text and second button change with whether
 * the launch parameter has a balance. Control goes from an account pick (AccountSelectionCallback)
 * to linkAccount (MigrationFlowCallback), then through a confirm dialog (ConfirmMigrationListener)
 * to startMigration (MigrationStepCallback). On success that callback notifies; on failure it
 * offers to continue without an account. The shared state is this activity's MigrationModel: the
 * steps write the chosen ID and password into it, and it is saved and restored when the activity
 * is recreated. The account and flow callbacks hold the activity weakly and return early when
 * ActivityStateChecker reports it invalid.
 */
package jp.belvevio.edyapp.android.view.melmebex;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import app.charge.state.FlagState;
import app.melmebex.MigrationViewModel;

import java.lang.ref.WeakReference;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.top.SsoRakutenIdInput;

import analytics.AnalyticsTracker;
import tracking.TraceHelper;

import base.BaseActivity;

import fe.MigrationModel;

import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

import login.LoginOrigin;

import dialog.DialogHelper;
import jp.belvevio.edyapp.android.common.fragment.launcher.DialogLauncher;

import app.melmebex.TypeSelectOsaifuClickListener;
import app.melmebex.TypeSelectNotOsaifuClickListener;

import jp.belvevio.edyapp.android.common.fragment.listener.DialogClickListener;

import transition.SsoInputState;

import va.ParamBinder;

import vb.Presenter;
import vb.PresenterOwner;

import params.DialogParams;

import xb.AccountHelper;
import xb.AccountSelection;

import bd.MigrationHelper;
import bd.MigrationNotifier;

import id.LinkageFlow;

import util.ActivityStateChecker;

/**
 * モバイルデータ移管の機種選択画面(EDY個別)を実装します。
 */
public class MobileMigrationEdyTypeSelect extends BaseActivity implements PresenterOwner {

    /**
     * Static signature for onCreate, built once in the static block below. Each onCreate combines
     * it with the instance and the Bundle into a join point that TraceHelper records.
     */
    public static Invocation.InvocationTarget joinPoint;

    static {
        SignatureFactory factory = new SignatureFactory(MobileMigrationEdyTypeSelect.class, "MobileMigrationEdyTypeSelect.java");
        joinPoint = factory.makeStaticPart(
                factory.makeSignature("4", "onCreate", "jp.belvevio.edyapp.android.view.melmebex.MobileMigrationEdyTypeSelect", "android.os.Bundle", "savedInstanceState", "void"),
                68);
    }

    /**
     * Read and written only through the PresenterOwner methods below, so it stays null until
     * setPresenter is called.
     */
    public Presenter presenter;

    /**
     * Request code matched in onRequestPermissionsResult; any other code is passed to the
     * superclass.
     */
    private static final int REQUEST_SELECT_ACCOUNT = 42;

    /** 移管確認ダイアログで移管を開始するコールバック。 */
    public static final class ConfirmMigrationListener implements DialogClickListener {

        @Override
        public final void onClick(FragmentActivity activity, DialogInterface dialog, int which) {
            // The cast means this listener only works on a dialog hosted by this screen. It reads
            // the ID and password that AccountSelectionCallback stored in the model.
            MobileMigrationEdyTypeSelect select = (MobileMigrationEdyTypeSelect) activity;
            MigrationModel model = select.model;
            MigrationModel.MigrationParameter params = model.parameter;

            LinkageFlow.prepare(activity);
            // The MigrationStepCallback gets the same model instance, so its notify and failure
            // dialog see the same parameter and credentials used here.
            MigrationHelper.startMigration(activity, params.serviceCode, params.appCode,
                    model.rakutenId, model.password, true, true, new MigrationStepCallback(
                            activity, model));
        }
    }

    /** 移管フロー処理に対するコールバック。 */
    public static final class MigrationFlowCallback implements MigrationHelper.FlowCallback {

        /**
         * Weak, so a pending flow does not keep a destroyed screen alive. The result of get() goes
         * through ActivityStateChecker.isInvalid before any use.
         */
        public final WeakReference<MobileMigrationEdyTypeSelect> selectRef;

        /**
         * @param select {@link MobileMigrationEdyTypeSelect}
         */
        public MigrationFlowCallback(MobileMigrationEdyTypeSelect select) {
            selectRef = new WeakReference<MobileMigrationEdyTypeSelect>(select);
        }

        @Override
        public final void onRetry() {
            MobileMigrationEdyTypeSelect select = selectRef.get();
            if (ActivityStateChecker.isInvalid(select)) {
                return;
            }

            // Shows progress, then rebuilds the confirm dialog with ConfirmMigrationListener as
            // its positive action, so confirming leads on to startMigration.
            DialogHelper.showProgress(select);
            DialogParams params = MigrationHelper.createConfirmDialog(select);
            params.positiveListener = new ConfirmMigrationListener();
            DialogLauncher.showAlertDialog(select, params);
        }

        @Override
        public final void onError(String errorMessage) {
            MobileMigrationEdyTypeSelect select = selectRef.get();
            if (ActivityStateChecker.isInvalid(select)) {
                return;
            }

            // The error is shown to the user; the migration is not reported as done.
            Toast.makeText(select, errorMessage, Toast.LENGTH_LONG).show();
        }

        @Override
        public final void onCancel() {
            // 無視
        }
    }

    /**
     * 選択されたアカウントで移管を開始するコールバック。
     */
    public static final class AccountSelectionCallback implements AccountHelper.AccountCallback {

        public final WeakReference<MobileMigrationEdyTypeSelect> selectRef;

        /**
         * @param select {@link MobileMigrationEdyTypeSelect}
         */
        public AccountSelectionCallback(MobileMigrationEdyTypeSelect select) {
            selectRef = new WeakReference<MobileMigrationEdyTypeSelect>(select);
        }

        @Override
        public final void onAccountSelected(AccountSelection selection) {
            MobileMigrationEdyTypeSelect select = selectRef.get();
            if (ActivityStateChecker.isInvalid(select)) {
                return;
            }

            // The picked credentials are stored in the model before linking, because
            // ConfirmMigrationListener and MigrationStepCallback later read them from there rather
            // than from the selection.
            String rakutenId = selection.accountId;
            String password = selection.password;
            MigrationModel model = select.model;
            MigrationModel.MigrationParameter params = model.parameter;
            model.rakutenId = rakutenId;
            model.password = password;

            LinkageFlow.prepare(select);
            // The null argument is passed as is; the result goes to a new MigrationFlowCallback
            // bound weakly to this screen.
            MigrationHelper.linkAccount(select, params.serviceCode, params.appCode,
                    rakutenId, password, null, new MigrationFlowCallback(select));
        }

        @Override
        public final void onNoAccount() {

            MobileMigrationEdyTypeSelect select = selectRef.get();
            if (ActivityStateChecker.isInvalid(select)) {
                return;
            }

            // With no account to pick, progress is shown and the flow moves straight to ID input.
            DialogHelper.showProgress(select);
            launchRakutenIdInput(select);
        }

        @Override
        public final void onCancel() {

            // 無視
        }
    }

    /** 移管処理の結果に対するコールバック。 */
    public static final class MigrationStepCallback implements MigrationHelper.StepCallback {

        /**
         * The activity is held weakly, but the model is held strongly, since onSucceeded and
         * onFailed read it after the reference check.
         */
        public final WeakReference<FragmentActivity> activityRef;
        public final MigrationModel model;

        /**
         * @param activity {@link FragmentActivity}
         * @param model {@link MigrationModel}
         */
        public MigrationStepCallback(FragmentActivity activity, MigrationModel model) {
            this.activityRef = new WeakReference<FragmentActivity>(activity);
            this.model = model;
        }

        @Override
        public final void onSucceeded(String status) {

            FragmentActivity activity = activityRef.get();
            if (ActivityStateChecker.isInvalid(activity)) {
                return;
            }

            // The status argument is not used; success is reported with the model's parameter and
            // credentials and the MOBILE_MIGRATION_UP origin.
            MigrationNotifier.notifyMigration(activity,
                    model.parameter, model.rakutenId, model.password,
                    LoginOrigin.MOBILE_MIGRATION_UP);
        }

        @Override
        public final void onFailed() {

            FragmentActivity activity = activityRef.get();
            if (ActivityStateChecker.isInvalid(activity)) {
                return;
            }

            DialogHelper.showProgress(activity);
            MigrationModel.MigrationParameter params = model.parameter;
            // Builds the failure dialog from the app and service codes; its positive action drops
            // the stored account and opens ID input.
            DialogParams dialogParams = MigrationHelper.createMigrationDialog(
                    activity, params.appCode, params.serviceCode);
            dialogParams.positiveListener = new ContinueWithoutAccountListener();
            DialogLauncher.showDialog(activity, dialogParams);
        }
    }

    public static final class ContinueWithoutAccountListener implements DialogClickListener {

        @Override
        public final void onClick(FragmentActivity activity, DialogInterface dialog, int which) {
            // The stored account is removed first, with a null first argument and the application
            // context, so the ID input that follows starts without it.
            AccountHelper.removeAccount(null, activity.getApplicationContext());

            // 楽天ID入力へ
            launchRakutenIdInput((MobileMigrationEdyTypeSelect) activity);
        }
    }

    public static final class AccountRetryListener implements DialogClickListener {

        @Override
        public final void onClick(FragmentActivity activity, DialogInterface dialog, int which) {
            // Requests accounts again; the result is routed to a new AccountSelectionCallback on
            // this screen, as in the permission-granted path.
            AccountHelper.requestAccounts(activity.getApplicationContext(),
                    new AccountSelectionCallback(((MobileMigrationEdyTypeSelect) activity)));
        }
    }

    /**
     * The osaifu choice's confirm button (TypeSelectOsaifuClickListener's dialog): starts the
     * device change's sign-in, the view model's credential request.
     */
    public static final class OsaifuConfirmListener implements DialogClickListener {

        @Override
        public final void onClick(FragmentActivity activity, DialogInterface dialog, int which) {
            MobileMigrationEdyTypeSelect select = (MobileMigrationEdyTypeSelect) activity;
            // getViewModel returns the same activity-scoped instance that onCreate wired to the
            // token observer, so the result of this request reaches TokenResultLambda.
            select.getViewModel().new MigrationActions().requestCredentials(select);
        }
    }

    /**
     * Built or restored in onCreate, filled with credentials by the callbacks, and written to the
     * Bundle in onSaveInstanceState. launchRakutenIdInput also reads it, so it must be set before
     * any dialog or callback runs.
     */
    public MigrationModel model;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The trace hook runs before super.onCreate, so it also records this call when the
        // activity is recreated.
        Invocation joinPoint = SignatureFactory.makeJoinPoint(MobileMigrationEdyTypeSelect.joinPoint, this, this, savedInstanceState);
        TraceHelper.trace(joinPoint);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.model_change_edy_type_select);
        // The authorization view model is scoped to this activity and attached to the migration
        // view model on every onCreate, including after recreation, before mediation begins and
        // its LiveData is observed.
        getViewModel().userAuthorizationViewModel = new ViewModelProvider(this).get(app.auth3.UserAuthorizationViewModel.class);
        getViewModel().userAuthorizationViewModel.beginMediation(this);
        // the sign-in's token and RA cookie, once both are there, go on to the check and the take-over
        livedata.LiveDataObserver.observe(new livedata.CombinedLiveData(getApplicationContext(),
                getViewModel().userAuthorizationViewModel.getExchangeTokenData(),
                getViewModel().userAuthorizationViewModel.getRaCookieData()), this,
                new app.melmebex.TokenResultLambda(getViewModel(), this));

        if (savedInstanceState == null) {
            // 初回起動時処理

            // Modelが無ければ新規で作る
            model = new MigrationModel();
            // The caller must put a MigrationParameter (or the card's FlagDetail) under "TRANSITION_PARAMETER";
            // model.parameter is dereferenced unconditionally below.
            java.io.Serializable extra = getIntent().getSerializableExtra("TRANSITION_PARAMETER");
            // Example: a FlagDetail with enabled true is kept in a new FlagState on the view model
            // and replaced by a fresh MigrationParameter with hasBalance true. Any other extra is
            // cast directly to MigrationParameter.
            if (extra instanceof FlagState.FlagDetail) {
                // ExplainMobileChange passes the card's record (enabled: a balance to send), which the
                // view model keeps for the take-over registration
                getViewModel().model = new FlagState();
                getViewModel().model.state = (FlagState.FlagDetail) extra;
                extra = new MigrationModel.MigrationParameter();
                ((MigrationModel.MigrationParameter) extra).hasBalance = getViewModel().model.state.enabled;
            }
            MigrationModel.MigrationParameter param = (MigrationModel.MigrationParameter) extra;
            model.parameter = param;

        } else {
            // Activityの再起動 (ex. 回転やOSによるActivityのkill)

            // Modelを復元する
            model = (MigrationModel) savedInstanceState.getSerializable("SAVED_KEY_MODEL");
        }

        // 残高の有無によってレイアウト変更
        if (!model.parameter.hasBalance) {
            // With no balance, the caution text is swapped and the second button hidden; with a
            // balance, the layout's defaults stay.
            TextView cautionMessage =
                    (TextView) findViewById(R.id.mcets_txt_caution);
            cautionMessage.setText(R.string.mcetsTxt02CaseOfNoBalance);

            TextView otherButton =
                    (TextView) findViewById(R.id.mcets_btn_other);
            otherButton.setVisibility(View.GONE);
        }

        TextView osaifuButton =
                (TextView) findViewById(R.id.mcets_btn_osaifu);
        osaifuButton.setOnClickListener(new TypeSelectOsaifuClickListener(this));

        // Both buttons get listeners whatever hasBalance is, so the hidden button still carries
        // one.
        TextView otherButton =
                (TextView) findViewById(R.id.mcets_btn_other);
        otherButton.setOnClickListener(new TypeSelectNotOsaifuClickListener(this));

        // トラッキング 機種選択画面
        if (model.parameter.hasBalance) {
            //残高あり
            AnalyticsTracker.trackEvent(null, "[Android_app]copysetting:status:zandakaari",
                    null);
        } else {
            //残高なし
            AnalyticsTracker.trackEvent(null, "[Android_app]copysetting:status:zandakanashi",
                    null);
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key that onCreate restores from, so the chosen credentials and
        // parameter survive recreation.
        outState.putSerializable("SAVED_KEY_MODEL", model);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {

        switch (requestCode) {
        case REQUEST_SELECT_ACCOUNT:
            // The do-while(false) lets the failure check break out to the fallback. Exactly one
            // granted result requests accounts and returns; otherwise a toast is shown and ID
            // input opens. Example: an empty array or one denied result both reach
            // launchRakutenIdInput.
            do {
                if ((grantResults.length != 1)
                        || (grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
                    Toast.makeText(this, getString(R.string.err_no_get_accounts_permission),
                            Toast.LENGTH_LONG).show();
                    break;
                }
                AccountHelper.requestAccounts(
                        this, new AccountSelectionCallback(this));
                return;
            } while (false);
            launchRakutenIdInput(this);
            break;
        default:
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * The device-change flow of this screen (sign-in, check, take-over registration), which its
     * dialog listeners drive; one instance per screen, kept across recreation.
     */
    public final MigrationViewModel getViewModel() {
        // A new ViewModelProvider per call still resolves through the activity's ViewModelStore,
        // so every caller gets the same MigrationViewModel.
        return new ViewModelProvider(this).get(MigrationViewModel.class);
    }

    /** The issued card's stored state (number, IDm, limits) that the take-over registration sends. */
    public final FlagState getFlagState() {
        // In this class the FlagState is set only in onCreate, and only when the launch extra was
        // a FlagDetail.
        return getViewModel().model;
    }

    @Override
    public final Presenter getPresenter() {
        return presenter;
    }

    @Override
    public final void setPresenter(Presenter presenter) {
        this.presenter = presenter;
    }

    public static void launchRakutenIdInput(MobileMigrationEdyTypeSelect select) {

        // Needs select.model to be set, so it only works after onCreate. ParamBinder copies the
        // parameter's fields into a new SSO request, which is tagged with the MOBILE_MIGRATION_UP
        // origin before the input screen starts.
        MigrationModel.MigrationParameter params = select.model.parameter;
        SsoInputState.TransitionParameter request = new SsoInputState.TransitionParameter();
        ParamBinder.bind(params, request);
        request.origin = LoginOrigin.MOBILE_MIGRATION_UP;
        SsoRakutenIdInput.start(select, request);
    }
}
