/*
 * Shows an error screen with one action button and sends the user to the top page on back. The
 * button's anonymous listener throttles clicks through the shared ClickTimer timestamp. It then
 * passes a string from getString to ActivityUtil.open and reports any failure instead of letting
 * it escape. No state of its own is saved; onCreate rebuilds the screen from the layout each time.
 */
package jp.belvevio.edyapp.android.view.initsetting;

import util.ActivityUtil;
import util.ViewUtil;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import lifecycle.CreateAspect;

import backpress.BackPressAspect;

import base.BaseActivity;

import aspect.ClickAspect;

import click.ClickTimer;
import jp.belvevio.edyapp.android.crashlytics.aspect.CrashReporter;

import java.lang.invoke.MethodHandles;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.top.TopPage;

import toppage.TopPageParams;

import reflect.signature.SignatureFactory;
import reflect.signature.Invocation;

public class IssueFeliCaError extends BaseActivity
{
    public static final Invocation.InvocationTarget onCreateJoinPoint;
    public static final Invocation.InvocationTarget onBackPressedJoinPoint;

    @Override
    public final void onCreate(Bundle bundle) {
        CreateAspect.beforeCreate(SignatureFactory.createPointWithArg(onCreateJoinPoint, this, this, bundle));
        super.onCreate(bundle);
        setContentView(R.layout.issue_felica_error);

        ((Button) findViewById(R.id.issue_felica_error_phone_back)).setOnClickListener(new View.OnClickListener() {
            public static final Invocation.InvocationTarget onClickJoinPoint;

            static {
                // the class passed is this anonymous listener class itself
                SignatureFactory factory = new SignatureFactory(MethodHandles.lookup().lookupClass(), "IssueFeliCaError.java");
                onClickJoinPoint = factory.createSite(factory.createSignature("1", "onClick", "jp.belvevio.edyapp.android.view.initsetting.IssueFeliCaError$1", "android.view.View", "v", "void"));
            }

            @Override
            public final void onClick(View view) {
                IssueFeliCaError activity = IssueFeliCaError.this;
                ClickAspect.beforeClick(SignatureFactory.createPointWithArg(onClickJoinPoint, this, this, view));
                try {
                    // ClickTimer.lastClickTime is the same static field the listeners on the other
                    // screens use, so a recent click there can block this one.
                    if (ViewUtil.isClickAllowed(ClickTimer.lastClickTime)) {
                        // The timestamp is stored before open runs, so the throttle window starts
                        // even if opening then fails.
                        ClickTimer.lastClickTime = System.currentTimeMillis();
                        ActivityUtil.open(activity, activity.getString(2131755953), null);
                    }
                    else {
                        long currentTimeMillis = System.currentTimeMillis();
                        // the clock went backwards: let the next click through
                        if (currentTimeMillis < ClickTimer.lastClickTime) {
                            // Example: with lastClickTime 20000 and the clock now at 19000,
                            // lastClickTime becomes 18500.
                            ClickTimer.lastClickTime = currentTimeMillis - 500L;
                        }
                    }
                }
                catch (Throwable e) {
                    // Failures inside the try are reported and do not propagate out of onClick.
                    CrashReporter.getInstance().record(e);
                }
            }
        });
    }

    /**
     * Only defers to the base class; this screen adds nothing to the bundle.
     */
    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
    }

    /**
     * super is not called. Back always opens the top page and finishes this activity instead of
     * returning to the previous screen.
     */
    @Override
    public final void onBackPressed() {
        Invocation point = SignatureFactory.createPoint(onBackPressedJoinPoint, this, this);
        BackPressAspect.getInstance();
        BackPressAspect.beforeBackPressed(point);
        TopPage.launch(this, new TopPageParams.TopPageTransition(), false);
        finish();
    }

    static {
        // Runs once when the class loads, so both targets are set before onCreate or onBackPressed
        // can use them.
        SignatureFactory factory = new SignatureFactory(IssueFeliCaError.class, "IssueFeliCaError.java");
        onCreateJoinPoint = factory.createSite(factory.createSignature("4", "onCreate", "jp.belvevio.edyapp.android.view.initsetting.IssueFeliCaError", "android.os.Bundle", "savedInstanceState", "void"));
        onBackPressedJoinPoint = factory.createSite(factory.createSignature("1", "onBackPressed", "jp.belvevio.edyapp.android.view.initsetting.IssueFeliCaError", "", "", "void"));
    }
}
