/*
 * Shows the result screen after a POSAC setting is registered or unregistered, chosen by the apply
 * flag. The flag comes from the launching intent on a fresh start and from the saved state after
 * recreation, and onSaveInstanceState writes it back under SAVED_KEY so both paths agree. The flag
 * picks the purpose text and whether the web caption is shown. NFC reader mode is enabled in
 * onResume and scheduled off in onPause, and back navigation logs through CrashlyticsAspect, opens
 * the top page and finishes.
 */
package jp.belvevio.edyapp.android.view.posac;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.analytics.params.Analytics;
import base.BaseActivity;
import app.crashlytics.aspect.CrashlyticsAspect;
import jp.belvevio.edyapp.R;
import app.nfc3.NfcHelper;
import app.edy.posac.PosacCompleteTopListener;
import app.edy.posac.PosacCompleteWebListener;

import jp.belvevio.edyapp.android.view.top.TopPage;

import toppage.TopPageParams;

import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;
import tracking.LifecycleAspect;

public class PosacSettingComplete extends BaseActivity {
    private static final String SAVED_KEY = "SAVED_KEY";
    /**
     * True for the registration result and false for the cancellation result; it defaults to true
     * when the intent extra or the saved key is absent.
     */
    public boolean apply;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        LifecycleAspect.beforeOnCreate(SignatureFactory.createInvocationWithArg(onCreateJoinPoint, this, this, savedInstanceState));
        super.onCreate(savedInstanceState);
        if (null == savedInstanceState) {
            Intent lobj_Intent = getIntent();
            // A missing PARAMETER_IS_APPLY extra counts as true, so a bare launch shows the
            // registration text and the web caption.
            this.apply = lobj_Intent.getBooleanExtra("PARAMETER_IS_APPLY", true);
            Analytics.sendScreenView(null, this.apply ? "[Android_app]posac:set:comp" : "[Android_app]posac:cancel:comp", null);
        }
        else {
            this.apply = savedInstanceState.getBoolean(SAVED_KEY, true);
        }
        // Reader mode is turned on in onResume and scheduled off in onPause. Keep the two calls paired.
        setContentView(R.layout.posac_setting_complete);

        TextView tvPurpose = findViewById(R.id.posac_complete_caption_purpose);
        TextView tvWebView = findViewById(R.id.posac_complete_caption_webview);
        tvPurpose.setText(this.apply ? R.string.posac_complete_caption_purpose_register   // 登録完了
                                     : R.string.posac_complete_caption_purpose_unregister);    // 解除完了
        // GONE rather than INVISIBLE, so the cancellation result leaves no blank space where the
        // caption would be.
        tvWebView.setVisibility(this.apply ? View.VISIBLE : View.GONE);

        Button btTop = findViewById(R.id.posac_complete_btn_top);
        tvWebView = findViewById(R.id.posac_complete_caption_webview);

        btTop.setOnClickListener(new PosacCompleteTopListener(this));
        // The listener is attached even when the caption is GONE; a hidden view cannot be tapped,
        // so it only fires on the registration result.
        tvWebView.setOnClickListener(new PosacCompleteWebListener(this));
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(SAVED_KEY, this.apply);
    }

    @Override
    public final void onResume() {
        super.onResume();
        NfcHelper.enableReaderMode(this);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Matches the enableReaderMode call in onResume.
        NfcHelper.scheduleDisableReaderMode(this);
    }
    
    public static final Invocation.InvocationTarget onCreateJoinPoint;

    // join points describing onCreate and onBackPressed, handed to the aspects
    static {
        SignatureFactory factory = new SignatureFactory(PosacSettingComplete.class, "PosacSettingComplete.java");
        onCreateJoinPoint = factory.createMethodExecution(factory.parseMethod("4", "onCreate", "jp.belvevio.edyapp.android.view.posac.PosacSettingComplete", "android.os.Bundle", "savedInstanceState", "void"));
        onBackPressedJoinPoint = factory.createMethodExecution(factory.parseMethod("1", "onBackPressed", "jp.belvevio.edyapp.android.view.posac.PosacSettingComplete", "", "", "void"));
    }

    public static final Invocation.InvocationTarget onBackPressedJoinPoint;

    @Override
    public final void onBackPressed() {
        Invocation joinPoint = SignatureFactory.createInvocation(onBackPressedJoinPoint, this, this);
        CrashlyticsAspect.getInstance().logOnBackPressed(joinPoint);
        // Goes to the top page instead of the previous screen, and super.onBackPressed is not
        // called, so the back key never returns to the setting flow from here.
        TopPage.startTopPage(this, new TopPageParams.TopPageTransition(), false);
        finish();
    }
}
