/*
 * Runs the screen reached after issuance and offers three ways forward: start an account lookup,
 * open a registration URL, or skip after a confirmation dialog. The shared InitialSettingModel is
 * built from the "TRANSITION_PARAMETER" intent extra on first launch or restored from saved state,
 * and it feeds every onward transition. Account lookup outcomes arrive in ActivityCallback. A
 * linked or created account goes to the ID selection screen, while a skip or dismissal goes to the
 * ID input screen. A permission retry continues in onRequestPermissionsResult, and an error shows
 * a dialog that restarts the lookup. Confirming the skip goes on to the mobile migration
 * confirmation screen.
 */
package jp.belvevio.edyapp.android.view.initsetting;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.account.AccountDialogs;
import jp.belvevio.edyapp.android.common.account.AccountLinkResult;
import dialog.AlertDialogHelper;
import jp.belvevio.edyapp.android.common.params.ArgsMapper;
import params.DialogParams;
import jp.belvevio.edyapp.android.common.fragment.launcher.AlertLauncher;
import jp.belvevio.edyapp.android.common.fragment.listener.DialogClickListener;
import app.charge.UrlLauncher;
import jp.belvevio.edyapp.android.model.initsetting.TransitionState;
import initsettingmodel.InitialSettingModel;
import jp.belvevio.edyapp.android.model.initsetting.InitialSettingRakutenIdInputArgs;
import jp.belvevio.edyapp.android.model.initsetting.InitialSettingRakutenIdSelectArgs;
import jp.belvevio.edyapp.android.sitecatalyst.annotation.SiteCatalyst;

public class IssueComplete extends AppCompatActivity {
    /**
     * Holds the incoming transition parameter plus account data written by the callbacks. It is
     * saved in onSaveInstanceState and restored in onCreate, so it survives activity recreation.
     */
    private InitialSettingModel model;


    @SiteCatalyst(pageName = "[Nok_app]initial_setting:login", channel = "initial_setting"
            , section = "Issue"
    )
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.issue_complete);

        // A null bundle means a fresh launch, so the model is built from the intent extra set by
        // start(). Otherwise the model is read back under "SAVED_KEY_MODEL", which must match the
        // key used in onSaveInstanceState.
        if (null == savedInstanceState) {
            model = new InitialSettingModel();
            Intent args = getIntent();
            model.transitionParameter = (InitialSettingModel.TransitionParameter) args.getSerializableExtra("TRANSITION_PARAMETER");
        } else {
            model = (InitialSettingModel) savedInstanceState.getSerializable("SAVED_KEY_MODEL");
        }

        ((Button) findViewById(R.id.icRegistBtn)).setOnClickListener(new RegistClickListener(this));
        ((TextView) findViewById(R.id.icRegistlink)).setOnClickListener(new RidRegistClickListener(this, getString(R.string.app_url_regist_rid)));
        ((TextView) findViewById(R.id.icSkipLink)).setOnClickListener(new SkipClickListener(this));
    }

    /**
     * Starts the account lookup; every outcome is delivered later to an ActivityCallback bound to
     * this activity.
     */
    private static class RegistClickListener implements View.OnClickListener {

        private final WeakReference<IssueComplete> activityRef;

        RegistClickListener(IssueComplete activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        @SiteCatalyst(pageName = "[Nok_app]initial_setting:login", channel = "initial_setting"
                , action = "initialsetting_login"
        )
        public void onClick(View v) {
            IssueComplete activity = activityRef.get();
            // The callback receives the same activity instance, so its methods can update this
            // screen's model and start the next screen from it.
            AccountDialogs.fetchAccount(activity, new ActivityCallback(activity));
        }
    }

    private static class RidRegistClickListener implements View.OnClickListener {

        private final WeakReference<IssueComplete> activityRef;
        /**
         * Resolved from a string resource in onCreate and passed in, so the listener needs no
         * Context to build it.
         */
        private final String registUrl;

        RidRegistClickListener(IssueComplete activity, String url) {
            this.activityRef = new WeakReference<>(activity);
            this.registUrl = url;
        }

        @Override
        @SiteCatalyst(pageName = "[Nok_app]initial_setting:login", channel = "initial_setting"
                , action = "initialsetting_create_rid"
        )
        public void onClick(View v) {
            IssueComplete activity = activityRef.get();
            // The third argument is passed as null.
            UrlLauncher.openUrlWithDialog(activity, registUrl, null);
        }
    }

    /**
     * Leaving without an account needs an explicit yes; the dialog's two listeners decide whether
     * to move on or stay.
     */
    private static class SkipClickListener implements View.OnClickListener {

        private final WeakReference<IssueComplete> activityRef;

        SkipClickListener(IssueComplete activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        @SiteCatalyst(pageName = "[Nok_app]initial_setting:login", channel = "initial_setting"
                , action = "initialsetting_no_login"
        )
        public void onClick(View v) {
            IssueComplete activity = activityRef.get();
            // A collected or finishing activity cannot host a dialog, so the click is ignored in
            // that case.
            if (null == activity || activity.isFinishing()) {
                //既に破棄されているActivity
                return;
            }

            DialogParams dialogParams = new DialogParams();
            dialogParams.title = activity.getString(R.string.icDialogTitle);
            dialogParams.message = activity.getString(R.string.icDialogTxt);
            dialogParams.positiveLabel = activity.getString(R.string.icDialogBtnTxt01);
            dialogParams.positiveListener = new PositiveClickListener();
            dialogParams.negativeLabel = activity.getString(R.string.icDialogBtnTxt02);
            dialogParams.negativeListener = new NegativeClickListener();

            // "Yes" continues to the migration confirmation screen. "No" only dismisses the dialog
            // and leaves the user here.
            AlertLauncher.show(activity, dialogParams);
        }
    }

    /**
     * はい、押下
     */
    private static class PositiveClickListener implements DialogClickListener {
        @Override
        @SiteCatalyst(pageName = "[Nok_app]initial_setting:mypage_deny", channel = "initial_setting"
                , action = "initialsetting_nonlinkage"
        )
        public void onClick(FragmentActivity activity, DialogInterface dialog, int
                which) {
            // The cast assumes the dialog was launched from IssueComplete and throws
            // ClassCastException for any other host activity.
            IssueComplete issueCompletePage = IssueComplete.class.cast(activity);
            TransitionState.MobileMigrationParams nextParams = new TransitionState.MobileMigrationParams();

            InitialSettingModel.TransitionParameter transitionParam = issueCompletePage.model.transitionParameter;
            // ArgsMapper copies the shared fields first. The two migration fields are then
            // assigned explicitly, so they hold the transition parameter's values whatever the
            // copy did.
            ArgsMapper.copy(transitionParam, nextParams);
            nextParams.migrationInfo = transitionParam.migrationInfo;
            nextParams.migrationStatus = transitionParam.migrationStatus;

            ConfirmMobileMigrationOrNot.launch(issueCompletePage, nextParams);
        }
    }

    /**
     * いいえ、押下
     */
    private static class NegativeClickListener implements DialogClickListener {
        @Override
        @SiteCatalyst(pageName = "[Nok_app]initial_setting:mypage_deny", channel = "initial_setting"
                , action = "initialsetting_nonlinkage_back"
        )
        public void onClick(FragmentActivity activity, DialogInterface dialog, int which) {
            // Dismissing is the whole effect; the user stays on this screen and can choose again.
            dialog.dismiss();
        }
    }

    /**
     * Entry point for callers. params must be non-null because its requestCode is read, and the
     * caller's onActivityResult receives this screen's result under that same code.
     */
    public static void start(Activity fromActivity, InitialSettingModel.TransitionParameter params) {
        Intent args = new Intent(fromActivity, IssueComplete.class);
        args.putExtra("TRANSITION_PARAMETER", params);

        fromActivity.startActivityForResult(args, params.requestCode);
    }

    /**
     * 楽天ID入力遷移に不足しているパラメータを設定して楽天ID入力画面を表示する.
     */
    private void openRakutenIdInput() {
        // 初期設定 楽天ID入力画面へのパラメータ取得
        InitialSettingRakutenIdInputArgs.InitialSettingRakutenIdInputParams rakutenIdParams = new InitialSettingRakutenIdInputArgs.InitialSettingRakutenIdInputParams();
        // Copies the transition parameter into the input screen's params, then forces backEnabled
        // to false whatever value was copied.
        ArgsMapper.copy(model.transitionParameter, rakutenIdParams);
        rakutenIdParams.backEnabled = false;

        // 楽天ID入力画面へ遷移
        this.startActivityForResult(new Intent(this, InitialSettingRakutenIdInput.class).putExtra("TRANSITION_PARAMETER", rakutenIdParams), rakutenIdParams.requestCode);
    }

    /**
     * コールバック.
     */
    private static final class ActivityCallback implements AccountDialogs.AccountCallback {

        /**
         * Each callback re-fetches the activity and returns early if it is gone or finishing. This
         * stops a late result from starting screens on a dead activity.
         */
        private final WeakReference<IssueComplete> activityRef;

        public ActivityCallback(IssueComplete activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public final void onSkipped() {
            // Skipping the account choice falls back to manual ID entry through
            // openRakutenIdInput.
            IssueComplete activity = activityRef.get();
            if (null == activity || activity.isFinishing()) {
                //既に破棄されているActivity
                return;
            }

            // 楽天ID入力へ遷移
            final IssueComplete self = activity;
            self.openRakutenIdInput();
        }

        @Override
        public final void onAccountLinked(final AccountLinkResult accountLinkResult) {
            IssueComplete activity = activityRef.get();
            if (null == activity || activity.isFinishing()) {
                //既に破棄されているActivity
                return;
            }

            final IssueComplete self = activity;

            // 画面遷移用のデータをモデルクラスに設定
            self.model.rakutenIds = accountLinkResult.rakutenIds;
            self.model.accountName = accountLinkResult.accountName;
            self.model.authToken = accountLinkResult.authToken;

            // ID選択画面へのパラメータを取得
            InitialSettingRakutenIdSelectArgs.InitialSettingRakutenIdSelectParams nextParams =
                    new InitialSettingRakutenIdSelectArgs.InitialSettingRakutenIdSelectParams();
            // The account fields and backEnabled are assigned after the copy, so these values take
            // precedence over anything the copy set.
            ArgsMapper.copy(self.model.transitionParameter, nextParams);
            nextParams.rakutenIds = self.model.rakutenIds;
            nextParams.accountName = self.model.accountName;
            nextParams.authToken = self.model.authToken;
            nextParams.backEnabled = false;

            // ID選択画面へ
            self.startActivityForResult(new Intent(self, InitialSettingRakutenIdSelect.class).putExtra("TRANSITION_PARAMETER", nextParams), nextParams.requestCode);
        }

        @Override
        public final void onAccountCreated(final AccountLinkResult accountLinkResult) {
            // A newly created account follows exactly the same route as a linked one, to the ID
            // selection screen.
            IssueComplete activity = activityRef.get();
            if (null == activity || activity.isFinishing()) {
                //既に破棄されているActivity
                return;
            }

            final IssueComplete self = activity;

            // 画面遷移用のデータをモデルクラスに設定
            self.model.rakutenIds = accountLinkResult.rakutenIds;
            self.model.accountName = accountLinkResult.accountName;
            self.model.authToken = accountLinkResult.authToken;

            // ID選択画面へのパラメータを取得
            InitialSettingRakutenIdSelectArgs.InitialSettingRakutenIdSelectParams nextParams =
                    new InitialSettingRakutenIdSelectArgs.InitialSettingRakutenIdSelectParams();
            ArgsMapper.copy(self.model.transitionParameter, nextParams);
            nextParams.rakutenIds = self.model.rakutenIds;
            nextParams.accountName = self.model.accountName;
            nextParams.authToken = self.model.authToken;
            nextParams.backEnabled = false;

            // ID選択画面へ
            self.startActivityForResult(new Intent(self, InitialSettingRakutenIdSelect.class).putExtra("TRANSITION_PARAMETER", nextParams), nextParams.requestCode);
        }

        @Override
        public final void onRetryRequested() {
            IssueComplete activity = activityRef.get();
            if (null == activity || activity.isFinishing()) {
                //既に破棄されているActivity
                return;
            }

            final IssueComplete self = activity;
            // Requests the permission again. The answer comes back in onRequestPermissionsResult,
            // which either restarts the lookup or falls back to ID input.
            AccountDialogs.requestPermission(self);
        }

        @Override
        public final void onCancelled() {
        }

        @Override
        public final void onError() {
            IssueComplete activity = activityRef.get();
            if (null == activity || activity.isFinishing()) {
                //既に破棄されているActivity
                return;
            }

            final IssueComplete self = activity;
            // Shows a retry dialog with AccountRetryClickListener as its listener and false as the
            // last argument.
            AlertDialogHelper.show(self,
                    new AccountRetryClickListener(), null, false);
        }

        @Override
        public final void onDismissed() {
            IssueComplete activity = activityRef.get();
            if (null == activity || activity.isFinishing()) {
                //既に破棄されているActivity
                return;
            }

            final IssueComplete self = activity;

            // 楽天ID入力へ遷移
            self.openRakutenIdInput();
        }
    }

    /**
     * アカウント取得を再実行するダイアログのリスナー.
     */
    private static final class AccountRetryClickListener implements DialogClickListener {

        @Override
        public final void onClick(FragmentActivity activity, DialogInterface dialog, int which) {
            // AccountDialogs is reset before the lookup is restarted, and the new lookup gets a
            // fresh ActivityCallback.
            AccountDialogs.reset(activity);
            // The cast requires the dialog's host to be IssueComplete.
            AccountDialogs.fetchAccount(activity, new ActivityCallback(IssueComplete.class.cast(activity)));
        }
    }

    /**
     * UIの状態をBundleに保存する.
     *
     * @param outState 保存対象のデータ
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the whole model, including any account data already received, under the key that
        // onCreate reads on recreation.
        outState.putSerializable("SAVED_KEY_MODEL", model);
    }

    /**
     * バックキー無効化
     */
    @Override
    public void onBackPressed() {
        // バックキーは無効化します。
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // Only request code 42 is handled here.
            case 42:
                // The permission counts as granted only with exactly one result equal to
                // PERMISSION_GRANTED. For example {GRANTED} restarts the lookup, while {DENIED} or
                // an empty array shows the toast and opens ID input.
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    AccountDialogs.fetchAccount(this, new ActivityCallback(this));
                } else {
                    // 権限が許可されなかった場合は楽天ID入力へ遷移
                    Toast.makeText(this, getString(R.string.err_no_get_accounts_permission), Toast.LENGTH_LONG).show();
                    openRakutenIdInput();
                }
                break;
            default:
                // Any other request code is left to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
