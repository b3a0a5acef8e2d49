/*
 * Shows the POSAC setting menu with two buttons, each wired to its own listener object that
 * receives this activity: PosacMenuListener for the first and PosacMenuSecondaryListener for the
 * second. Before anything else, onCreate passes the static onCreateJoinPoint to LifecycleAspect,
 * and a screen view is sent only on a fresh launch.
 */
package jp.belvevio.edyapp.android.view.posac;

import android.os.Bundle;
import android.widget.Button;

import app.analytics.params.Analytics;
import base.BaseActivity;
import jp.belvevio.edyapp.R;
import app.edy.posac.PosacMenuListener;
import posac.PosacMenuSecondaryListener;

import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;
import tracking.LifecycleAspect;

public class PosacSettingMenu extends BaseActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        LifecycleAspect.beforeOnCreate(SignatureFactory.createInvocationWithArg(onCreateJoinPoint, this, this, savedInstanceState));
        // Here the screen view is sent before super.onCreate, unlike the other POSAC screens; the
        // null check still limits it to the first creation and skips rotation or restore.
        if (null == savedInstanceState) {
            Analytics.sendScreenView(null, "[Android_app]posac:menu", null);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.posac_setting_menu);
        
        Button menuButton1 = findViewById(R.id.posac_menu_btn_menu1);
        Button menuButton2 = findViewById(R.id.posac_menu_btn_menu2);
        menuButton1.setOnClickListener(new PosacMenuListener(this));
        menuButton2.setOnClickListener(new PosacMenuSecondaryListener(this));
    }

    public static final Invocation.InvocationTarget onCreateJoinPoint;

    // join point describing onCreate, handed to the lifecycle aspect
    static {
        SignatureFactory factory = new SignatureFactory(PosacSettingMenu.class, "PosacSettingMenu.java");
        onCreateJoinPoint = factory.createMethodExecution(factory.parseMethod("4", "onCreate", "jp.belvevio.edyapp.android.view.posac.PosacSettingMenu", "android.os.Bundle", "savedInstanceState", "void"));
    }
}
