/*
 * Shows the POSAC setting apply screen. onCreate sends a screen view only on first creation,
 * inflates the layout, and wires two captions and one button to listener objects that each receive
 * this activity. The static onCreateJoinPoint is built once at class load and passed to
 * LifecycleAspect before any other onCreate work.
 */
package jp.belvevio.edyapp.android.view.posac;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import app.analytics.params.Analytics;
import jp.belvevio.edyapp.R;
import app.edy.posac.PosacApplyClickListener;
import app.edy.posac.PosacApplyRetryListener;
import app.edy.posac.PosacApplyWebClickListener;
import app.edy.posac.ProgressActivity;
import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;
import tracking.LifecycleAspect;

public class PosacSettingApply extends ProgressActivity {
    
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        LifecycleAspect.beforeOnCreate(SignatureFactory.createInvocationWithArg(onCreateJoinPoint, this, this, savedInstanceState));
        super.onCreate(savedInstanceState);
        // savedInstanceState is null only on a fresh launch, so a rotation or a process restore
        // does not send a second screen view for the same visit.
        if (null == savedInstanceState) {
            Analytics.sendScreenView(null, "[Android_app]posac:set", null);
        }
        setContentView(R.layout.posac_setting_apply);
        
        TextView tvCharge = findViewById(R.id.posac_apply_caption_charge);
        TextView tvWebView = findViewById(R.id.posac_apply_caption_webview);
        Button btNopch = findViewById(R.id.posac_apply_btn_nopch);
        
        tvCharge.setOnClickListener(new PosacApplyClickListener(this));
        tvWebView.setOnClickListener(new PosacApplyWebClickListener(this));
        btNopch.setOnClickListener(new PosacApplyRetryListener(this));
    }

    public static final Invocation.InvocationTarget onCreateJoinPoint;

    // join point describing onCreate, handed to the lifecycle aspect
    static {
        SignatureFactory factory = new SignatureFactory(PosacSettingApply.class, "PosacSettingApply.java");
        onCreateJoinPoint = factory.createMethodExecution(factory.parseMethod("4", "onCreate", "jp.belvevio.edyapp.android.view.posac.PosacSettingApply", "android.os.Bundle", "savedInstanceState", "void"));
    }
}
