/*
 * Shows the result screen after member information has been changed. onCreate reads or restores a
 * RegistrationCompleteModel, builds a support line whose middle part is a clickable LinkSpan, and
 * shows the optional server message only when one is present. Pressing back leads to the top page
 * and closes this screen.
 */
package jp.belvevio.edyapp.android.view.servreg;

import reflect.signature.SignatureFactory;
import reflect.signature.Invocation;
import app.charge.AppUtils;

import model.RegistrationCompleteModel;

import app.analytics.params.Analytics;
import aspect.ActivityAspect;
import app.crashlytics.aspect.CrashlyticsAspect;
import listener.CloseClickListener;
import listener.LinkSpan;
import toppage.TopPageParams;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.TextAppearanceSpan;
import android.widget.LinearLayout;
import android.widget.TextView;

import base.BaseActivity;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.top.TopPage;

public class UserInformationRegistrationComplete extends BaseActivity {
    /**
     * Descriptor of onBackPressed, handed to the back-press logging on each press.
     */
    public static final Invocation.InvocationTarget ON_BACK_PRESSED_JOIN_POINT;
    public static final Invocation.InvocationTarget ON_CREATE_JOIN_POINT;
    /**
     * Saved under SAVE_INSTANCE_USER_REGIST_COMPLETE, a different key from the other screens, so
     * onCreate and onSaveInstanceState must keep using the same string.
     */
    public RegistrationCompleteModel model;

    static {
        SignatureFactory factory = new SignatureFactory(UserInformationRegistrationComplete.class, "UserInformationRegistrationComplete.java");
        ON_CREATE_JOIN_POINT = factory.createMethodExecution(factory.parseMethod("4", "onCreate", "jp.belvevio.edyapp.android.view.servreg.UserInformationRegistrationComplete", "android.os.Bundle", "savedInstanceState", "void"));
        ON_BACK_PRESSED_JOIN_POINT = factory.createMethodExecution(factory.parseMethod("1", "onBackPressed", "jp.belvevio.edyapp.android.view.servreg.UserInformationRegistrationComplete", "", "", "void"));
    }

    @Override
    public final void onBackPressed() {
        Invocation i = SignatureFactory.createInvocation(ON_BACK_PRESSED_JOIN_POINT, this, this);
        CrashlyticsAspect.getInstance().logOnBackPressed(i);
        // Back opens the top page with default transition parameters and finishes this screen,
        // replacing the default back behaviour.
        TopPageParams.TopPageTransition top = new TopPageParams.TopPageTransition();
        TopPage.startTopPage(this, top, false);
        finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        ActivityAspect.recordJoinPoint(SignatureFactory.createInvocationWithArg(ON_CREATE_JOIN_POINT, this, this, savedInstanceState));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_information_registration_complete);
        if (savedInstanceState == null) {
            RegistrationCompleteModel.RegistrationCompleteData data = (RegistrationCompleteModel.RegistrationCompleteData) getIntent().getSerializableExtra("TRANSITION_PARAMETER");
            this.model = new RegistrationCompleteModel();
            this.model.data = data;
        } else {
            this.model = (RegistrationCompleteModel) savedInstanceState.getSerializable("SAVE_INSTANCE_USER_REGIST_COMPLETE");
        }
        // Sent after the restore branch, so recreation sends it again.
        Analytics.sendEvent(null, "[Android_app]userinfo:comp:change", null);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        String prefix = getString(R.string.registration_complete_message_edy_member_support_prefix);
        builder.append((CharSequence) prefix);
        String inquiryString = getString(R.string.registration_complete_message_edy_member_support_inquiry_string);
        builder.append((CharSequence) inquiryString);
        String suffix = getString(R.string.registration_complete_message_edy_member_support_suffix);
        builder.append((CharSequence) suffix);
        LinkSpan span = new LinkSpan(this);
        // Example: a 10-character prefix and a 6-character inquiry string give a span from 10 to
        // 16, covering only the inquiry text.
        int start = prefix.length();
        int end = inquiryString.length() + start;
        // 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted at either edge does not join
        // the link.
        builder.setSpan(span, start, end, 33);
        builder.setSpan(new TextAppearanceSpan(this, R.style.hintLinkTextAppearance), start, end, 33);
        TextView support = (TextView) findViewById(R.id.registration_complete_edy_member_support_text);
        support.setText(builder);
        // Without LinkMovementMethod, taps on the span would not reach LinkSpan.
        support.setMovementMethod(LinkMovementMethod.getInstance());
        findViewById(R.id.registration_complete_close_btn).setOnClickListener(new CloseClickListener(this));
        // Set from message1 of the modify response by
        // UserInformationRegistrationConfirm.ModifyCallback.
        String message = this.model.data.message;
        LinearLayout messageLayout = (LinearLayout) findViewById(R.id.registration_complete_text_layout);
        if (!AppUtils.isEmpty(message)) {
            TextView messageView = (TextView) findViewById(R.id.registration_complete_text);
            messageView.setText(message);
            // 0 is View.VISIBLE; the early return skips the hiding below.
            messageLayout.setVisibility(0);
            return;
        }
        // 8 is View.GONE, so the empty message takes no space in the layout.
        messageLayout.setVisibility(8);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("SAVE_INSTANCE_USER_REGIST_COMPLETE", this.model);
    }
}
