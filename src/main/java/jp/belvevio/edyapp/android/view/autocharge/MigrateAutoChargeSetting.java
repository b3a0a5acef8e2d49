/*
 * Shows the member ID from the incoming TransitionParameter next to a password field and a privacy
 * link, and lets the user continue only while the password input fragment reports valid input. The
 * parameter is read from the intent on a fresh start and from saved state on re-creation, and is
 * the one object shared by the activity, its listeners and the charge task. Tapping next passes a
 * shared click guard, copies the typed password and the ID app values into the parameter, and, for
 * the credit card charge type read from preferences, requests the card list with a
 * CreditCardChargeTask. On authentication failure the listener clears the password again.
 */
package jp.belvevio.edyapp.android.view.autocharge;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.lang.ref.WeakReference;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.fragment.RakutenPasswordInputFragment;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetCardTokenListResultBean;

import base.BaseActivity;

import edy.net.request.ApiAsyncTask;

import advice.ClickAdvice;
import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

import click.ClickTimer;

import app.crash.ErrorReporter;

import listener.AutoChargeListener;

import payment.model.ChargeSetting;

import app.charge.AppPrefs;
import app.charge.AppUtils;

import request.CreditCardChargeRequester;

import task.CreditCardChargeTask;

import tracking.TraceHelper;

import transition.TransitionParameter;

import util.ActivityStateChecker;
import util.ClickGuard;
import util.HtmlTextHelper;
import util.MemberIdHelper;

/**
 * 旧クレジットカードチャージ用自動チャージ操作Activity.
 *
 */
public class MigrateAutoChargeSetting extends BaseActivity {

    /**
     * Static descriptor for onCreate, built once in the static block when the class loads and
     * handed to TraceHelper with this instance and the bundle on every creation.
     */
    public static Invocation.InvocationTarget onCreateStaticPart;

    /** チャージトランジション情報. */
    public TransitionParameter transitionParameter;

    /**
     * Password input fragment declared in the layout; doLogin reads its password field, so it must
     * be looked up in onCreate before the next button can be tapped.
     */
    public RakutenPasswordInputFragment inputFragment;


    /**
     * Set by ButterKnife.bind in onCreate; NextButtonStateListener toggles its enabled state from
     * the fragment's input check.
     */
    @BindView(R.id.next_btn)
    public Button nextButton;

    static {
        SignatureFactory factory = new SignatureFactory(MigrateAutoChargeSetting.class, "MigrateAutoChargeSetting.java");
        onCreateStaticPart = factory.makeStaticPart(factory.makeMethodSignature("4", "onCreate",
                "jp.belvevio.edyapp.android.view.autocharge.MigrateAutoChargeSetting",
                "android.os.Bundle", "savedInstanceState", "void"), 65);
    }

    /**
     * Activityの初期状態を復元します. <p>
     * {@inheritDoc}
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Tracing runs before super.onCreate, so every creation is recorded, including ones
        // restored from saved state.
        TraceHelper.traceOnCreate(SignatureFactory.makeJoinPointWithArgument(onCreateStaticPart, this, this,
                savedInstanceState));
        super.onCreate(savedInstanceState);

        // The layout must be set and bound before any view or the fragment is looked up below;
        // otherwise nextButton and inputFragment would be null.
        setContentView(R.layout.migrate_auto_charge_rakuten_id_input);
        ButterKnife.bind(this);

        // A fresh start reads the parameter from the launching intent; a re-creation reads the
        // copy written by onSaveInstanceState, so that key must match the one used there.
        if(savedInstanceState == null) {
            transitionParameter = (TransitionParameter)getIntent().getSerializableExtra("TRANSITION_PARAMETER");
        }
        else {
            transitionParameter = (TransitionParameter)savedInstanceState.getSerializable("SAVE_INSTANCE_CHARGE_CONFIG_UNSET_ACTIVITY");
        }
        inputFragment = (RakutenPasswordInputFragment) getSupportFragmentManager().findFragmentById(R.id.r_pw_input);

        // Needs a non-null parameter, so the launching intent must carry TRANSITION_PARAMETER; the
        // member ID is shown in the fragment's ID text view.
        String wrappedMemberId = HtmlTextHelper.normalize(transitionParameter.memberId);
        ((TextView)inputFragment.getView().findViewById(R.id.rpif_tv_id)).setText(
                HtmlTextHelper.normalize(wrappedMemberId));

        TextView privacyMessage = (TextView) findViewById(R.id.macs_tv_privacy);
        getApplicationContext();
        privacyMessage.setVisibility(View.VISIBLE);
        privacyMessage.setMovementMethod(LinkMovementMethod.getInstance()); // リンクが動くようにする
        // Fills the privacy text from an HTML string resource with the policy URL inserted; the
        // movement method set above is what lets its link respond to taps.
        privacyMessage.setText(Html.fromHtml(getString(R.string.rakutenPrivacyLink,
                AppUtils.getPrivacyPolicyUrl(this))));

        // The fragment reports its validity through this listener, so next is enabled only while
        // input is valid; the click listener holds this activity only weakly.
        inputFragment.listener = new NextButtonStateListener();
        nextButton.setOnClickListener(new OnClickMigrateACLoginListener(this));
    }

    /**
     * Activityの状態を保存します. <p>
     * {@inheritDoc}
     */
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Saves the parameter, including any password doLogin has copied into it, under the key
        // onCreate reads on re-creation.
        super.onSaveInstanceState(outState);
        outState.putSerializable("SAVE_INSTANCE_CHARGE_CONFIG_UNSET_ACTIVITY",
                transitionParameter);
    }

    /**
     * 次へボタンの状態が変更されたことを通知されるリスナです。
     */
    public static final class NextButtonStateListener implements RakutenPasswordInputFragment.Listener {
        /**
         * {@inheritDoc}
         */
        @Override
        public final void setNextEnabled(FragmentActivity activity, boolean isValid) {
            ((MigrateAutoChargeSetting) activity).nextButton.setEnabled(isValid);
        }
    }

    /**
     * ログイン結果のリスナです。
     *
     */
    public static final class AutoChargeListenerImpl implements AutoChargeListener {
        /**
         * ログイン成功時の処理をします。
         *
         * {@inheritDoc}
         */
        @Override
        public final void onLoginSucceeded(FragmentActivity activity, ChargeGetCardTokenListResultBean resultBean,
                String memberId, String password, long requestTimestamp,
                String accessToken, String internalMemberId,
                boolean notOmpcRegistered, String ompcToken ) {
        }

        /**
         * ログイン失敗時の処理をします。
         *
         * {@inheritDoc}
         */
        @Override
        public final void onAuthFailed(FragmentActivity activity) {
            // Returns without touching views when the checker reports the activity unusable, so
            // views of a screen that is gone are not changed.
            if(ActivityStateChecker.isInvalid(activity)){
                return;
            }
            // The cast assumes the callback's activity is this screen, which holds because doLogin
            // builds the task with it.
            MigrateAutoChargeSetting migrateAcSetting = (MigrateAutoChargeSetting) activity;

            // IDパスワード入力フィールドのパスワードを削除
            EditText password = (EditText) migrateAcSetting.findViewById(R.id.r_pw_input)
                    .findViewById(R.id.rpif_et_pw);
            // Clears the password in both the parameter and the field, so a rejected password is
            // neither reused for another request nor saved by onSaveInstanceState.
            migrateAcSetting.transitionParameter.password = "";
            password.setText("");
        }
        /**
         * ログイン失敗時の処理をします。
         *
         * {@inheritDoc}
         */
        @Override
        public final void onLoginFailed(FragmentActivity activity) {
        }

        @Override
        public final void onApiCall(ApiAsyncTask apiCall) {
        }
    }

    /**
     * 次へボタン押下時のリスナです。
     */
    public static final class OnClickMigrateACLoginListener implements View.OnClickListener {

        /**
         * Static descriptor for onClick, built once at class load and given to ClickAdvice on
         * every tap along with the clicked view.
         */
        public static Invocation.InvocationTarget onClickStaticPart;

        /** 弱参照のActivity保持 */
        public final WeakReference<MigrateAutoChargeSetting> ref_;

        static {
            SignatureFactory factory = new SignatureFactory(OnClickMigrateACLoginListener.class,
                    "MigrateAutoChargeSetting.java");
            onClickStaticPart = factory.makeStaticPart(factory.makeMethodSignature("1", "onClick",
                    "jp.belvevio.edyapp.android.view.autocharge.MigrateAutoChargeSetting$OnClickMigrateACLoginListener",
                    "android.view.View", "v", "void"), 112);
        }

        /**
         * コンストラクタ
         * @param activity 親のActivity
         */
        public OnClickMigrateACLoginListener(MigrateAutoChargeSetting activity) {
            // A weak reference lets the activity be collected even while the button still holds
            // this listener; doLogin checks for that case before doing anything.
            this.ref_ = new WeakReference<>(activity);
        }

        @Override
        public final void onClick(View arg0) {
            // The advice hook runs before the guard, so even taps rejected as repeats are reported
            // to it.
            ClickAdvice.beforeClick(SignatureFactory.makeJoinPointWithArgument(onClickStaticPart, this, this,
                    arg0));
            try {
                // 連打防止
                if (ClickGuard.canClick(ClickTimer.lastClickTime)) {
                    // The timestamp is a static field of ClickTimer that every click listener in
                    // these screens reads and writes, so a tap here also counts against the other
                    // buttons that check it.
                    ClickTimer.lastClickTime = System.currentTimeMillis();
                    doLogin(this);
                } else {
                    // A stored tap time ahead of now, as after the clock moves back, is set to 500
                    // ms before now; e.g. now 10000 and stored 12000 give 9500.
                    long now = System.currentTimeMillis();
                    if (now < ClickTimer.lastClickTime){
                        ClickTimer.lastClickTime = now - 500L;
                    }
                }
            } catch (Throwable e) {
                // Any failure in the tap handling, including from doLogin, is recorded and
                // swallowed so it does not escape onClick.
                ErrorReporter.getInstance().recordException(e);
            }
        }

        /**
         * Static, so it takes the listener explicitly; it acts only while the referenced activity
         * still exists and is not finishing.
         */
        public static final void doLogin(OnClickMigrateACLoginListener listener) {
            MigrateAutoChargeSetting migrateAcSetting = listener.ref_.get();

            if(migrateAcSetting == null || migrateAcSetting.isFinishing()) {
                return;
            }
            TransitionParameter transitionParameter = migrateAcSetting.transitionParameter;
            RakutenPasswordInputFragment inputFragment = migrateAcSetting.inputFragment;

            // Starts empty so that a failure reading the field sends an empty password instead of
            // aborting the login.
            String password = "";
            try {
                password = inputFragment.passwordInput.getText().toString();
            } catch (RuntimeException e) {
                // 取得できない場合は空文字のまま
            }
            // Written into the shared parameter object, so the task built below and any later
            // saved state see the same password.
            transitionParameter.password = password;

            // IDアプリの連携用データを追加
            transitionParameter.accessToken  = MemberIdHelper.getAccessToken(migrateAcSetting);
            // The ID app values are read again on every tap, overwriting whatever the parameter
            // carried from the intent.
            transitionParameter.sessionId = MemberIdHelper.getSessionId(migrateAcSetting);
            transitionParameter.deviceId = MemberIdHelper.getDeviceId(migrateAcSetting);

            // The stored charge type decides the path; ChargeSetting.getEnum converts the
            // preference string read through the CHARGE_TYPE key.
            AppPrefs reader = AppPrefs.getInstance(migrateAcSetting);
            ChargeSetting chargeMethod = ChargeSetting.getEnum(
                    (String) AppPrefs.PrefKey.CHARGE_TYPE.getManipulator().get(reader));

            // A fresh listener per tap; it keeps no state of its own and acts on whatever activity
            // it is handed.
            AutoChargeListenerImpl chargeListener = new AutoChargeListenerImpl();

            // Only the credit card charge type starts a request; for any other type the tap ends
            // after the parameter has been updated.
            if (chargeMethod == ChargeSetting.RAKUTEN_CREDIT_CARD_CHARGE) {
                // The request gets the application context, while the task is built with the
                // activity itself, the shared parameter and the listener.
                Context applicationContext = migrateAcSetting.getApplicationContext();

                // クレジットカード登録リストを取得する
                CreditCardChargeTask task = new CreditCardChargeTask(migrateAcSetting,migrateAcSetting.transitionParameter, chargeListener);
                // Sends the member ID and the password stored a few lines above, handing the
                // request the task built just before.
                CreditCardChargeRequester.requestCardList(applicationContext, transitionParameter.memberId,
                        transitionParameter.password, task);
            }
        }
    }
}
