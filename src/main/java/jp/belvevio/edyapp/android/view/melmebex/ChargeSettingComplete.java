/*
 * Completion screen for charge setup. The init_lock_enabled intent extra chooses the tracked
 * screen name, the completion message and whether the lock-info panel is shown, and the close
 * button is handled by ChargeSettingCompleteListener. Back is turned into a move to the top page.
 */
package jp.belvevio.edyapp.android.view.melmebex;

import app.analytics.params.Analytics;
import app.crashlytics.aspect.CrashlyticsAspect;
import base.BaseActivity;
import app.melmebex.ChargeSettingCompleteListener;
import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;
import aspect.ActivityAspect;
import toppage.TopPageParams;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.top.TopPage;

public class ChargeSettingComplete extends BaseActivity {

    public static final Invocation.InvocationTarget onCreateSignature;
    public static final Invocation.InvocationTarget onBackPressedSignature;

    /**
     * Read once from the intent in onCreate; it is false when the extra is absent.
     */
    public boolean initLockEnabled;

    static {
        final SignatureFactory factory = new SignatureFactory(ChargeSettingComplete.class, "ChargeSettingComplete.java");
        onCreateSignature = factory.createMethodExecution(factory.parseMethod("4", "onCreate", "jp.belvevio.edyapp.android.view.melmebex.ChargeSettingComplete", "android.os.Bundle", "savedInstanceState", "void"));
        onBackPressedSignature = factory.createMethodExecution(factory.parseMethod("1", "onBackPressed", "jp.belvevio.edyapp.android.view.melmebex.ChargeSettingComplete", "", "", "void"));
    }

    /**
     * Logs the back press, then starts the top page. super.onBackPressed is not called and this
     * method does not finish the activity itself.
     */
    @Override
    public final void onBackPressed() {
        final Invocation joinPoint = SignatureFactory.createInvocation(onBackPressedSignature, this, this);
        CrashlyticsAspect.aspectOf();
        CrashlyticsAspect.logOnBackPressed(joinPoint);

        TopPage.startTopPage(this, new TopPageParams.TopPageTransition(), false);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Records the onCreate join point before super.onCreate runs.
        ActivityAspect.recordJoinPoint(SignatureFactory.createInvocationWithArg(onCreateSignature, this, this, savedInstanceState));

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_complete);

        final Intent intent = getIntent();
        initLockEnabled = intent.getBooleanExtra("init_lock_enabled", false);
        final TextView comment = findViewById(R.id.comment);
        final LinearLayout lockInfo = findViewById(R.id.lock_info);
        // Both branches set all three outputs (screen name, message and lock panel visibility), so
        // the two layouts never mix.
        if (initLockEnabled) {
            Analytics.trackScreen(null, "[Android_app]initialset:comp:uuc:initiallock", null);
            comment.setText(R.string.charge_setting_complete);
            lockInfo.setVisibility(View.VISIBLE);
        } else {
            Analytics.trackScreen(null, "[Android_app]initialset:comp:uuc:nolock", null);
            comment.setText(R.string.charge_setting_complete_no_lock);
            lockInfo.setVisibility(View.GONE);
        }

        final Button button = findViewById(R.id.btn_close);
        // The close listener receives this activity.
        button.setOnClickListener(new ChargeSettingCompleteListener(this));
    }
}
