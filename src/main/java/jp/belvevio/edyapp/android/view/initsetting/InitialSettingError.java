/*
 * Shows an error screen for initial setup, choosing the title and message text from the error type
 * carried in the launch intent. launch is the entry point: it stores the ErrorWrapper under the
 * same TRANSITION_PARAMETER key that onCreate reads back. The single button is wired to
 * ErrorButtonListener. The back key opens the top page and finishes this activity.
 */
package jp.belvevio.edyapp.android.view.initsetting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import lifecycle.CreateAspect;

import backpress.BackPressAspect;

import base.BaseActivity;

import errorview.ErrorButtonListener;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.top.TopPage;

import app.initerror.ErrorWrapper;

import toppage.TopPageParams;

import reflect.signature.SignatureFactory;
import reflect.signature.Invocation;

public class InitialSettingError extends BaseActivity
{
    public static final Invocation.InvocationTarget onCreateJoinPoint;
    public static final Invocation.InvocationTarget onBackPressedJoinPoint;

    @Override
    public final void onCreate(Bundle bundle) {
        CreateAspect.beforeCreate(SignatureFactory.createPointWithArg(onCreateJoinPoint, this, this, bundle));
        super.onCreate(bundle);
        setContentView(R.layout.initial_setting_error);

        // setting error text
        TextView textTitle = (TextView) findViewById(R.id.title);
        TextView textMessage = (TextView) findViewById(R.id.message);
        // Read from the intent on every create, including after recreation, because nothing is
        // kept in saved state. The extra must be present, or reading errorType fails.
        ErrorWrapper param = (ErrorWrapper) getIntent().getSerializableExtra("TRANSITION_PARAMETER");
        // Each listed type sets the title text, and every type except C also sets the message
        // text. A type without a case keeps whatever the layout shows.
        switch (param.errorType) {
            case ERROR_TYPE_A:
                textTitle.setText(R.string.initial_setting_error_title_a);
                textMessage.setText(R.string.initial_setting_error_message_a);
                break;
            case ERROR_TYPE_B:
                textTitle.setText(R.string.initial_setting_error_title_b);
                textMessage.setText(R.string.initial_setting_error_message_b);
                break;
            case ERROR_TYPE_C:
                textTitle.setText(R.string.initial_setting_error_title_c);
                // Type C has only a title. The message view is removed from the layout rather than
                // left empty.
                textMessage.setVisibility(View.GONE);
                break;
            case ERROR_TYPE_D:
                textTitle.setText(R.string.initial_setting_error_title_d);
                textMessage.setText(R.string.initial_setting_error_message_d);
                break;
            case ERROR_TYPE_E:
                textTitle.setText(R.string.initial_setting_error_title_e);
                textMessage.setText(R.string.initial_setting_error_message_e);
                break;
            case ERROR_TYPE_F:
                textTitle.setText(R.string.initial_setting_error_title_f);
                textMessage.setText(R.string.initial_setting_error_message_f);
                break;
        }

        ((Button) findViewById(R.id.buttonToTopPage)).setOnClickListener(new ErrorButtonListener(this));
    }

    /**
     * super is not called, so back does not simply return to the previous screen. The top page is
     * opened and this activity is finished, so it does not stay in the back stack.
     */
    @Override
    public final void onBackPressed() {
        Invocation point = SignatureFactory.createPoint(onBackPressedJoinPoint, this, this);
        BackPressAspect.getInstance();
        BackPressAspect.beforeBackPressed(point);
        TopPage.launch(this, new TopPageParams.TopPageTransition(), false);
        finish();
    }

    /**
     * Using this helper keeps the extra key in step with onCreate. The calling activity is not
     * finished here.
     */
    public static void launch(Activity activity, ErrorWrapper param) {
        Intent intent = new Intent(activity, InitialSettingError.class);
        intent.putExtra("TRANSITION_PARAMETER", param);
        activity.startActivity(intent);
    }

    static {
        // Runs once when the class loads, preparing the targets passed to the create and
        // back-press hooks.
        SignatureFactory factory = new SignatureFactory(InitialSettingError.class, "InitialSettingError.java");
        onCreateJoinPoint = factory.createSite(factory.createSignature("4", "onCreate", "jp.belvevio.edyapp.android.view.initsetting.InitialSettingError", "android.os.Bundle", "savedInstanceState", "void"));
        onBackPressedJoinPoint = factory.createSite(factory.createSignature("1", "onBackPressed", "jp.belvevio.edyapp.android.view.initsetting.InitialSettingError", "", "", "void"));
    }
}
