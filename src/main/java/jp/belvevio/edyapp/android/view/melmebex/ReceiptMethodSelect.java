/*
 * Shows the screen where the user picks how to receive value during a device migration: through
 * account linking or through the other user-information authentication screen. `state` holds the
 * transition parameters read from the Intent and, later, the accounts, account name and type
 * returned by account linking; it is saved and restored across recreation. The account button
 * branches on a stored preference flag. Inside initial settings it starts the account dialog flow
 * directly. Otherwise it calls the account-link API first, and `NetworkCallback` sends an already
 * linked user to amount confirmation or starts that same dialog flow. `AccountFlowListener`,
 * `ConfirmDialogListener` and `ErrorListener` route each stage of the flow to the next screen or
 * dialog.
 */
package jp.belvevio.edyapp.android.view.melmebex;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.lang.ref.WeakReference;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.account.AccountDialogHelper;
import jp.belvevio.edyapp.android.common.account.AccountDialogs;
import jp.belvevio.edyapp.android.common.account.AccountLinkResult;
import jp.belvevio.edyapp.android.common.api.edyonline.AccountLinkRequest;
import jp.belvevio.edyapp.android.common.fragment.dialog.FragmentDialogLauncher;
import jp.belvevio.edyapp.android.common.fragment.listener.DialogClickListener;
import params.DialogParams;
import jp.belvevio.edyapp.android.common.network.core.NetworkRequest;
import jp.belvevio.edyapp.android.common.network.core.NetworkRequest.NetworkRequestCallback;
import edy.net.request.ApiRequest;
import edy.net.request.ApiResponse;
import jp.belvevio.edyapp.android.common.network.servers.duc.DucErrorInfo;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.EdyOnlineShowResultBean;
import jp.belvevio.edyapp.android.common.params.ArgsMapper;
import app.charge.PreferenceStore;
import jp.belvevio.edyapp.android.common.util.ResponseErrorHandler;
import jp.belvevio.edyapp.android.logic.initsetting.PaymentErrorDialogs;
import jp.belvevio.edyapp.android.logic.initsetting.PaymentErrorDialogs.PaymentErrorListener;
import jp.belvevio.edyapp.android.model.melmebex.AmountConfirmArgs;
import jp.belvevio.edyapp.android.model.melmebex.AmountConfirmArgs.AmountConfirmBase;
import jp.belvevio.edyapp.android.model.melmebex.AmountConfirmArgs.AmountConfirmDetails;
import jp.belvevio.edyapp.android.model.melmebex.ReceiptSettings;
import jp.belvevio.edyapp.android.model.melmebex.ReceiptSettings.ReceiptSettingsBuilder;
import jp.belvevio.edyapp.android.model.melmebex.RppEdyLinkageArgs.RppEdyLinkageParams;
import jp.belvevio.edyapp.android.model.melmebex.RppLinkageRakutenIdArgs.RppLinkageRakutenIdParams;
import migration.ReceiptAuthModel;
import jp.belvevio.edyapp.android.model.initsetting.InitialSettingRakutenIdInputArgs.InitialSettingRakutenIdInputParams;
import jp.belvevio.edyapp.android.model.initsetting.InitialSettingRakutenIdSelectArgs.InitialSettingRakutenIdSelectParams;
import jp.belvevio.edyapp.android.sitecatalyst.annotation.SiteCatalyst;
import jp.belvevio.edyapp.android.view.initsetting.InitialSettingRakutenIdInput;
import jp.belvevio.edyapp.android.view.initsetting.InitialSettingRakutenIdSelect;

/**
 * 機種変更時の受け取り方法選択画面。
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class ReceiptMethodSelect extends AppCompatActivity {

    // Screen state shared by the click handlers and the nested callbacks, which is why it is
    // package-visible. `params` comes from the launching Intent on first creation, while
    // `accounts`, `accountName` and `accountType` are filled in by the account-link callbacks and
    // then copied into the next screen's parameters.
    ReceiptSettings state;

    /**
     * 自身を起動します。
     * {@link jp.belvevio.edyapp.android.view.melmebex.ReceiptMethodSelect ReceiptMethodSelect} 用に、
     * {@link Intent} オブジェクトを作成、設定してから
     * {@link Activity#startActivityForResult(Intent, int)} を呼び出します。
     *
     * @param activity      起動元のActivity。
     * @param receiptParams　画面引数のインスタンス。
     */
    public static void start(Activity activity, ReceiptSettingsBuilder receiptParams) {
        // The extra key must match the one `onCreate` reads, and the builder's own `requestCode`
        // is the code the caller later sees in `onActivityResult`.
        Intent intent = new Intent(activity, ReceiptMethodSelect.class);
        intent.putExtra("TRANSITION_PARAMETER", receiptParams);
        activity.startActivityForResult(intent, receiptParams.requestCode);
    }

    @Override
    @SiteCatalyst(pageName = "[Nok_app]mobile_migration:down:select_option", channel = "mobile_migration")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.model_change_down_select);
        // A null bundle means first creation, so the parameters come from the Intent and the
        // account fields start empty. On recreation the whole saved state, including any account
        // data already received, replaces them, under the key written by `onSaveInstanceState`.
        if (savedInstanceState == null) {
            ReceiptSettingsBuilder params = (ReceiptSettingsBuilder) getIntent().getSerializableExtra("TRANSITION_PARAMETER");
            this.state = new ReceiptSettings();
            this.state.params = params;
        } else {
            this.state = (ReceiptSettings) savedInstanceState.getSerializable("SAVE_INSTANCE_RECEIPT_METHOD_SELECT");
        }
        ((Button) findViewById(R.id.mcds_btn_rid)).setOnClickListener(new View.OnClickListener() {
            @Override
            @SiteCatalyst(pageName = "[Nok_app]mobile_migration:down:select_option", channel = "mobile_migration", linkName = "migration_down_rpp")
            public void onClick(View v) {
                ReceiptMethodSelect activity = ReceiptMethodSelect.this;
                PreferenceStore prefs = PreferenceStore.getInstance(activity);
                // The flag is read on every click rather than cached, so the branch follows the
                // stored value at the moment of the tap.
                boolean withinInitialSettings = (Boolean) PreferenceStore.PrefKey.IS_WITHIN_INITIAL_SETTINGS.getManipulator().get(prefs);
                // Inside initial settings the dialog flow starts at once with the listener flag
                // set to true. Otherwise the server is asked first, using the account id and card
                // key from the transition parameters, and `NetworkCallback` decides which flow
                // comes next.
                if (withinInitialSettings) {
                    ReceiptMethodSelect.AccountFlowListener listener = new ReceiptMethodSelect.AccountFlowListener(activity, true);
                    AccountDialogs.requestAccountLink(activity, listener);
                } else {
                    ReceiptSettingsBuilder params = ReceiptMethodSelect.this.state.params;
                    AccountLinkRequest.execute(activity, new NetworkCallback(activity), params.accountId, params.getCardKey());
                }
            }
        });

        ((Button) findViewById(R.id.mcds_btn_othr)).setOnClickListener(new View.OnClickListener() {
            @Override
            @SiteCatalyst(pageName = "[Nok_app]mobile_migration:down:select_option", channel = "mobile_migration", linkName = "migration_down_userinfo")
            public void onClick(View v) {
                // The other receipt method copies the transition parameters into a fresh
                // `ReceiptAuthModel.Params` and opens `ServiceReceiptAuth`, without any account
                // linking.
                ReceiptSettingsBuilder brgrParams = ReceiptMethodSelect.this.state.params;
                ReceiptAuthModel.Params params = new ReceiptAuthModel.Params();
                ArgsMapper.copy(brgrParams, params);
                ServiceReceiptAuth.start(ReceiptMethodSelect.this, params);
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The whole state is saved, account fields included, so a recreated screen can still
        // forward them to the next screen.
        outState.putSerializable("SAVE_INSTANCE_RECEIPT_METHOD_SELECT", state);
    }

    // Used outside initial settings when no account result is carried forward: after a retry, when
    // the flow is done, or when the account permission is refused. Any fragment dialog is
    // dismissed first, and `initialSetting` is forced to false on the copied parameters.
    private void startRppLinkage() {
        FragmentDialogLauncher.dismiss(this);
        ReceiptSettingsBuilder params = this.state.params;
        RppEdyLinkageParams rppParams = new RppEdyLinkageParams();
        ArgsMapper.copy(params, rppParams);
        rppParams.initialSetting = false;
        RppEdyLinkage.start(this, rppParams);
    }

    // Initial-settings counterpart of `startRppLinkage`, marked as a device migration and started
    // for a result with the request code taken from `inputParams`. Unlike `startRppLinkage` it
    // does not dismiss dialogs itself; the listener callbacks do that before calling it.
    private void startRakutenIdInput() {
        ReceiptSettingsBuilder params = this.state.params;
        InitialSettingRakutenIdInputParams inputParams = new InitialSettingRakutenIdInputParams();
        ArgsMapper.copy(params, inputParams);
        inputParams.deviceMigration = true;
        this.startActivityForResult(new Intent(this, InitialSettingRakutenIdInput.class).putExtra("TRANSITION_PARAMETER", inputParams), inputParams.requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 42 is handled here; every other code goes to the superclass.
        switch (requestCode) {
            case 42:
                PreferenceStore prefs = PreferenceStore.getInstance(this);
                boolean withinInitialSettings = (Boolean) PreferenceStore.PrefKey.IS_WITHIN_INITIAL_SETTINGS.getManipulator().get(prefs);
                // The permission counts as granted only when exactly one result came back and it
                // is granted, so an empty result array also takes the refusal path. When it is
                // granted, payment error dialog state is reset and the account flow is restarted
                // with the flag read from preferences.
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    PaymentErrorDialogs.reset(this);
                    AccountFlowListener listener = new AccountFlowListener(this, withinInitialSettings);
                    AccountDialogs.requestAccountLink(this, listener);
                } else {
                    // アカウント取得の権限がない場合は楽天ID入力画面へ遷移する
                    Toast.makeText(this, getString(R.string.err_no_get_accounts_permission), Toast.LENGTH_LONG).show();
                    // The fallback screen follows the same preference flag as the account button:
                    // the ID input screen inside initial settings, the linkage screen otherwise.
                    if (withinInitialSettings) {
                        startRakutenIdInput();
                    } else {
                        startRppLinkage();
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * アカウント連携の各段階の結果を受け取るリスナー。
     */
    static final class AccountFlowListener implements AccountDialogs.AccountCallback {
        /**
         * Held weakly so a pending dialog callback does not keep a closed screen alive. Every
         * callback checks for a cleared reference or a finishing activity and then does nothing.
         */
        private final WeakReference<ReceiptMethodSelect> activityRef;
        /**
         * Chooses between the initial-settings screens and the linkage screens for every later
         * step, and is passed on to `ConfirmDialogListener` so a restarted flow keeps the same
         * branch.
         */
        private final boolean withinInitialSettings;

        public AccountFlowListener(ReceiptMethodSelect activity, boolean withinInitialSettings) {
            this.activityRef = new WeakReference<>(activity);
            this.withinInitialSettings = withinInitialSettings;
        }

        @Override
        public final void onAccountFlowStart() {
            // no op
        }

        @Override
        public final void onAccountFlowConfirmed() {
            // Outside initial settings the current fragment dialog is dismissed before the
            // confirmation dialog is shown. The confirmation dialog's click restarts the link
            // request through `ConfirmDialogListener` with the same flag.
            ReceiptMethodSelect activity = this.activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                if (!this.withinInitialSettings) {
                    FragmentDialogLauncher.dismiss(activity);
                }
                ConfirmDialogListener listener = new ConfirmDialogListener(this.withinInitialSettings);
                AccountDialogHelper.showConfirmDialog(activity, listener, null, false);
            }
        }

        @Override
        public final void onAccountFlowCancelled() {
            // Follows the same dismiss rule as `onAccountFlowConfirmed`, then hands the
            // cancellation to `AccountDialogs.cancel`.
            ReceiptMethodSelect activity = this.activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                if (!this.withinInitialSettings) {
                    FragmentDialogLauncher.dismiss(activity);
                }
                AccountDialogs.cancel(activity);
            }
        }

        /**
         * 楽天ID連携時の各画面へ遷移します。
         */
        @Override
        public final void onAccountFlowRetry() {
            // Behaves the same as `onAccountFlowDone`: dismiss the dialog, then open the manual
            // input or linkage screen according to the flag.
            ReceiptMethodSelect activity = this.activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                FragmentDialogLauncher.dismiss(activity);
                if (this.withinInitialSettings) {
                    activity.startRakutenIdInput();
                } else {
                    activity.startRppLinkage();
                }
            }
        }

        /**
         * @param result アカウント連携APIの結果。
         */
        @Override
        public final void onAccountLinkSucceeded(AccountLinkResult result) {
            // The returned accounts are stored in `state` before navigating, so they are saved
            // with the screen and copied into the next parameters. Inside initial settings the ID
            // select screen opens, marked as a device migration. Otherwise the linkage select
            // screen opens with `initialSetting` set to false.
            ReceiptMethodSelect activity = this.activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                activity.state.accounts = result.accounts;
                activity.state.accountName = result.accountName;
                activity.state.accountType = result.accountType;
                FragmentDialogLauncher.dismiss(activity);
                if (this.withinInitialSettings) {
                    ReceiptSettingsBuilder params = activity.state.params;
                    InitialSettingRakutenIdSelectParams selectParams = new InitialSettingRakutenIdSelectParams();
                    ArgsMapper.copy(params, selectParams);
                    selectParams.accounts = activity.state.accounts;
                    selectParams.accountName = activity.state.accountName;
                    selectParams.accountType = activity.state.accountType;
                    selectParams.deviceMigration = true;
                    activity.startActivityForResult(new Intent(activity, InitialSettingRakutenIdSelect.class).putExtra("TRANSITION_PARAMETER", selectParams), selectParams.requestCode);
                } else {
                    ReceiptSettingsBuilder params = activity.state.params;
                    RppLinkageRakutenIdParams rppParams = new RppLinkageRakutenIdParams();
                    ArgsMapper.copy(params, rppParams);
                    rppParams.initialSetting = false;
                    rppParams.accounts = activity.state.accounts;
                    rppParams.accountName = activity.state.accountName;
                    rppParams.accountType = activity.state.accountType;
                    RppEdyLinkageRakutenIdSelect.start(activity, rppParams);
                }
            }
        }

        /**
         * @param result アカウント連携APIの結果。
         */
        @Override
        public final void onAccountLinkFailed(AccountLinkResult result) {
            // The returned account data is stored just as on success. Inside initial settings a
            // failure leads to the same ID select screen as success. Outside initial settings no
            // dialog is dismissed here; the account id, card key and the returned account name and
            // type go to `PaymentErrorDialogs.requestLink`, and `ErrorListener` receives its
            // outcome.
            ReceiptMethodSelect activity = this.activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                ReceiptSettingsBuilder request = activity.state.params;
                activity.state.accounts = result.accounts;
                activity.state.accountName = result.accountName;
                activity.state.accountType = result.accountType;
                if (this.withinInitialSettings) {
                    FragmentDialogLauncher.dismiss(activity);
                    ReceiptSettingsBuilder params = activity.state.params;
                    InitialSettingRakutenIdSelectParams selectParams = new InitialSettingRakutenIdSelectParams();
                    ArgsMapper.copy(params, selectParams);
                    selectParams.accounts = activity.state.accounts;
                    selectParams.accountName = activity.state.accountName;
                    selectParams.accountType = activity.state.accountType;
                    selectParams.deviceMigration = true;
                    activity.startActivityForResult(new Intent(activity, InitialSettingRakutenIdSelect.class).putExtra("TRANSITION_PARAMETER", selectParams), selectParams.requestCode);
                } else {
                    PaymentErrorDialogs.requestLink(
                            activity,
                            request.accountId,
                            request.getCardKey(),
                            result.accountName,
                            result.accountType,
                            new ErrorListener()
                    );
                }
            }
        }

        @Override
        public final void onAccountFlowDone() {
            // Reached when the flow ends without an account result, so the user goes to manual ID
            // input or the linkage screen.
            ReceiptMethodSelect activity = this.activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                FragmentDialogLauncher.dismiss(activity);
                if (this.withinInitialSettings) {
                    activity.startRakutenIdInput();
                } else {
                    activity.startRppLinkage();
                }
            }
        }
    }

    // Receives the result of the account-link API call made by the account button outside initial
    // settings.
    static final class NetworkCallback implements NetworkRequestCallback {
        private final WeakReference<ReceiptMethodSelect> activityRef;

        /**
         * Constructs new instance.
         *
         * @param activity ダイアログを取り扱うActivity。
         */
        NetworkCallback(ReceiptMethodSelect activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public final void onErrorResponse(ApiResponse response, Context context, ApiRequest requestInfo) {
            // The response is cast before the activity check, so any response delivered here must
            // be an `EdyOnlineShowResultBean`.
            EdyOnlineShowResultBean res = (EdyOnlineShowResultBean) response;
            ReceiptMethodSelect activity = this.activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                ResponseErrorHandler.showErrorDialog(
                        activity,
                        res,
                        null,
                        null
                );
            }
        }

        /**
         * @param response    レスポンス
         * @param context     Context
         * @param requestInfo リクエストの状態情報
         */
        @Override
        public final void onSuccess(ApiResponse response, Context context, ApiRequest requestInfo) {
            EdyOnlineShowResultBean result = (EdyOnlineShowResultBean) response;
            ReceiptMethodSelect activity = this.activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                // An already linked account skips the dialog flow and goes straight to amount
                // confirmation with an empty message, the linked flag and the migration flag set,
                // and the limits, balance and point account taken from the response. An unlinked
                // account starts the dialog flow with the flag fixed to false, because this
                // callback is only used outside initial settings.
                if (result.isLinked()) {
                    FragmentDialogLauncher.dismiss(activity);
                    ReceiptSettingsBuilder params = activity.state.params;
                    AmountConfirmBase base = new AmountConfirmBase();
                    ArgsMapper.copy(params, base);
                    base.message = "";
                    base.rakutenIdLinked = true;
                    base.deviceMigration = true;
                    AmountConfirmDetails details = new AmountConfirmDetails();
                    details.maxDown = result.getMaxDown();
                    details.minDown = result.getMinDown();
                    details.balance = result.getBalance();
                    details.rakutenId = result.getPointAccount();
                    AmountConfirmArgs.start(
                            activity,
                            base,
                            details
                    );
                } else {
                    AccountFlowListener listener = new AccountFlowListener(activity, false);
                    AccountDialogs.requestAccountLink(context, listener);
                }
            }
        }

        /**
         * @param context Context
         * @param request 送信したリクエスト
         */
        @Override
        public final void onConnectionError(Context context, NetworkRequest request) {
            ReceiptMethodSelect activity = this.activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                // A new `DialogParams` is filled by `ResponseErrorHandler.setConnectionError` and
                // shown as a fragment dialog on the screen that made the request.
                DialogParams params = new DialogParams();
                ResponseErrorHandler.setConnectionError(params, context);
                FragmentDialogLauncher.show(activity, params);
            }
        }
    }

    // Unlike the other callbacks it keeps no reference; it casts the activity it is given to
    // `ReceiptMethodSelect`, so it only works when attached to this screen, as it is in
    // `onAccountLinkFailed`. On success it builds the same amount confirmation arguments as
    // `NetworkCallback.onSuccess`.
    private static final class ErrorListener implements PaymentErrorListener {
        @Override
        public final void onPaymentSucceeded(FragmentActivity activity, EdyOnlineShowResultBean result, String string) {
            ReceiptMethodSelect method = (ReceiptMethodSelect) activity;
            FragmentDialogLauncher.dismiss(method);
            ReceiptSettingsBuilder params = method.state.params;
            AmountConfirmBase base = new AmountConfirmBase();
            ArgsMapper.copy(params, base);
            base.message = "";
            base.rakutenIdLinked = true;
            base.deviceMigration = true;
            AmountConfirmDetails details = new AmountConfirmDetails();
            details.maxDown = result.getMaxDown();
            details.minDown = result.getMinDown();
            details.balance = result.getBalance();
            details.rakutenId = result.getPointAccount();
            AmountConfirmArgs.start(
                    method,
                    base,
                    details
            );
        }

        @Override
        public final void onPaymentFailed(FragmentActivity activity, DucErrorInfo error) {
            // The server error info is passed to the shared error dialog with no extra listener or
            // parameters.
            ResponseErrorHandler.showErrorDialog(activity, error, null, null);
        }
    }

    // Shown with the confirmation dialog from `onAccountFlowConfirmed`. `which` is never checked,
    // so every click restarts the link request regardless of the button pressed.
    private static final class ConfirmDialogListener implements DialogClickListener {
        private final boolean withinInitialSettings;

        public ConfirmDialogListener(boolean withinInitialSettings) {
            this.withinInitialSettings = withinInitialSettings;
        }

        @Override
        public final void onClick(FragmentActivity activity, DialogInterface dialog, int which) {
            // Account dialog state is cleared first. Payment error dialog state is reset only
            // outside initial settings, matching the branch where `PaymentErrorDialogs` is used. A
            // new `AccountFlowListener` with the same flag then starts the request again.
            AccountDialogs.clear(activity);
            if (!this.withinInitialSettings) {
                PaymentErrorDialogs.reset(activity);
            }
            AccountDialogs
                    .requestAccountLink(activity, new AccountFlowListener((ReceiptMethodSelect) activity, this.withinInitialSettings));
        }
    }
}
