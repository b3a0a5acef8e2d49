/*
 * Shows the initial-setup terms screen and, when the start button is pressed, runs an account
 * lookup through SsoAccountHelper whose outcome picks the next screen. StartButtonListener
 * throttles taps through the shared ClickGuard.lastClickTime and starts the lookup with a
 * TermsCallback. That callback asks for account permission, shows a retry dialog, opens the manual
 * input screen, or stores addr, key and ridList in the model and opens the select screen. The
 * model is built from the intent's TRANSITION_PARAMETER on first creation and round-trips through
 * the saved-state bundle, so both transition helpers can read it after recreation.
 */
package jp.belvevio.edyapp.android.view.initsetting;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.lang.ref.WeakReference;

import jp.auth.sso.client.ui.account.SsoAccountHelper;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.aspect.tracking.EventTracker;
import jp.belvevio.edyapp.android.common.params.ArgsMapper;
import util.ClickGuard;
import app.dialog2.SerializableDialogButtonClickListener;
import jp.belvevio.edyapp.android.common.sso.SsoAccountCallback;
import jp.belvevio.edyapp.android.common.sso.SsoAccountInfo;
import app.charge.AppUtils;
import util.HtmlTextHelper;
import jp.belvevio.edyapp.android.common.util.InternalLinkMovementMethod;
import jp.belvevio.edyapp.android.listener.initsetting.AgreeCheckedListener;
import jp.belvevio.edyapp.android.model.initsetting.IssueTermsModel;
import jp.belvevio.edyapp.android.model.initsetting.RakutenIdInputModel;
import jp.belvevio.edyapp.android.model.initsetting.RakutenIdSelectModel;
import toppage.TopPageParams;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import tracking.ClickTracker;

/**
 * 規約表示画面
 */
public class IssueTerms extends AppCompatActivity {
    /**
     * Set in onCreate from the intent or the saved bundle, then filled with account data by
     * TermsCallback before openRakutenIdSelect reads it; null until onCreate runs.
     */
    public IssueTermsModel model;

    public IssueTerms() {
        super();
    }

    /**
     * Receives the outcome of SsoAccountHelper.lookupAccount. Each non-empty handler first takes
     * the activity from the weak reference and returns if it is gone or finishing, so a lookup
     * that ends after the screen closes does nothing and does not keep the activity alive.
     */
    public static class TermsCallback implements SsoAccountCallback {
        public final WeakReference<IssueTerms> termsRef;

        public TermsCallback(IssueTerms activity) {
            termsRef = new WeakReference<IssueTerms>(activity);
        }

        @Override
        public void onLookupStarted() {
        }

        @Override
        public void onPermissionRequired() {
            final IssueTerms activity = this.termsRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            SsoAccountHelper.requestAccountPermission(activity);
        }

        @Override
        public void onNoAccount() {
            IssueTerms activity = this.termsRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            // With no account, the flow continues on the manual input screen; onAccountUnavailable
            // takes the same path.
            activity.openRakutenIdInput();
        }

        @Override
        public void onLookupFailed() {
            final IssueTerms activity = this.termsRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // The retry dialog's listener prepares a retry and repeats the lookup with a fresh
            // callback.
            SsoAccountHelper.showRetryDialog(activity, new RetryDialogListener(null), null, false);
        }

        @Override
        public void onAccountUnavailable(final boolean needUpgradeAgreeTerms) {
            IssueTerms activity = this.termsRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            activity.openRakutenIdInput();
        }

        @Override
        public void onAccountFound(final boolean needUpgradeAgreeTerms, final SsoAccountInfo bean) {
            IssueTerms activity = this.termsRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // The account data must be in the model before openRakutenIdSelect runs, because that
            // method copies addr, key and ridList from the model, not from the bean.
            activity.model.addr = bean.addr;
            activity.model.key = bean.key;
            activity.model.ridList = bean.ridList;

            openRakutenIdSelect(activity);
        }

        @Override
        public void onAccountSelected(final SsoAccountInfo bean) {
            IssueTerms activity = this.termsRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            activity.model.addr = bean.addr;
            activity.model.key = bean.key;
            activity.model.ridList = bean.ridList;

            openRakutenIdSelect(activity);
        }

    }

    /**
     * Button handler for the retry dialog; it casts the hosting activity to IssueTerms to build
     * the new TermsCallback.
     */
    public static class RetryDialogListener implements SerializableDialogButtonClickListener {
        public RetryDialogListener(AgreeCheckedListener listener) {
        }

        @Override
        public void onButtonClick(FragmentActivity activity, DialogInterface dialog, int which) {
            SsoAccountHelper.prepareRetry(activity);
            SsoAccountHelper.lookupAccount(activity, new IssueTerms.TermsCallback((IssueTerms) activity));
        }
    }

    public static class StartButtonListener implements View.OnClickListener {
        /**
         * Join point descriptor for onClick, built once at class load and passed with every click
         * to ClickTracker.track.
         */
        public static JoinPoint.StaticPart onClickTrace;
        public final WeakReference<IssueTerms> termsRef;

        static {
            Factory factory;
            onClickTrace = (factory = new Factory("IssueTerms.java", StartButtonListener.class)).makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "jp.belvevio.edyapp.android.view.initsetting.IssueTerms$StartButtonListener", "android.view.View", "v", "", "void"), 110);
        }

        public StartButtonListener(IssueTerms activity) {
            termsRef = new WeakReference(activity);
        }

        @Override
        public void onClick(View v) {
            // Tracking runs before the guarded block, so taps the click guard rejects are recorded
            // too.
            ClickTracker.track(Factory.makeJP(onClickTrace, this, this, v));
            try {
                // 連続クリックを抑止する
                if (AppUtils.isClickAllowed(ClickGuard.lastClickTime)) {
                    // The timestamp is updated before the lookup starts, so a second tap while the
                    // lookup is pending is measured from this one; the field is static and shared
                    // with other screens' click listeners.
                    ClickGuard.lastClickTime = System.currentTimeMillis();
                    IssueTerms activity = this.termsRef.get();
                    SsoAccountHelper.lookupAccount(activity, new IssueTerms.TermsCallback(activity));
                } else {
                    long currentTimeMillis = System.currentTimeMillis();
                    // 端末時刻が戻された場合は基準時刻を補正する
                    if (currentTimeMillis < ClickGuard.lastClickTime) {
                        // A device clock moved back leaves the stored time in the future; it is
                        // pulled to 500 ms before now, e.g. stored 10,000 and now 4,000 gives
                        // 3,500.
                        ClickGuard.lastClickTime = currentTimeMillis - 500L;
                    }
                }
            } catch (Throwable e) {
                // Any Throwable from the handler is recorded to Crashlytics and swallowed, so a
                // failed tap does not crash the app.
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    public static JoinPoint.StaticPart initialTermsTrace;

    static {
        Factory factory;
        initialTermsTrace = (factory = new Factory("IssueTerms.java", IssueTerms.class)).makeSJP("method-execution", factory.makeMethodSig("4", "onCreate", "jp.belvevio.edyapp.android.view.initsetting.IssueTerms", "android.os.Bundle", "savedInstanceState", "", "void"), 54);
    }

    public void onCreate(Bundle savedInstanceState) {
        JoinPoint actionAspectJTrace = Factory.makeJP(initialTermsTrace, this, this, savedInstanceState);
        EventTracker.aspectOf().beforeOnCreate(actionAspectJTrace);

        super.onCreate(savedInstanceState);
        // The page view is recorded on every onCreate, including recreation from saved state.
        AppUtils.trackPage("[Android_app]initialset:terms", null, null);
        setContentView(R.layout.initial_setting_terms);

        // On first creation the model comes from the TRANSITION_PARAMETER extra; on recreation the
        // model saved in onSaveInstanceState is restored, keeping any account data already stored.
        if (savedInstanceState == null) {
            model = new IssueTermsModel();
            IssueTermsModel.TransitionParameter param = (IssueTermsModel.TransitionParameter) getIntent().getSerializableExtra("TRANSITION_PARAMETER");
            model.transitionParameter = param;
        } else {
            model = (IssueTermsModel) savedInstanceState.getSerializable("SAVED_KEY_MODEL");
        }

        final Button startBtn = (Button) findViewById(R.id.isitStartBtn);
        startBtn.setOnClickListener(new StartButtonListener(this));

        CheckBox agreeCheck = (CheckBox) findViewById(R.id.isit_cb_agree);
        TextView agreeLabel = (TextView) findViewById(R.id.isit_cb_agree_label);
        final Context applicationContext = this;
        agreeLabel.setMovementMethod(new InternalLinkMovementMethod(applicationContext, false, null));
        agreeLabel.setText(HtmlTextHelper.fromHtml(getString(R.string.rakutenEdyAgreeLink)));
        // The checkbox listener is given the start button as well as this activity.
        agreeCheck.setOnCheckedChangeListener(new AgreeCheckedListener(this, startBtn));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 42:{
                // Anything other than exactly one granted result, including an empty array, counts
                // as denial: a toast is shown and the flow falls back to manual input.
                if (grantResults.length != 1 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, this.getString(R.string.err_no_get_accounts_permission), Toast.LENGTH_LONG).show();
                    openRakutenIdInput();
                } else {
                    SsoAccountHelper.lookupAccount(this, new IssueTerms.TermsCallback(this));
                }
                break;
            }
            default:{
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * 楽天ID入力画面へ遷移します。
     */
    public final void openRakutenIdInput() {
        // The next screen's parameter starts from ArgsMapper.copy of this screen's parameter.
        // This screen is not finished, so back returns here.
        RakutenIdInputModel.TransitionParameter nextParam = new RakutenIdInputModel.TransitionParameter();
        ArgsMapper.copy(this.model.transitionParameter, nextParam);

        // 次画面へ遷移
        Intent intent = new Intent(this, InitialSettingRakutenIdInput.class);
        // Passed under the same TRANSITION_PARAMETER key this screen reads its own parameter from.
        intent.putExtra("TRANSITION_PARAMETER", nextParam);
        this.startActivity(intent);
    }

    /**
     * 楽天ID選択画面へ遷移します。
     */
    public static void openRakutenIdSelect(IssueTerms activity) {
        // Static so TermsCallback can call it with the activity it recovered from its weak
        // reference.
        RakutenIdSelectModel.TransitionParameter nextParam = new RakutenIdSelectModel.TransitionParameter();
        ArgsMapper.copy(activity.model.transitionParameter, nextParam);

        nextParam.addr = activity.model.addr;
        nextParam.key = activity.model.key;
        nextParam.ridList = activity.model.ridList;
        nextParam.chkFlg = false;

        // 次画面へ遷移
        Intent intent = new Intent(activity, InitialSettingRakutenIdSelect.class);
        intent.putExtra("TRANSITION_PARAMETER", nextParam);
        activity.startActivity(intent);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The whole model, including addr, key and ridList, goes into the bundle under the key
        // onCreate reads on recreation.
        outState.putSerializable("SAVED_KEY_MODEL", this.model);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 500 with RESULT_OK is handled: it opens the top page with default
        // parameters and finishes this screen; other results leave the screen as is.
        if (requestCode == 500 && resultCode == Activity.RESULT_OK) {
            TopPageParams.TopPageTransition nextParam = new TopPageParams.TopPageTransition();
            jp.belvevio.edyapp.android.view.top.TopPage.open(this, nextParam, false);
            finish();
        }
    }
}
