/*
 * Lets the user log in with a member ID so the card can be linked, then moves on to the charge
 * flow with the tokens that the linkage returns. onCreate inflates the layout by hand, checks that
 * four views exist, builds the binding and registers resultLauncher for the login result.
 * LoginCallback relies on that launcher and on the model, so onCreate must have run first. After
 * login, LoginCallback stores the tokens and calls LinkageRequester. LinkageCallback then turns a
 * successful LinkageResult into an OtpParameter for ChargeNavigator. The model is written to the
 * saved-state bundle and read back on recreation.
 */
package jp.belvevio.edyapp.android.view.charge;

import reflect.signature.SignatureFactory;
import reflect.signature.Invocation;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.FragmentActivity;

import app.auth2.ActionClickListener;
import base.BaseActivity;
import tracking.TraceHelper;
import analytics.AnalyticsTracker;
import databinding.ChargeInputIdBinding;
import app.charge.ErrorHandler.ErrorAction;
import login.MemberLoginHelper;
import java.lang.ref.WeakReference;
import jp.belvevio.edyapp.R;
import linkage.ChargeNavigator;
import linkage.LinkageRequester;
import login.LoginManager;
import model.IdInputModel;
import result.LinkageResult;
import result.OtpParameter;
import transition.TransitionOption;
import util.ActivityStateChecker;
import app.charge.ViewHelpers;
import util.HtmlTextHelper;

public class PointChargeRakutenIdInput extends BaseActivity {
    public static Invocation.InvocationTarget ajc$tjp_0;
    /**
     * Carries the launch parameter and the access and refresh tokens that onLoggedIn reads; it is
     * the only state saved across recreation.
     */
    public IdInputModel model;

    public ChargeInputIdBinding binding;
    public ActivityResultLauncher<Intent> resultLauncher;

    static {
        SignatureFactory factory = new SignatureFactory(PointChargeRakutenIdInput.class, "PointChargeRakutenIdInput.java");
        ajc$tjp_0 = factory.createMethodExecution(factory.parseMethod("4", "onCreate", "jp.belvevio.edyapp.android.view.charge.PointChargeRakutenIdInput", "android.os.Bundle", "savedInstanceState", "void"), 56);
    }

    /**
     * Starts the screen for a result with the request code carried in param, so param must not be
     * null, and its requestCode tells the caller which result belongs to this screen.
     */
    public static void launch(Activity activity, IdInputModel.Parameter param) {
        Intent intent = new Intent(activity, PointChargeRakutenIdInput.class);
        intent.putExtra("TRANSITION_PARAMETER", param);
        activity.startActivityForResult(intent, param.requestCode);
    }

    public static final class LinkageCallback extends LinkageRequester.Callback {
        public LinkageCallback(PointChargeRakutenIdInput activity, ErrorAction onError) {
            super(activity, onError);
        }

        @Override
        public final void onCancel(FragmentActivity fragment) {
            PointChargeRakutenIdInput activity = (PointChargeRakutenIdInput) fragment;
        }

        /**
         * Copies each token, member, point and card field of the linkage result into a new
         * OtpParameter marked afterLogin, and starts ChargeNavigator with TransitionOption.NONE.
         */
        @Override
        public final void onSuccess(FragmentActivity fragment, LinkageResult transitionParameter) {
            PointChargeRakutenIdInput activity = (PointChargeRakutenIdInput) fragment;
            OtpParameter otpParam = new OtpParameter();
            otpParam.afterLogin = true;
            otpParam.accessToken = transitionParameter.accessToken;
            otpParam.refreshToken = transitionParameter.refreshToken;
            otpParam.memberId = transitionParameter.memberId;
            otpParam.expiresAt = transitionParameter.expiresAt;
            otpParam.pointBalance = transitionParameter.pointBalance;
            otpParam.pointLimit = transitionParameter.pointLimit;
            otpParam.linkedAt = transitionParameter.linkedAt;
            otpParam.cardNumber = transitionParameter.cardNumber;
            ChargeNavigator.start(activity, TransitionOption.NONE, otpParam);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        TraceHelper.trace(SignatureFactory.createInvocationWithArg(ajc$tjp_0, this, this, savedInstanceState));
        super.onCreate(savedInstanceState);
        View root = getLayoutInflater().inflate(R.layout.charge_point_charge_input_id, null, false);
        // missingId always names the view about to be checked, so on failure it holds the first
        // absent one; for example, if button_login exists but mypage_explain_area does not, the
        // exception names mypage_explain_area.
        int missingId = R.id.button_login;
        Button buttonLogin = (Button) AnalyticsTracker.findChildViewById(root, R.id.button_login);
        if (buttonLogin != null) {
            missingId = R.id.mypage_explain_area;
            // mypage_explain_area and oul_explain_text are only checked for presence; the binding
            // keeps just the layout, the login button and the policy link.
            if ((LinearLayout) AnalyticsTracker.findChildViewById(root, R.id.mypage_explain_area) != null) {
                missingId = R.id.oul_explain_text;
                if ((TextView) AnalyticsTracker.findChildViewById(root, R.id.oul_explain_text) != null) {
                    missingId = R.id.rakuten_edy_policy_link;
                    TextView policyLink = (TextView) AnalyticsTracker.findChildViewById(root, R.id.rakuten_edy_policy_link);
                    if (policyLink != null) {
                        // The root must be a LinearLayout, since both the binding and
                        // setContentView take it as one.
                        LinearLayout layout = (LinearLayout) root;
                        this.binding = new ChargeInputIdBinding(layout, buttonLogin, policyLink, 0);
                        setContentView(layout);
                        IdInputModel.Parameter transitionParameter = null;
                        if (savedInstanceState == null) {
                            transitionParameter = (IdInputModel.Parameter) getIntent().getSerializableExtra("TRANSITION_PARAMETER");
                            this.model = new IdInputModel();
                            this.model.parameter = transitionParameter;
                        } else {
                            // On recreation the launch parameter comes inside the saved model, so
                            // the intent is not read again.
                            this.model = (IdInputModel) savedInstanceState.getSerializable("SAVED_KEY_MODEL");
                        }
                        ViewHelpers.ActivityLinkTarget span = new ViewHelpers.ActivityLinkTarget(this, 0);
                        // The policy text is rendered from HTML, and the ActivityLinkTarget is set
                        // as its movement method so that taps on its links are handled.
                        this.binding.policyLink.setText(HtmlTextHelper.fromHtml(getString(R.string.rakuten_edy_policy)));
                        this.binding.policyLink.setMovementMethod(span);
                        // Registered during onCreate, as ActivityResultLauncher registration must
                        // happen before the activity starts; LoginCallback.onLoginRequired
                        // launches the login intent through it.
                        this.resultLauncher = MemberLoginHelper.registerLoginLauncher(this, new IdInputResultCallback(this));
                        this.binding.buttonLogin.setOnClickListener(new ActionClickListener(this, 2));
                        return;
                    }
                }
            }
        }
        // Reached only when one of the nested checks found its view missing, and it turns the ID
        // into a resource name for the message.
        String resourceName = root.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("SAVED_KEY_MODEL", this.model);
    }

    /**
     * Holds the activity weakly; each callback does nothing when the activity is gone or
     * ActivityStateChecker rejects it.
     */
    public static final class LoginCallback implements LoginManager.Callback {
        public final WeakReference<PointChargeRakutenIdInput> inputRef;

        public LoginCallback(PointChargeRakutenIdInput input) {
            this.inputRef = new WeakReference<>(input);
        }

        @Override
        public final void onLoginRequired() {
            PointChargeRakutenIdInput input = this.inputRef.get();
            if (!ActivityStateChecker.isInvalid(input)) {
                IdInputModel.Parameter params = input.model.parameter;
                // Builds the login intent from the card type and card number in the launch
                // parameter.
                input.resultLauncher.launch(LoginManager.createIntent(input, params.cardType, params.cardNumber));
            }
        }

        @Override
        public final void onLoggedIn(String code) {
            PointChargeRakutenIdInput input = this.inputRef.get();
            if (!ActivityStateChecker.isInvalid(input)) {
                IdInputModel model = input.model;
                IdInputModel.Parameter params = model.parameter;
                // The tokens from the model are saved before the linkage request, and the same
                // errorAction is passed both to the request and to LinkageCallback.
                MemberLoginHelper.saveLoginInfo(input, model.accessToken, model.refreshToken, null);
                LinkageRequester.request(input, params.cardNumber, params.cardType, model.accessToken, model.refreshToken, code, params.errorAction, new LinkageCallback(input, params.errorAction));
            }
        }
    }
}
