/*
 * Builds the application information menu. After the create aspect runs and the layout loads, each
 * of three buttons gets its own topmenu click listener, and each listener is constructed with this
 * activity.
 */
package jp.belvevio.edyapp.android.view.top;

import android.os.Bundle;
import android.widget.Button;

import jp.belvevio.edyapp.R;

import lifecycle.ActivityCreateAspect;

import app.click.topmenu.AboutAppClickListener;
import app.click.topmenu.AppInfoMessageClickListener;
import app.click.topmenu.AppInfoTipClickListener;

import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

import base.BaseActivity;

public class ApplicationInformationPage extends BaseActivity {
    public static final Invocation.InvocationTarget ON_CREATE_PART;

    // Join point metadata passed to the aspect advice
    static {
        SignatureFactory factory =
                new SignatureFactory(ApplicationInformationPage.class, "ApplicationInformationPage.java");
        ON_CREATE_PART = factory.makeStaticPart(factory.makeMethodSignature("4", "onCreate",
                "jp.belvevio.edyapp.android.view.top.ApplicationInformationPage", "android.os.Bundle",
                "savedInstanceState", "void"));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The aspect is notified before super.onCreate, as in the other screens here.
        ActivityCreateAspect.beforeOnCreate(
                SignatureFactory.createInvocation(ON_CREATE_PART, this, this, savedInstanceState));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.application_information);

        Button about = findViewById(R.id.btn_about);
        Button notifications = findViewById(R.id.btn_notice);
        Button notice = findViewById(R.id.btn_notification);

        // The listeners follow the view ids, not the variable names: btn_notice gets
        // AppInfoMessageClickListener and btn_notification gets AppInfoTipClickListener. Check the
        // ids, not the local names, when changing which button does what.
        about.setOnClickListener(new AboutAppClickListener(this));
        notifications.setOnClickListener(new AppInfoMessageClickListener(this));
        notice.setOnClickListener(new AppInfoTipClickListener(this));
    }
}
