/*
 * Shows the about screen. On creation it notifies the create aspect, loads the about layout, fills
 * the license WebView from a bundled HTML asset and writes the app version name into the version
 * text through a formatted string resource.
 */
package jp.belvevio.edyapp.android.view.top;

import android.content.Context;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import app.charge.AppVersions;

import jp.belvevio.edyapp.R;

import lifecycle.ActivityCreateAspect;

import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

import base.BaseActivity;

public class AboutApplicationPage extends BaseActivity {
    public static final Invocation.InvocationTarget ON_CREATE_PART;

    // Join point metadata passed to the aspect advice
    static {
        SignatureFactory factory = new SignatureFactory(AboutApplicationPage.class, "AboutApplicationPage.java");
        // These strings describe onCreate(Bundle) as the join point handed to the aspect. Keep the
        // class name string in step with this class if it is moved or renamed.
        ON_CREATE_PART = factory.makeStaticPart(factory.makeMethodSignature("4", "onCreate",
                "jp.belvevio.edyapp.android.view.top.AboutApplicationPage", "android.os.Bundle",
                "savedInstanceState", "void"));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The aspect runs before super.onCreate, so it sees the create before the base activity
        // does any setup.
        ActivityCreateAspect.beforeOnCreate(
                SignatureFactory.createInvocation(ON_CREATE_PART, this, this, savedInstanceState));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_currentview);

        final Context context = getApplicationContext();

        TextView versionArea = findViewById(R.id.version);

        final WebView licenseArea = findViewById(R.id.about_licence);

        licenseArea.loadUrl("file:///android_asset/license.html");
        // The version name, looked up with the application context, is the format argument of
        // about_app_info.
        versionArea.setText(getString(R.string.about_app_info, AppVersions.getAppVersionName(context)));
    }
}
