/*
 * Shows the credit card deletion completion screen, where the single button and the back key both
 * lead to the top page. onCreate first records an invocation built from the static onCreate
 * target. It then inflates the layout and attaches an anonymous click listener. The listener
 * debounces taps through the static DoubleTapAspect.lastClickTime, which is shared with other
 * screens, and then calls onBackPressed. onBackPressed logs its own invocation, opens the top page
 * and finishes this activity, so both ways out end the same way.
 */
package jp.belvevio.edyapp.android.view.servreg;

import app.charge.ViewHelpers;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import java.lang.invoke.MethodHandles;

import app.aspect.DoubleTapAspect;
import app.autocharge3.SdkInitializer;
import app.charge.callback.CreditCardCompleteDialogListener;
import app.crashlytics.aspect.CrashlyticsAspect;
import app.crash.ErrorReporter;

import base.BaseActivity;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.top.TopPage;

import toppage.TopPageParams.TopPageTransition;

import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

public class CreditCardDeleteComplete extends BaseActivity {

    /**
     * Built once in the static initializer at the end of the class. On each onCreate it is passed,
     * together with this activity and the saved state, to recordJoinPoint.
     */
    public static final Invocation.InvocationTarget onCreateStaticPart;
    public static final Invocation.InvocationTarget onBackPressedStaticPart;

    /**
     * クレジットカード情報削除完了画面
     */
    public CreditCardDeleteComplete() {
        super();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so the invocation is recorded even if the setup after it
        // throws.
        CreditCardCompleteDialogListener.recordJoinPoint(SignatureFactory.createInvocationWithArg(onCreateStaticPart, this, this, savedInstanceState));
        // super

        {

            super.onCreate(savedInstanceState);

            setContentView(R.layout.servreg_saka_creditregist_delete_complete);

            // The cast assumes the layout declares main_transfer_button as a Button; any other
            // view type fails with ClassCastException while the screen is created.
            Button topPageButton = (Button) findViewById(R.id.main_transfer_button);
            topPageButton.setOnClickListener(new View.OnClickListener() {

                public static final Invocation.InvocationTarget onClickStaticPart;

                @Override
                public final void onClick(View v) {
                    // Every click, whether or not it passes the debounce, first hands its
                    // invocation to SdkInitializer.initialize.
                    SdkInitializer.initialize(SignatureFactory.createInvocationWithArg(onClickStaticPart, this, this, v));
                    try {
                        // The click counts only when hasElapsed accepts the stored time. The time
                        // is refreshed before acting, so a tap that hasElapsed rejects is dropped.
                        if(ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)){
                            DoubleTapAspect.lastClickTime = System.currentTimeMillis();		// double tap aspect
                            // Reuses onBackPressed, so the button and the back key share the same
                            // logging, top page start and finish.
                            CreditCardDeleteComplete.this.onBackPressed();
                        } else {
                            long currentTimeMillis = System.currentTimeMillis();
                            // the clock went back
                            if (currentTimeMillis < DoubleTapAspect.lastClickTime) {
                                // Handles a stored time that lies ahead of the clock. For example,
                                // a stored 10,000 ms with now at 4,000 ms becomes 3,500 ms, so the
                                // stored value is no longer in the future.
                                DoubleTapAspect.lastClickTime = currentTimeMillis - 500L;
                            }
                        }
                    }catch(Throwable e) {
                        // Any Throwable from the click is reported instead of propagating into the
                        // view's event dispatch.
                        ErrorReporter.getInstance().report(e);
                    }
                }
                static {
                    // lookupClass() is this anonymous listener's own class
                    SignatureFactory factory = new SignatureFactory(MethodHandles.lookup().lookupClass(), "CreditCardDeleteComplete.java");
                    onClickStaticPart = factory.makeStaticPart(factory.makeMethodSignature("1", "onClick", "jp.belvevio.edyapp.android.view.servreg.CreditCardDeleteComplete$1", "android.view.View", "v", "void"));
                }
            });
        }
    }

    /**
     * Does not call super.onBackPressed. Instead of returning to the previous screen, it always
     * opens the top page and finishes this one.
     */
    @Override final public void onBackPressed() {
        Invocation invocation = SignatureFactory.createInvocation(onBackPressedStaticPart, this, this);
        CrashlyticsAspect.getInstance();
        CrashlyticsAspect.logOnBackPressed(invocation);
        TopPage.startTopPage(this, new TopPageTransition(), false);
        CreditCardDeleteComplete.this.finish();
    }
    static {
        // Runs once at class initialization, before any instance exists, and fills both final
        // targets. Each signature gives the method name, the declaring class, the parameter type
        // and name, and the return type.
        SignatureFactory factory = new SignatureFactory(CreditCardDeleteComplete.class, "CreditCardDeleteComplete.java");
        onCreateStaticPart = factory.makeStaticPart(factory.makeMethodSignature("4", "onCreate", "jp.belvevio.edyapp.android.view.servreg.CreditCardDeleteComplete", "android.os.Bundle", "savedInstanceState", "void"));
        onBackPressedStaticPart = factory.makeStaticPart(factory.makeMethodSignature("1", "onBackPressed", "jp.belvevio.edyapp.android.view.servreg.CreditCardDeleteComplete", "", "", "void"));
    }
}
