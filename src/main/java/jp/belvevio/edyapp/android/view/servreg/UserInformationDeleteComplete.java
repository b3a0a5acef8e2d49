/*
 * Shows the screen after user information has been deleted and sends the user to the top page from
 * the end button or the back key. onCreate records an invocation, tracks the screen, and builds a
 * new DeleteCompleteModel or restores the saved one; onSaveInstanceState stores it again. The
 * static AdvanceToTopListener holds the activity weakly. It debounces taps through the static
 * DoubleTapAspect.lastClickTime, shared with other screens, before opening the top page.
 * currentTask is exposed through the TaskHandler methods.
 */
package jp.belvevio.edyapp.android.view.servreg;

import app.charge.ViewHelpers;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import app.aspect.DoubleTapAspect;
import app.autocharge3.SdkInitializer;
import app.analytics.params.Analytics;
import app.charge.callback.CreditCardCompleteDialogListener;
import app.crashlytics.aspect.CrashlyticsAspect;
import app.crash.ErrorReporter;

import base.BaseActivity;

import java.lang.ref.WeakReference;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.top.TopPage;

import toppage.TopPageParams.TopPageTransition;

import model.DeleteCompleteModel;
import model.DeleteCompleteModel.DeleteCompleteData;

import edy.net.request.ApiAsyncTask;
import edy.net.request.ChargeMethodHost;
import edy.net.request.TaskHandler;

import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

public class UserInformationDeleteComplete extends BaseActivity implements TaskHandler {

    public static final Invocation.InvocationTarget onCreateStaticPart;
    public static final Invocation.InvocationTarget onBackPressedStaticPart;

    public static final class AdvanceToTopListener implements View.OnClickListener {
        /**
         * Held weakly so the button's listener does not keep a destroyed activity alive; onClick
         * checks for null before using it.
         */
        public final WeakReference<UserInformationDeleteComplete> activityRef;

        /**
         * Built in the nested class's static initializer and passed to SdkInitializer.initialize
         * on every click.
         */
        public static final Invocation.InvocationTarget onClickStaticPart;
        public AdvanceToTopListener(UserInformationDeleteComplete activity) {
            super();
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public final void onClick(View v) {
            SdkInitializer.initialize(SignatureFactory.createInvocationWithArg(onClickStaticPart, this, this, v));
            try{
                // The click proceeds only if hasElapsed accepts the stored time. The time is
                // refreshed before acting, so a tap that hasElapsed rejects is dropped.
                if(ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)){
                    DoubleTapAspect.lastClickTime = System.currentTimeMillis();		// double tap aspect
                    UserInformationDeleteComplete activity = activityRef.get();
                    // A collected or finishing activity is skipped, so a tap that arrives while
                    // the screen is finishing does not open another top page.
                    if (null != activity && !activity.isFinishing()) {
                        TopPage.startTopPage(activity,
                                new TopPageTransition(), false);
                        activity.finish();
                    }
                } else {
                    long currentTimeMillis = System.currentTimeMillis();
                    // the clock went back
                    if (currentTimeMillis < DoubleTapAspect.lastClickTime) {
                        // Handles a stored time that lies ahead of the clock. For example, a
                        // stored 10,000 ms with now at 4,000 ms gives 3,500 ms, so the stored time
                        // is no longer in the future.
                        DoubleTapAspect.lastClickTime = currentTimeMillis - 500L;
                    }
                }
            }catch(Throwable e) {
                // Any Throwable from the click is reported rather than thrown into the view's
                // event handling.
                ErrorReporter.getInstance().report(e);
            }
        }
        static {
            SignatureFactory factory = new SignatureFactory(AdvanceToTopListener.class, "UserInformationDeleteComplete.java");
            // The signature names the nested class by its binary name, written with a $ separator.
            onClickStaticPart = factory.makeStaticPart(factory.makeMethodSignature("1", "onClick", "jp.belvevio.edyapp.android.view.servreg.UserInformationDeleteComplete$AdvanceToTopListener", "android.view.View", "v", "void"));
        }
    }

    /**
     * 取り消し完了アクティビティ
     */
    public UserInformationDeleteComplete() {
        super();
    }

    /**
     * Created new on first start, restored from SAVED_KEY_MODEL after recreation, and saved again
     * in onSaveInstanceState.
     */
    public DeleteCompleteModel model;
    private static final String SAVED_KEY_MODEL = "SAVED_KEY_MODEL";

    // 処理中通信
    public ApiAsyncTask<?, ?> currentTask;

    // TaskHandler

    @Override
    public final void setHandler(ChargeMethodHost handler) {
        // Only ApiAsyncTask handlers are kept; any other handler leaves currentTask unchanged.
        if (handler instanceof ApiAsyncTask) {
            currentTask = (ApiAsyncTask<?, ?>) handler;
        }
    }

    @Override
    public final ChargeMethodHost getHandler() {
        // Null unless setHandler has stored a task.
        return currentTask;
    }

    /**
     * Skips super.onBackPressed, so back never returns to the previous screen. Like the end
     * button, it logs the press, opens the top page and finishes.
     */
    @Override final public void onBackPressed() {
        Invocation invocation = SignatureFactory.createInvocation(onBackPressedStaticPart, this, this);
        CrashlyticsAspect.getInstance();
        CrashlyticsAspect.logOnBackPressed(invocation);
        TopPage.startTopPage(this, new TopPageTransition(), false);
        UserInformationDeleteComplete.this.finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Recorded before super.onCreate on every creation.
        CreditCardCompleteDialogListener.recordJoinPoint(SignatureFactory.createInvocationWithArg(onCreateStaticPart, this, this, savedInstanceState));
        // super

        {

            super.onCreate(savedInstanceState);

            // Tracked on every creation, including recreation.
            Analytics.trackScreen(null, "[Android_app]userinfo:comp:delete", null);
            setContentView(R.layout.servreg_my_delete_complete);

            // Model
            if (null == savedInstanceState) {
                /*
                 * 新規起動の場合、遷移元のIntentから引数をで取り出し、Modelを生成する
                 */
                model = new DeleteCompleteModel();
                Intent intent = this.getIntent();
                DeleteCompleteData data = (DeleteCompleteData) intent
                        .getSerializableExtra("TRANSITION_PARAMETER");
            } else {
                /*
                 * アクティビティが破棄された後の再作成の場合、savedInstanceState
                 * からModelを復元する
                 */
                model = (DeleteCompleteModel) savedInstanceState.getSerializable(SAVED_KEY_MODEL);
            }

            Button btnTop = (Button) findViewById(R.id.btn_end);
            // The listener is static and holds the activity through a weak reference, unlike the
            // anonymous listener on the credit card completion screen.
            btnTop.setOnClickListener(new AdvanceToTopListener(UserInformationDeleteComplete.this));
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(SAVED_KEY_MODEL, model);
    }
    static {
        // Runs once at class initialization and fills both targets before any onCreate or
        // onBackPressed call.
        SignatureFactory factory = new SignatureFactory(UserInformationDeleteComplete.class, "UserInformationDeleteComplete.java");
        onCreateStaticPart = factory.makeStaticPart(factory.makeMethodSignature("4", "onCreate", "jp.belvevio.edyapp.android.view.servreg.UserInformationDeleteComplete", "android.os.Bundle", "savedInstanceState", "void"));
        onBackPressedStaticPart = factory.makeStaticPart(factory.makeMethodSignature("1", "onBackPressed", "jp.belvevio.edyapp.android.view.servreg.UserInformationDeleteComplete", "", "", "void"));
    }
}
