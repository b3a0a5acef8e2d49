/*
 * Collects an id and password, sends them with edyNo and idm from the transition parameter through
 * AppUtils.requestEdyOnlineShow, and on success moves to RppUpDownInput with the returned balance
 * and limits. An InputValidatorGroup holds the password fragment and an agreement-checkbox
 * listener as inputs and reports its state to ButtonStateListener, which enables or disables the
 * next button. Pressing next is throttled through the shared ClickGuard.lastClickTime, copies the
 * fragment's credentials into the model and starts the request; EdyLinkCallback handles the reply.
 * The model is saved in the bundle, and on recreation its id and password are written back into
 * the fragment's fields.
 */
package jp.belvevio.edyapp.android.view.rpp;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.lang.ref.WeakReference;

import jp.auth.sso.client.ui.account.SsoAccountHelper;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.aspect.tracking.EventTracker;
import jp.belvevio.edyapp.android.common.params.ArgsMapper;
import util.ClickGuard;
import android.util.Pair;
import jp.belvevio.edyapp.android.common.validation.AgreementCheckListener;
import jp.belvevio.edyapp.android.common.validation.ButtonStateCallback;
import jp.belvevio.edyapp.android.common.validation.InputValidatorGroup;
import jp.belvevio.edyapp.android.common.fragment.RakutenIdPasswordInputFragment;
import session.SessionHelper;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.EdyOnlineShowResultBean;
import app.charge.AppUtils;
import jp.belvevio.edyapp.android.common.util.ResponseErrorHandler;
import jp.belvevio.edyapp.android.model.rpp.EdyLinkModel;
import jp.belvevio.edyapp.android.model.rpp.UpDownInputModel;
import jp.belvevio.edyapp.android.task.edyonline.EdyOnlineShowCallback;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import tracking.ClickTracker;

/**
 * Edy 楽天IDリンク 画面
 *
 */
public class RppEdyLink extends AppCompatActivity {
    /**
     * Holds the transition parameter plus the rakutenId and password last submitted;
     * EdyLinkCallback reads them when building the next screen's parameter.
     */
    public EdyLinkModel model;
    /**
     * Created in onCreate before the fragment's event listener is set, since PasswordInputListener
     * reaches it through the activity.
     */
    public InputValidatorGroup flowController;

    public RppEdyLink() {
        super();
    }

    /**
     * Login events from the fragment are forwarded only when validation is false; the fragment's
     * result is then applied to the validation group.
     */
    public static class PasswordInputListener implements RakutenIdPasswordInputFragment.LoginEventListener {

        public PasswordInputListener(){}

        @Override
        public void onLoginResult(FragmentActivity activity, final boolean result, final boolean validation) {
            final RppEdyLink edyLink = (RppEdyLink) activity;

            if (!validation) {
                // 楽天ID・楽天会員パスワード入力画面
                final RakutenIdPasswordInputFragment targetFragment = (RakutenIdPasswordInputFragment) edyLink.getSupportFragmentManager().findFragmentById(R.id.rid_f_ripif);
                edyLink.flowController.applyResult(targetFragment, result);
            }
        }
    }

    public static class EdyLinkCallback implements EdyOnlineShowCallback {
        public EdyLinkCallback() {
        }

        /**
         * Saves the submitted id and password through SsoAccountHelper and marks the session
         * logged in. It then passes the addr from the reply and the balance and up/down limits
         * from the bean to RppUpDownInput with linkFlg false, and finishes this screen so back
         * does not return to it.
         */
        @Override
        public void onSuccess(final FragmentActivity activity, final EdyOnlineShowResultBean bean, final String addr) {
            final RppEdyLink activityRppEdyLink = (RppEdyLink) activity;
            SsoAccountHelper.saveLoginInfo(
                    activityRppEdyLink, activityRppEdyLink.model.rakutenId, activityRppEdyLink.model.password, null);
            SessionHelper.setLoggedIn(activityRppEdyLink, true);

            UpDownInputModel.TransitionParameter nextParam = new UpDownInputModel.TransitionParameter();
            ArgsMapper.copy(activityRppEdyLink.model.transitionParameter, nextParam);
            nextParam.addr = addr;
            nextParam.rakutenId = activityRppEdyLink.model.rakutenId;
            nextParam.linkFlg = false;
            nextParam.balance = bean.getBalance();
            nextParam.maxDown = bean.getMaxDown();
            nextParam.maxUp = bean.getMaxUp();
            nextParam.minDown = bean.getMinDown();
            nextParam.minUp = bean.getMinUp();
            nextParam.requestCode = 0;

            // 次画面へ遷移
            RppUpDownInput.open(activityRppEdyLink, nextParam);
            activityRppEdyLink.finish();
        }

        @Override
        public void onError(final FragmentActivity activity, final ApiResponse bean) {
            // エラー処理
            final RppEdyLink activityRppEdyLink = (RppEdyLink) activity;
            // After the error dialog the password is cleared both in the model and in the
            // fragment's field, while the id stays, so a retry needs the password typed again.
            ResponseErrorHandler.showErrorDialog(activityRppEdyLink, bean, null, null);
            EditText editText = (EditText) activityRppEdyLink.findViewById(R.id.rid_f_ripif).findViewById(R.id.cirip_et_pw);
            activityRppEdyLink.model.password = "";
            editText.setText("");
        }
    }

    public static class OnClickEnlinkRakutenIdEdyNoListener implements View.OnClickListener {
        public static JoinPoint.StaticPart onClickTrace;
        /**
         * Weak so a pending click handler does not keep a closed screen alive; submitCredentials
         * checks it before use.
         */
        public final WeakReference<RppEdyLink> linkRef;

        static {
            Factory factory;
            onClickTrace = (factory = new Factory("RppEdyLink.java", RppEdyLink.OnClickEnlinkRakutenIdEdyNoListener.class)).makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "jp.belvevio.edyapp.android.view.rpp.RppEdyLink$OnClickEnlinkRakutenIdEdyNoListener", "android.view.View", "v", "", "void"), 161);
        }

        public OnClickEnlinkRakutenIdEdyNoListener(RppEdyLink activity) {
            linkRef = new WeakReference<RppEdyLink>(activity);
        }

        /**
         * Called from onClick only after the click guard passes; returns without sending anything
         * when the activity is gone or finishing.
         */
        public static final void submitCredentials(OnClickEnlinkRakutenIdEdyNoListener listener) {
            final RppEdyLink activity = listener.linkRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            AppUtils.hideSoftInput(activity);
            final EdyLinkModel model = activity.model;
            RakutenIdPasswordInputFragment targetFragment = (RakutenIdPasswordInputFragment) activity.getSupportFragmentManager().findFragmentById(R.id.rid_f_ripif);
            Pair<String, String> credentials = targetFragment.getCredentials();
            String rid = (String) credentials.first;
            String pass = (String) credentials.second;
            // The credentials go into the model first because EdyLinkCallback reads them back:
            // onSuccess saves them and onError clears the password.
            activity.model.rakutenId = rid;
            activity.model.password = pass;
            // edyNo and idm come from the transition parameter this screen received; a new
            // callback is created for each request.
            AppUtils.requestEdyOnlineShow(activity, model.transitionParameter.edyNo, model.transitionParameter.idm, model.rakutenId, model.password, new EdyLinkCallback());
        }

        @Override
        public void onClick(View v) {
            ClickTracker.track(Factory.makeJP(onClickTrace, this, this, v));
            try {
                // 連続クリックを抑止する
                if (AppUtils.isClickIntervalElapsed(ClickGuard.lastClickTime)) {
                    ClickGuard.lastClickTime = System.currentTimeMillis();
                    submitCredentials(this);
                } else {
                    long currentTimeMillis = System.currentTimeMillis();
                    // 端末時刻が戻された場合は基準時刻を補正する
                    if (currentTimeMillis < ClickGuard.lastClickTime) {
                        // Corrects a clock moved back: stored 10,000 and now 4,000 sets the stored
                        // time to 3,500, no longer in the future.
                        ClickGuard.lastClickTime = currentTimeMillis - 500L;
                    }
                }
            } catch (Throwable e) {
                // Any Throwable, including one from the request setup, is recorded to Crashlytics
                // and swallowed.
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    /**
     * Connects the validation group to the next button; a weak reference lets a state change after
     * the button is gone be ignored.
     */
    public static class ButtonStateListener implements ButtonStateCallback {
        public final WeakReference<Button> buttonRef;

        public ButtonStateListener(Button button) {
            this.buttonRef = new WeakReference<Button>(button);
        }

        @Override
        public void onEnable() {
            Button button = this.buttonRef.get();
            if (button == null) {
                return;
            }
            button.setEnabled(true);
        }

        @Override
        public void onDisable() {
            Button button = this.buttonRef.get();
            if (button == null) {
                return;
            }
            button.setEnabled(false);
        }
    }

    public static JoinPoint.StaticPart rppEdyLinkTrace;

    static {
        Factory factory;
        rppEdyLinkTrace = (factory = new Factory("RppEdyLink.java", RppEdyLink.class)).makeSJP("method-execution", factory.makeMethodSig("4", "onCreate", "jp.belvevio.edyapp.android.view.rpp.RppEdyLink", "android.os.Bundle", "savedInstanceState", "", "void"), 60);
    }

    public void onCreate(Bundle savedInstanceState) {

        JoinPoint actionAspectJTrace = Factory.makeJP(rppEdyLinkTrace, this, this, savedInstanceState);
        EventTracker.aspectOf().beforeOnCreate(actionAspectJTrace);

        // The page view is recorded only on first creation, not when restored from saved state.
        if (savedInstanceState == null) {
            AppUtils.trackPage("[Android_app]reo:login", null, null);
        }

        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.redy_online_input_rid);

        TextView agreeLink = (TextView) this.findViewById(R.id.rid_tv_agreelink);
        CheckBox agreeCheck = (CheckBox) this.findViewById(R.id.rid_cb_agree);
        Button nextButton = (Button) this.findViewById(R.id.id_btn_rid_next);

        TextView privacyTv = (TextView) this.findViewById(R.id.rid_tv_privacy);
        privacyTv.setVisibility(View.VISIBLE);
        privacyTv.setMovementMethod(LinkMovementMethod.getInstance());
        // The privacy text is HTML built from rakutenPrivacyLink with the ufs path filled in;
        // LinkMovementMethod makes its links tappable.
        String ufsPath = AppUtils.getUfsPath(this);
        String okUrlEnc = this.getString(R.string.rakutenPrivacyLink, ufsPath);
        privacyTv.setText(Html.fromHtml(okUrlEnc));

        // The group gets the button listener first, then two inputs: the password fragment and an
        // AgreementCheckListener that is also the checkbox's listener, so checking the box feeds
        // the same group.
        this.flowController = new InputValidatorGroup();
        this.flowController.addStateListener(new RppEdyLink.ButtonStateListener(nextButton));
        RakutenIdPasswordInputFragment targetFragment = (RakutenIdPasswordInputFragment) getSupportFragmentManager().findFragmentById(R.id.rid_f_ripif);
        targetFragment.eventListener = new RppEdyLink.PasswordInputListener();

        this.flowController.inputs.add(targetFragment);
        final AgreementCheckListener referFlowController = new AgreementCheckListener(this.flowController);
        this.flowController.inputs.add(referFlowController);

        agreeCheck.setOnCheckedChangeListener(referFlowController);
        nextButton.setOnClickListener(new RppEdyLink.OnClickEnlinkRakutenIdEdyNoListener(this));
        agreeLink.setMovementMethod(LinkMovementMethod.getInstance());
        agreeLink.setText(Html.fromHtml(this.getString(R.string.rakuten_online_agree_link)));

        if (savedInstanceState == null) {
            EdyLinkModel.TransitionParameter param =(EdyLinkModel.TransitionParameter) this
                    .getIntent().getSerializableExtra("TRANSITION_PARAMETER");

            model = new EdyLinkModel();
            model.transitionParameter = param;

            // The service is prepared and started only on first creation, and only when AppUtils
            // reports it is not ready.
            if (!AppUtils.isServiceReady(this)) {
                AppUtils.prepareService(this);
                AppUtils.startService(this);
            }
        } else {
            this.model = (EdyLinkModel) savedInstanceState.getSerializable("SAVED_KEY_MODEL");
            // On recreation the id and password kept in the model are written back into the
            // fragment's EditText fields.
            View view = findViewById(R.id.rid_f_ripif);
            EditText rakutenIDregisterfromActivity = (EditText) view.findViewById(R.id.cirip_et_id);
            EditText passwordregisterfromActivity = (EditText) view.findViewById(R.id.cirip_et_pw);
            rakutenIDregisterfromActivity.setText(model.rakutenId);
            passwordregisterfromActivity.setText(model.password);
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("SAVED_KEY_MODEL", this.model);
    }
}
