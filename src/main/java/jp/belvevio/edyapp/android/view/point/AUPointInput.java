/*
 * Runs the au point linking flow as a chain of headless fragments and serializable listeners. On
 * first launch, onCreate stores the account detail from the intent, shows a progress dialog and
 * adds AuAuthFragment. AuthStartListener then loads the returned redirect URL into
 * WebViewFragment. AuRedirectListener starts AuInfoFragment with the URL the web view reports.
 * PointInfoListener hands the retrieved data to PointConfirm and finishes this activity. The only
 * shared state is the model field, which listeners reach by casting the activity and which
 * survives recreation through onSaveInstanceState. A failed authentication finishes the screen
 * with result -2.
 */
package jp.belvevio.edyapp.android.view.point;

import app.dialog2.SerializableDialogAction;
import app.dialog2.SerializableDialogDismissListener;
import aspect.ActivityAspect;
import app.dialog.ProgressDialogFragment;
import app.charge.ErrorHandler;
import payment.model.HttpMethod;
import app.point.issuer.AuAuthFragment;
import app.point.issuer.AuInfoFragment;
import app.point.issuer.WebViewFragment;
import point.model.PointAccountHolder;
import point.model.PointHistoryHolder;
import params.ConfirmDialogParams;
import params.DialogParams;
import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;
import edy.net.request.RequestLoader;

import base.BaseActivity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.PointGetAuInfoResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.PointStartAuthAuIdResultBean;

public class AUPointInput extends BaseActivity {
    public static final Invocation.InvocationTarget onCreateSite;

    /**
     * Holds the account detail read from the intent. Its label is sent as the card IDm and its
     * code as the Edy number to both the authentication and info fragments, and PointInfoListener
     * copies both into the confirmation data.
     */
    public PointAccountHolder model;

    static {
        SignatureFactory factory = new SignatureFactory(AUPointInput.class, "AUPointInput.java");
        onCreateSite = factory.createSite(factory.createMethodSignature("4", "onCreate",
                "jp.belvevio.edyapp.android.view.point.AUPointInput", "android.os.Bundle",
                "savedInstanceState", "void"));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        ActivityAspect.advise(SignatureFactory.createInvocation(onCreateSite, this, this, savedInstanceState));
        super.onCreate(savedInstanceState);

        setContentView(R.layout.point_au_input_layout);

        // Authentication starts only on a fresh launch. After recreation, only the model is
        // restored and no new request is made here.
        if (savedInstanceState == null) {
            // 初回起動時

            // モデルのセットアップ
            model = new PointAccountHolder();
            Intent intent = getIntent();
            // The caller must put a PointAccountHolder.AccountDetail under this key, because its
            // label and code are read below.
            PointAccountHolder.AccountDetail detail = (PointAccountHolder.AccountDetail) intent.getSerializableExtra("TRANSITION_PARAMETER");
            model.detail = detail;

            // 認証中ダイアログを出す
            ConfirmDialogParams dialogParams = new ConfirmDialogParams();
            ErrorHandler.setBlockingProgress(dialogParams, this);
            // Cancelling this progress dialog runs AuthDialogDismissListener, which stops the
            // authentication loader.
            dialogParams.cancelListener = new AuthDialogDismissListener();
            ProgressDialogFragment.show(this, dialogParams);

            // 認証実行
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            String cardIdm = detail.label;
            String edyNo = detail.code;
            AuthStartListener listener = new AuthStartListener();
            int loaderId = AuAuthFragment.LOADER_ID;
            String tag = AuAuthFragment.class.getName();
            Fragment fragment = manager.findFragmentByTag(tag);
            // If an AuAuthFragment is already attached under its class-name tag, it is reloaded
            // instead of a second one being added under the same tag.
            if (fragment != null && fragment instanceof AuAuthFragment) {
                ((AuAuthFragment) fragment).reload(fragment.getLoaderManager(), fragment.getTag());
            } else {
                Fragment newFragment = new AuAuthFragment();
                Bundle arguments = new Bundle();
                // The listener travels inside the arguments Bundle. That is why it is a
                // Serializable static class that keeps no reference to the activity.
                arguments.putSerializable("ARGUMENT_KEY_LOAD_LISTENER", listener);
                arguments.putString("ARGUMENT_KEY_CARD_IDM", cardIdm);
                arguments.putString("ARGUMENT_KEY_EDY_NO", edyNo);
                newFragment.setArguments(arguments);
                transaction.add(newFragment, tag);
            }
            // commitAllowingStateLoss lets the transaction go through even after state has been
            // saved. The cost is that the change can be lost if the activity is later restored.
            transaction.commitAllowingStateLoss();
        } else {
            model = (PointAccountHolder) savedInstanceState.getSerializable("SAVED_KEY_MODEL");
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This is the only state the activity restores itself; onCreate reads it back under the
        // same key.
        outState.putSerializable("SAVED_KEY_MODEL", model);
    }

    /**
     * 認証中ダイアログの操作時に認証処理を中断するリスナ
     */
    public static final class AuthDialogDismissListener implements SerializableDialogAction {
        @Override
        public final void onAction(FragmentActivity activity, DialogInterface dialog) {
            int loaderId = AuAuthFragment.LOADER_ID;
            // Finds the authentication fragment by the same tag onCreate used. If none is
            // attached, nothing happens.
            Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(AuAuthFragment.class.getName());
            if (fragment != null && fragment instanceof AuAuthFragment) {
                AuAuthFragment authFragment = (AuAuthFragment) fragment;
                ((RequestLoader) authFragment.getLoaderManager().getLoader(AuAuthFragment.LOADER_ID)).cancel();
                Bundle arguments = authFragment.getArguments();
                arguments.putBoolean("INTERNAL_KEY_AU_AUTH_DONE", true);
            }
        }
    }

    /**
     * 認証開始結果を受け取るリスナ。
     */
    public static final class AuthStartListener implements AuAuthFragment.AuAuthListener {
        @Override
        public final void onAuthResult(FragmentActivity activity, PointStartAuthAuIdResultBean result) {
            // On success, the redirect URL, HTTP method and POST parameters from the result drive
            // the web view. Otherwise an error dialog is shown, and dismissing it finishes the
            // activity with result -2 through CancelDialogListener.
            if (result.isSuccess()) {
                String initialUrl = result.getRedirectUrl();

                FragmentManager fm = activity.getSupportFragmentManager();
                HttpMethod command = result.getCommand();
                List postParameters = result.getPostParameters();
                AuRedirectListener listener = new AuRedirectListener();
                int loaderId = WebViewFragment.LOADER_ID;
                FragmentTransaction transaction = fm.beginTransaction();
                Fragment fragment = new WebViewFragment();
                Bundle arguments = new Bundle();
                arguments.putSerializable("ARGUMENT_KEY_INITIAL_URL", initialUrl);
                arguments.putSerializable("ARGUMENT_KEY_HTTP_METHOD", command);
                // Copied into an ArrayList because putSerializable needs a Serializable value, and
                // the result only declares a plain List.
                arguments.putSerializable("ARGUMENT_KEY_POST_PARAMETERS", new ArrayList<>(postParameters));
                arguments.putSerializable("ARGUMENT_KEY_EVENT_LISTENER", listener);
                fragment.setArguments(arguments);

                // replace places the web view in the point_au_auth_webview container and removes
                // any fragment already shown there.
                transaction.replace(R.id.point_au_auth_webview, fragment, null);
                transaction.commitAllowingStateLoss();
            } else {
                DialogParams dialogParams = new DialogParams();
                dialogParams.dismissListener = new CancelDialogListener();
                ErrorHandler.showErrorWithDialog(activity, result, dialogParams, new WeakActivityRef(activity));
            }
        }

        /**
         * Holds the activity only weakly, so the object handed to the error dialog does not keep a
         * finished activity in memory.
         */
        public static final class WeakActivityRef {
            public final WeakReference<FragmentActivity> activityRef;

            public WeakActivityRef(FragmentActivity activity) {
                activityRef = new WeakReference<FragmentActivity>(activity);
            }
        }
    }

    /**
     * WebViewFragmentのコールバック
     */
    public static final class AuRedirectListener implements WebViewFragment.WebEventListener {
        @Override
        public final void onPageUrl(FragmentActivity activity, String redirectUrl) {
            // 取得中ダイアログを出す(キャンセル不可)
            ConfirmDialogParams dialogParams = new ConfirmDialogParams();
            ErrorHandler.setBlockingProgress(dialogParams, activity);
            // Unlike the first dialog, this one cannot be cancelled by the user while the info
            // request is pending.
            dialogParams.cancelable = false;
            ProgressDialogFragment.show(activity, dialogParams);

            // au情報取得指示
            AUPointInput input = (AUPointInput) activity;
            FragmentManager fm = input.getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            PointAccountHolder.AccountDetail detail = input.model.detail;
            String cardIdm = detail.label;
            String edyNo = detail.code;
            PointInfoListener listener = new PointInfoListener();
            int loaderId = AuInfoFragment.LOADER_ID;
            String tag = AuInfoFragment.class.getName();
            Fragment fragment = fm.findFragmentByTag(tag);
            // Reuses an attached AuInfoFragment found by its tag rather than adding a duplicate.
            // The redirect URL is placed in the arguments when a new fragment is added.
            if (fragment != null && fragment instanceof AuInfoFragment) {
                ((AuInfoFragment) fragment).reload(fragment.getLoaderManager(), fragment.getTag());
            } else {
                Fragment newFragment = new AuInfoFragment();
                Bundle arguments = new Bundle();
                arguments.putSerializable("ARGUMENT_KEY_LOAD_LISTENER", listener);
                arguments.putString("ARGUMENT_KEY_CARD_IDM", cardIdm);
                arguments.putString("ARGUMENT_KEY_EDY_NO", edyNo);
                arguments.putString("ARGUMENT_KEY_REDIRECT_URL", redirectUrl);
                newFragment.setArguments(arguments);
                transaction.add(newFragment, tag);
            }
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Finishes the activity when run, but only if it still exists and is not already finishing.
     * The weak reference lets the task outlive the activity without keeping it in memory.
     */
    public static final class FinishActivityTask implements Runnable {
        public final WeakReference<FragmentActivity> activityRef;

        public FinishActivityTask(FragmentActivity activity) {
            this.activityRef = new WeakReference<FragmentActivity>(activity);
        }

        @Override
        public final void run() {
            FragmentActivity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    public static final class PointInfoListener implements AuInfoFragment.AuInfoListener {
        @Override
        public final void onInfoResult(FragmentActivity activity, PointGetAuInfoResultBean result) {
            // 取得ダイアログを消す。
            ProgressDialogFragment.dismissIfShowing(activity);

            // The progress dialog is dismissed before this check, so it also disappears on
            // failure. A failure shows the error and leaves this screen open.
            if (!result.isSuccess()) {
                ErrorHandler.showErrorWithDialog(activity, result, null, null);
                return;
            }
            PointHistoryHolder.PointHistoryInfo historyInfo = new PointHistoryHolder.PointHistoryInfo();
            AUPointInput ausmartActivity = (AUPointInput) activity;
            PointAccountHolder.AccountDetail accountDetailInfo = ausmartActivity.model.detail;

            // Values are assigned by position, not by what the field names suggest: subtitle gets
            // the account label, title the code, status the issuer info, startDate the
            // confirmation message, endDate the button label and entries the input fields.
            historyInfo.subtitle = accountDetailInfo.label;
            historyInfo.title = accountDetailInfo.code;
            historyInfo.status = result.getTargetPointIssuerInfo();
            historyInfo.startDate = result.getConfirmMessage();
            historyInfo.endDate = result.getRegistButtonLabel();
            historyInfo.entries = result.getInputFields();

            // 確認画面へ遷移
            Invocation.InvocationTarget site = PointConfirm.onCreateJoinPoint;
            Intent intent = new Intent(ausmartActivity, PointConfirm.class);
            // ポイント確認画面へのパラメータ
            intent.putExtra("TRANSITION_PARAMETER", historyInfo);
            // historyInfo.count is used as the request code. It is not assigned in this method, so
            // it keeps whatever value a new PointHistoryInfo starts with.
            ausmartActivity.startActivityForResult(intent, historyInfo.count);

            // This activity reports RESULT_OK and closes right after starting the confirmation
            // screen.
            activity.setResult(BaseActivity.RESULT_OK);
            activity.finish();
        }
    }

    public static final class CancelDialogListener implements SerializableDialogDismissListener {
        @Override
        public final void onDismiss(FragmentActivity activity, DialogInterface dialog) {
            // -2 differs from RESULT_OK (-1) and RESULT_CANCELED (0), so callers can tell this
            // failed-authentication exit from the standard result codes.
            activity.setResult(-2);
            activity.finish();
        }
    }
}
