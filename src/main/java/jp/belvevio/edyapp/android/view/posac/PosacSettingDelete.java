/*
 * Shows the POSAC setting delete screen with a single button whose clicks go to a
 * PosacDeleteListener holding this activity. A screen view is sent only when savedInstanceState is
 * null, which means a fresh launch and not a recreation. The onCreateJoinPoint built in the static
 * block is passed to LifecycleAspect before any other onCreate work.
 */
package jp.belvevio.edyapp.android.view.posac;

import android.os.Bundle;
import android.widget.Button;

import app.analytics.params.Analytics;
import jp.belvevio.edyapp.R;
import app.edy.posac.PosacDeleteListener;
import app.edy.posac.ProgressActivity;
import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;
import tracking.LifecycleAspect;

/**
 * Androidタッチおサイフ(ポサック設定拒否画面)
 */
public class PosacSettingDelete extends ProgressActivity {
    
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        LifecycleAspect.beforeOnCreate(SignatureFactory.createInvocationWithArg(onCreateJoinPoint, this, this, savedInstanceState));
        super.onCreate(savedInstanceState);
        if (null == savedInstanceState) {
            Analytics.sendScreenView(null, "[Android_app]posac:cancel", null);
        }
        setContentView(R.layout.posac_setting_delete);
        
        Button btDel = findViewById(R.id.posac_del_btn_delete);
        btDel.setOnClickListener(new PosacDeleteListener(this));
    }

    public static final Invocation.InvocationTarget onCreateJoinPoint;

    // join point describing onCreate, handed to the lifecycle aspect
    static {
        SignatureFactory factory = new SignatureFactory(PosacSettingDelete.class, "PosacSettingDelete.java");
        onCreateJoinPoint = factory.createMethodExecution(factory.parseMethod("4", "onCreate", "jp.belvevio.edyapp.android.view.posac.PosacSettingDelete", "android.os.Bundle", "savedInstanceState", "void"));
    }
}
