/*
 * Forwards an incoming intent to the Start activity. It records the task intent, retargets the
 * same intent object at Start so that its action, data and extras go along, clears the activities
 * above Start, launches it and then finishes itself.
 */
package jp.belvevio.edyapp.android.view.top;

import android.content.Intent;
import android.os.Bundle;

import jp.belvevio.edyapp.android.view.start.Start;

import lifecycle.ActivityCreateAspect;

import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

import app.edy.errors.ApplicationShareInfo;

import base.BaseActivity;

public class EdyLinkReceiver extends BaseActivity {
    public static final Invocation.InvocationTarget ON_CREATE_PART;

    // Join point metadata passed to the aspect advice
    static {
        SignatureFactory factory = new SignatureFactory(EdyLinkReceiver.class, "EdyLinkReceiver.java");
        ON_CREATE_PART = factory.makeStaticPart(factory.makeMethodSignature("4", "onCreate",
                "jp.belvevio.edyapp.android.view.top.EdyLinkReceiver", "android.os.Bundle",
                "savedInstanceState", "void"));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        ActivityCreateAspect.beforeOnCreate(
                SignatureFactory.createInvocation(ON_CREATE_PART, this, this, savedInstanceState));
        super.onCreate(savedInstanceState);
        // The intent is recorded before it is retargeted, so the stored copy still names this
        // activity as its component.
        ApplicationShareInfo.getInstance().recordTaskIntent(this);

        // Reading the field initializes the Start class
        Invocation.InvocationTarget startPart = Start.onCreateJoinPoint;
        Intent intent = getIntent();
        intent.setClass(getApplicationContext(), Start.class);
        // If Start is already in the task, the activities above it are closed and Start receives
        // this intent, instead of a new Start being stacked on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // Finishing here keeps this pass-through screen out of the back stack.
        finish();
    }
}
