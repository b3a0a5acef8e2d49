/*
 * Shows member information for a final check before it is sent as a modification, and turns the
 * result into the completion screen. start packs the member codes, the form, and optional credit
 * and token values into three intent extras. onCreate unpacks them into a
 * RegistrationConfirmModel, or restores it, and fills text views from the form. ModifyCallback
 * handles a modify response, opening UserInformationRegistrationComplete with the first message on
 * success or showing an error dialog on failure.
 */
package jp.belvevio.edyapp.android.view.servreg;

import reflect.signature.SignatureFactory;
import reflect.signature.Invocation;
import app.charge.ErrorHandler;
import app.analytics.params.Analytics;
import aspect.ActivityAspect;
import app.dialog.ProgressDialogFragment;

import model.RegistrationCompleteModel;
import model.RegistrationConfirmModel;

import registration2.RegistrationForm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import base.BaseActivity;

import edy.net.request.ApiAsyncTask;

import java.lang.ref.WeakReference;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.MemberServiceModifyRequestBeanNew;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.MemberServiceModifyResultBean;

public class UserInformationRegistrationConfirm extends BaseActivity {
    public static final Invocation.InvocationTarget ON_CREATE_JOIN_POINT;
    /**
     * Saved under SAVE_INSTANCE_USER_REGIST_CONFIRM and restored in onCreate; its data.form feeds
     * every text view.
     */
    public RegistrationConfirmModel model;

    /**
     * onStart shows no progress dialog, but onSuccess still dismisses one if it is showing.
     */
    public static final class ModifyCallback implements ApiAsyncTask.ApiAsyncTaskCallbacks<MemberServiceModifyRequestBeanNew, MemberServiceModifyResultBean> {
        /**
         * Weak so that a pending request does not keep the screen alive; onSuccess skips its work
         * when the screen is gone or finishing.
         */
        public final WeakReference<UserInformationRegistrationConfirm> confirmRef;

        public ModifyCallback(UserInformationRegistrationConfirm confirm) {
            this.confirmRef = new WeakReference<>(confirm);
        }

        @Override
        public final void onStart(Context context, MemberServiceModifyRequestBeanNew request, ApiAsyncTask task) {
        }

        @Override
        public final void onSuccess(MemberServiceModifyResultBean responseGlobal, Context context, MemberServiceModifyRequestBeanNew request) {
            MemberServiceModifyResultBean cardRestoreResultBean = responseGlobal;
            MemberServiceModifyRequestBeanNew memberServiceModifyRequestBean = request;
            UserInformationRegistrationConfirm confirm = this.confirmRef.get();
            if (confirm != null && !confirm.isFinishing()) {
                String message1 = cardRestoreResultBean.getMessage1();
                String message2 = cardRestoreResultBean.getMessage2();
                String message3 = cardRestoreResultBean.getMessage3();
                // Closed before the completion screen opens, so no progress dialog stays over this
                // screen.
                ProgressDialogFragment.dismissIfShowing(confirm);
                RegistrationCompleteModel.RegistrationCompleteData data = new RegistrationCompleteModel.RegistrationCompleteData();
                // Only message1 is carried on; the completion screen shows it only when it is not
                // empty.
                data.message = message1;
                Invocation.InvocationTarget joinPoint = UserInformationRegistrationComplete.ON_CREATE_JOIN_POINT;
                Intent intent = new Intent(confirm, UserInformationRegistrationComplete.class);
                intent.putExtra("TRANSITION_PARAMETER", data);
                // requestCode is not assigned above, so the request code is whatever
                // RegistrationCompleteData starts with.
                confirm.startActivityForResult(intent, data.requestCode);
            }
        }

        @Override
        public final void onFailure(MemberServiceModifyResultBean responseGlobal, Context context, MemberServiceModifyRequestBeanNew request) {
            MemberServiceModifyResultBean memberServiceModifyResultBean = responseGlobal;
            MemberServiceModifyRequestBeanNew memberServiceModifyRequestBeanNew = request;
            UserInformationRegistrationConfirm confirm = this.confirmRef.get();
            // No dismiss listener is passed, so the screen stays open after the error dialog
            // closes.
            ErrorHandler.showErrorWithDialog(confirm, memberServiceModifyResultBean, null, null);
        }
    }

    static {
        SignatureFactory factory = new SignatureFactory(UserInformationRegistrationConfirm.class, "UserInformationRegistrationConfirm.java");
        ON_CREATE_JOIN_POINT = factory.createMethodExecution(factory.parseMethod("4", "onCreate", "jp.belvevio.edyapp.android.view.servreg.UserInformationRegistrationConfirm", "android.os.Bundle", "savedInstanceState", "void"));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        ActivityAspect.recordJoinPoint(SignatureFactory.createInvocationWithArg(ON_CREATE_JOIN_POINT, this, this, savedInstanceState));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_information_registration_confirm);
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            RegistrationConfirmModel.RegistrationConfirmData data = (RegistrationConfirmModel.RegistrationConfirmData) intent.getSerializableExtra("TRANSITION_PARAMETER");
            // start() always supplies both optional extras, though their values may be null.
            RegistrationConfirmModel.CreditParams credit = (RegistrationConfirmModel.CreditParams) intent.getSerializableExtra("TRANSITION_OPTIONAL_PARAMETER_CREDIT");
            RegistrationConfirmModel.ModifyParams modify = (RegistrationConfirmModel.ModifyParams) intent.getSerializableExtra("TRANSITION_OPTIONAL_PARAMETER_MODIFY");
            this.model = new RegistrationConfirmModel();
            this.model.data = data;
            this.model.credit = credit;
            this.model.modify = modify;
        } else {
            // On recreation, all three parts come back together inside the saved model.
            this.model = (RegistrationConfirmModel) savedInstanceState.getSerializable("SAVE_INSTANCE_USER_REGIST_CONFIRM");
        }
        // Sent after the restore branch, so it fires on recreation too.
        Analytics.sendEvent(null, "[Android_app]userinfo:confirm:change", null);
        RegistrationForm form = this.model.data.form;
        ((TextView) findViewById(R.id.user_information_confirm_name_contents)).setText(getString(R.string.registration_member_information_name_full_width_space, new Object[]{form.getLastName(), form.getFirstName()}));
        TextView sexContents = (TextView) findViewById(R.id.user_information_confirm_sex_contents);
        String sex = "";
        // Any sex other than MAN or WOMAN leaves the field as the empty string.
        switch (form.getSex()) {
            case MAN:
                sex = getString(R.string.registration_member_information_sex_male);
                break;
            case WOMAN:
                sex = getString(R.string.registration_member_information_sex_female);
                break;
        }
        sexContents.setText(sex);
        ((TextView) findViewById(R.id.user_information_confirm_birth_contents)).setText(getString(R.string.registration_member_information_birth, new Object[]{form.getBirthYear(), form.getBirthMonth(), form.getBirthDay()}));
        ((TextView) findViewById(R.id.user_information_confirm_zip_code_contents)).setText(form.getZipNumber());
        ((TextView) findViewById(R.id.user_information_confirm_tel_contents)).setText(form.getTelephoneNumber());
        ((TextView) findViewById(R.id.user_information_confirm_email_contents)).setText(form.getEmail());
        ((TextView) findViewById(R.id.user_information_confirm_credit_contents)).setText(getString(R.string.malformedhtml));
        ((Button) findViewById(R.id.user_information_confirm_button)).setOnClickListener(new RegistrationConfirmClickListener(this));
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("SAVE_INSTANCE_USER_REGIST_CONFIRM", this.model);
    }

    /**
     * Opens the confirmation from the credit-card input screen (a registration with auto-charge
     * confirms the member information next): the Edy card (primaryCode = Edy number, secondaryCode =
     * IDm) and the member information go under TRANSITION_PARAMETER as onCreate reads them.
     */
    public static void start(android.app.Activity from,
            jp.belvevio.edyapp.android.model.servreg.userinfo.UserInformationConfirmParams params) {
        // Passes a null extra, which leaves the credit and modify values unset.
        start(from, params, null);
    }

    /** As above, with the card checked on the input screen and the token of that check. */
    public static void start(android.app.Activity from,
            jp.belvevio.edyapp.android.model.servreg.userinfo.UserInformationConfirmParams params,
            jp.belvevio.edyapp.android.model.servreg.userinfo.UserInformationConfirmExtra extra) {
        // These four fields are what onCreate reads back from TRANSITION_PARAMETER.
        RegistrationConfirmModel.RegistrationConfirmData data = new RegistrationConfirmModel.RegistrationConfirmData();
        data.primaryCode = params.memberId;
        data.secondaryCode = params.getUserId();
        // readOnly takes the value of editMode.
        data.readOnly = params.editMode;
        data.form = params.userInformation;
        // Both objects are created and put into the intent even when extra is null, so onCreate
        // receives non-null objects whose value stays unset.
        RegistrationConfirmModel.ModifyParams modify = new RegistrationConfirmModel.ModifyParams();
        RegistrationConfirmModel.CreditParams credit = new RegistrationConfirmModel.CreditParams();
        if (extra != null) {
            modify.value = extra.creditAuthToken;
            // A null creditCardInfo gives a null credit value instead of an exception.
            credit.value = extra.creditCardInfo == null ? null : extra.creditCardInfo.cardNo;
        }
        Intent intent = new Intent(from, UserInformationRegistrationConfirm.class);
        intent.putExtra("TRANSITION_PARAMETER", data);
        intent.putExtra("TRANSITION_OPTIONAL_PARAMETER_CREDIT", credit);
        intent.putExtra("TRANSITION_OPTIONAL_PARAMETER_MODIFY", modify);
        // Uses startActivity, so unlike the other screens here no request code is passed and no
        // result is expected.
        from.startActivity(intent);
    }
}
