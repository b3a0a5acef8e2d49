/*
 * Runs a password entry step before a member's registered information is shown. The embedded
 * ServiceRegistrationPasswordInputFragment reports input validity through PasswordInputListener,
 * which enables or disables the next button. AuthCallback receives member-loader results: a
 * successful member-info load is packed into UserInformationData and opens SelectUserInformation,
 * and every failure goes through handleError, which chooses a dialog or a screen change using
 * ErrorHandler. The model survives recreation under SAVED_KEY_MODEL.
 */
package jp.belvevio.edyapp.android.view.servreg;

import reflect.signature.SignatureFactory;
import reflect.signature.Invocation;
import app.analytics.params.Analytics;
import aspect.ActivityAspect;
import app.charge.AppUtils;
import app.charge.ErrorHandler;
import app.charge.ViewHelpers;
import app.dialog.StandardAlertDialogFragment;
import app.dialog.ProgressDialogFragment;

import model.PasswordInputModel;
import model.UserInformationModel;

import registration2.RegistrationForm;
import registration2.TextHolder;

import params.DialogParams;

import listener.HelpClickListener;

import edy.member.loader.MemberLoaderFragment;

import base.BaseActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.text.NumberFormat;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.fragment.ServiceRegistrationPasswordInputFragment;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.MemberServiceAuthResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.MemberServiceGetMemberInfoResultBean;

/**
 * If this screen opens UserInformationDeleteConfirm.start, its simple class name is the value that
 * screen checks to skip the membership query, so renaming the class changes that match.
 */
public class UserInformationPasswordInput extends BaseActivity {
    public static final Invocation.InvocationTarget ON_CREATE_JOIN_POINT;
    /**
     * Written to the bundle under SAVED_KEY_MODEL and read back in onCreate when the activity is
     * recreated.
     */
    public PasswordInputModel model;
    /**
     * Kept as a field so that PasswordInputListener can reach it through the activity it is
     * handed.
     */
    public Button passwordButton;

    /**
     * Holds no state; the success path casts the given activity to UserInformationPasswordInput,
     * so it must only be used with that host.
     */
    public static final class AuthCallback implements MemberLoaderFragment.LoadListener {
        @Override
        public final void onAuthFailed(FragmentActivity activity, MemberServiceAuthResultBean response) {
            handleError(activity, response);
        }

        @Override
        public final void onMemberInfoLoaded(FragmentActivity activity, MemberServiceGetMemberInfoResultBean response, String oguid) {
            // A load that reports no success is routed to the same handleError path as an
            // authentication failure.
            if (response.isSuccess()) {
                PasswordInputModel.PasswordInputData data = ((UserInformationPasswordInput) activity).model.data;
                RegistrationForm form = response.getMemberInfo();
                TextHolder credit = new TextHolder();
                // Only the card number goes into creditInfo for the next screen.
                credit.text = response.getCreditInfo().getCreditNo();
                response.getCreditInfo().getCreditPeriodMonth();
                response.getCreditInfo().getCreditPeriodYear();
                // Closes the progress dialog before navigating, as handleError does on the error
                // side.
                ProgressDialogFragment.dismissIfShowing(activity);
                UserInformationModel.UserInformationData userInformationData = new UserInformationModel.UserInformationData();
                userInformationData.accountId = data.accountId;
                userInformationData.timestamp = data.timestamp;
                userInformationData.flag = data.flag;
                userInformationData.memberNo = data.memberNo;
                // loginId is filled from the same accountId value as accountId itself.
                userInformationData.loginId = data.accountId;
                userInformationData.memberInfo = form;
                userInformationData.creditInfo = credit;
                // The oguid handed in by the loader becomes the next screen's authKey.
                userInformationData.authKey = oguid;
                Invocation.InvocationTarget joinPoint = SelectUserInformation.onCreateStaticPart;
                Intent intent = new Intent(activity, SelectUserInformation.class);
                intent.putExtra("TRANSITION_PARAMETER", userInformationData);
                // requestCode is not assigned above, so the request code is whatever
                // UserInformationData starts with.
                activity.startActivityForResult(intent, userInformationData.requestCode);
                return;
            }
            handleError(activity, response);
        }

        /**
         * Shared by both failure paths; it dismisses progress first so no progress dialog is left
         * behind the error handling.
         */
        public static void handleError(FragmentActivity activity, ApiResponse response) {
            ProgressDialogFragment.dismissIfShowing(activity);
            // For example, ERROR_DIALOG fills DialogParams from the response and shows it here,
            // while the other three named actions hand off to ErrorHandler screen changes.
            ErrorHandler.ErrorAction action = ErrorHandler.resolveErrorAction(response);
            switch (action) {
                case ERROR_DIALOG: {
                    DialogParams params = new DialogParams();
                    ErrorHandler.setErrorDialog(params, response, activity);
                    StandardAlertDialogFragment.showDialog(activity, params);
                    return;
                }
                case MOVE_TO_COMMON_ERROR_SCREEN:
                    ErrorHandler.moveToCommonErrorScreen(activity, response);
                    return;
                case MOVE_TO_ISSUE_DELETE_SCREEN:
                    ErrorHandler.moveToIssueDeleteScreen(activity, response);
                    return;
                case MOVE_TO_MAINTENANCE_SCREEN:
                    // The maintenance screen receives the resolved action, not the response.
                    ErrorHandler.moveToMaintenanceScreen(activity, action);
                    return;
                // Any other action leaves only the dismissed progress dialog as the visible
                // effect.
                default:
                    return;
            }
        }
    }

    /**
     * Keeps no activity reference and acts on the activity handed to onResult, so the fresh
     * instance set in each onCreate keeps working after recreation.
     */
    public static final class PasswordInputListener implements ServiceRegistrationPasswordInputFragment.EventListener {
        @Override
        public final void onResult(FragmentActivity activity, boolean valid) {
            ((UserInformationPasswordInput) activity).passwordButton.setEnabled(valid);
        }
    }

    static {
        SignatureFactory factory = new SignatureFactory(UserInformationPasswordInput.class, "UserInformationPasswordInput.java");
        ON_CREATE_JOIN_POINT = factory.createMethodExecution(factory.parseMethod("4", "onCreate", "jp.belvevio.edyapp.android.view.servreg.UserInformationPasswordInput", "android.os.Bundle", "savedInstanceState", "void"));
    }

    /** Opens the screen for the card in data (the credit-card registration lead, LeadRegistCreditCardInfo). */
    public static void start(Activity activity, PasswordInputModel.PasswordInputData data) {
        // data goes under TRANSITION_PARAMETER, which onCreate reads on a fresh start;
        // data.requestCode is the request code.
        Intent intent = new Intent(activity, UserInformationPasswordInput.class);
        intent.putExtra("TRANSITION_PARAMETER", data);
        activity.startActivityForResult(intent, data.requestCode);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        ActivityAspect.recordJoinPoint(SignatureFactory.createInvocationWithArg(ON_CREATE_JOIN_POINT, this, this, savedInstanceState));
        super.onCreate(savedInstanceState);
        Analytics.sendEvent(null, "[Android_app]userinfo:input:pw", null);
        setContentView(R.layout.user_information_password_input);
        // A fresh start takes the caller's data from the intent; a recreation restores the model
        // saved in onSaveInstanceState.
        if (savedInstanceState == null) {
            this.model = new PasswordInputModel();
            PasswordInputModel.PasswordInputData data = (PasswordInputModel.PasswordInputData) getIntent().getSerializableExtra("TRANSITION_PARAMETER");
            this.model.data = data;
        } else {
            this.model = (PasswordInputModel) savedInstanceState.getSerializable("SAVED_KEY_MODEL");
        }
        this.passwordButton = (Button) findViewById(R.id.user_information_password_input_next_btn);
        TextView passwordForgetButton = (TextView) findViewById(R.id.user_information_password_input_forget_password_text);
        this.passwordButton.setOnClickListener(new PasswordInputClickListener(this));
        passwordForgetButton.setOnClickListener(new HelpClickListener(this));
        // The fragment must exist in the layout under this id, because the cast result is
        // dereferenced on the next line without a check.
        ServiceRegistrationPasswordInputFragment fragment = (ServiceRegistrationPasswordInputFragment) getSupportFragmentManager().findFragmentById(R.id.service_registration_password_inputfragment);
        // Assigned on every creation, because the listener is not part of the saved model.
        fragment.eventListener = new PasswordInputListener();
        TextView userInfoEdyfriend = (TextView) findViewById(R.id.user_information_for_edyfriend_text);
        userInfoEdyfriend.setMovementMethod(new ViewHelpers.ActivityLinkTarget(this, null));
        String text = getString(R.string.information_message_edyfriend_user);
        NumberFormat numberFormat = AppUtils.numberFormat;
        // Flag 0 is Html.FROM_HTML_MODE_LEGACY.
        userInfoEdyfriend.setText(Html.fromHtml(text, 0));
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("SAVED_KEY_MODEL", this.model);
    }
}
