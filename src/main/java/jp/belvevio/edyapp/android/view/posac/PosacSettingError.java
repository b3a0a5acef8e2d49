/*
 * Shows why a POSAC register or unregister attempt failed, using an error message and an apply
 * flag. Both values come from the launching intent on a fresh start and from the saved state after
 * recreation, and onSaveInstanceState stores them under two keys so the restored screen matches.
 * The flag chooses the analytics screen name and whether the tappable apply caption is shown.
 * Reader mode is enabled in onResume and scheduled off in onPause, and back navigation logs
 * through CrashlyticsAspect, opens the top page and finishes.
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
import app.edy.posac.PosacErrorTopListener;
import app.edy.posac.PosacErrorWebListener;

import jp.belvevio.edyapp.android.view.top.TopPage;

import toppage.TopPageParams;

import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;
import tracking.LifecycleAspect;

/**
 * Androidタッチおサイフ(ポサック設定エラー画面)
 */
public class PosacSettingError extends BaseActivity {
    private static final String SAVED_KEY_ERROR_MESSAGE = "SAVED_KEY_ERROR_MESSAGE";
    private static final String SAVED_KEY_IS_APPLY = "SAVED_KEY_IS_APPLY";
    /**
     * Text shown in the reason caption; it is null when the intent has no PARAMETER_ERROR_MESSAGE
     * extra, which leaves the caption empty.
     */
    public String errorMessage;
    public boolean apply;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        LifecycleAspect.beforeOnCreate(SignatureFactory.createInvocationWithArg(onCreateJoinPoint, this, this, savedInstanceState));
        super.onCreate(savedInstanceState);
        if (null == savedInstanceState) {
            Intent lobj_Intent = getIntent();
            this.errorMessage = lobj_Intent.getStringExtra("PARAMETER_ERROR_MESSAGE");
            // A missing extra counts as true, so a bare launch is treated as a registration error
            // with the apply caption visible.
            this.apply = lobj_Intent.getBooleanExtra("PARAMETER_IS_APPLY", true);
            Analytics.sendScreenView(null, this.apply ? "[Android_app]posac:set:no_enavi_set" : "[Android_app]posac:cancel:not_enavi_set", null);
        }
        else {
            this.errorMessage = savedInstanceState.getString(SAVED_KEY_ERROR_MESSAGE);
            // Unlike the intent path, a missing key here reads as false, since getBoolean without
            // a default returns false.
            this.apply = savedInstanceState.getBoolean(SAVED_KEY_IS_APPLY);
        }
        
        // Reader mode is turned on in onResume and scheduled off in onPause. Keep the two calls paired.
        setContentView(R.layout.posac_setting_error);
        
        TextView tvReason = findViewById(R.id.posac_error_caption_reason);
        TextView llCaption = findViewById(R.id.posac_error_caption_apply);
        
        tvReason.setText(this.errorMessage);
        // GONE for an unregister error, so the caption takes no space and its web listener cannot
        // fire.
        llCaption.setVisibility(this.apply ? View.VISIBLE : View.GONE);
        
        // setOnClickListener
        llCaption = findViewById(R.id.posac_error_caption_apply);
        Button btnToTop = findViewById(R.id.posac_error_btn_top);

        llCaption.setOnClickListener(new PosacErrorWebListener(this));
        btnToTop.setOnClickListener(new PosacErrorTopListener(this));
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(SAVED_KEY_ERROR_MESSAGE, this.errorMessage);
        outState.putBoolean(SAVED_KEY_IS_APPLY, this.apply);
    }

    @Override
    public final void onResume() {
        super.onResume();
        NfcHelper.enableReaderMode(this);
    }

    @Override
    public final void onPause() {
        super.onPause();
        NfcHelper.scheduleDisableReaderMode(this);
    }
    
    public static final Invocation.InvocationTarget onCreateJoinPoint;

    // join points describing onCreate and onBackPressed, handed to the aspects
    static {
        SignatureFactory factory = new SignatureFactory(PosacSettingError.class, "PosacSettingError.java");
        onCreateJoinPoint = factory.createMethodExecution(factory.parseMethod("4", "onCreate", "jp.belvevio.edyapp.android.view.posac.PosacSettingError", "android.os.Bundle", "savedInstanceState", "void"));
        onBackPressedJoinPoint = factory.createMethodExecution(factory.parseMethod("1", "onBackPressed", "jp.belvevio.edyapp.android.view.posac.PosacSettingError", "", "", "void"));
    }

    @Override
    public final void onBackPressed() {
        Invocation joinPoint = SignatureFactory.createInvocation(onBackPressedJoinPoint, this, this);
        CrashlyticsAspect.getInstance().logOnBackPressed(joinPoint);
        TopPage.startTopPage(this, new TopPageParams.TopPageTransition(), false);
        // Finishing after starting the top page keeps this error screen out of the back stack.
        finish();
    }

    public static final Invocation.InvocationTarget onBackPressedJoinPoint;
}
