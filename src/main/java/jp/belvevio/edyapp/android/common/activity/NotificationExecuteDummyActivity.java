/*
 * Activity started from a notification that reads an execute mode, URL, Edy number and back-to-top
 * flag from its intent extras and dispatches on the mode. It opens the in-app browser, opens the
 * URL through a dialog, opens the URL directly, or goes to the top page's charge screen. It shows
 * nothing itself and finishes at the end of onCreate, except when the dialog path keeps it open
 * until the dismiss handler finishes it. Any Throwable also finishes it before being rethrown.
 */
package jp.belvevio.edyapp.android.common.activity;

import base.BaseActivity;
import app.charge.UrlLauncher;
import app.charge.WebViewHelper;
import trace.CreateTracer;
import app.dialog2.SerializableDialogDismissListener;
import app.model2.BaseRecord;
import app.model2.StateHolder;
import toppage.TopPageParams;
import app.util2.ToastHelper;
import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.util.EnvironmentUtil;
import jp.belvevio.edyapp.android.view.top.TopPage;

public class NotificationExecuteDummyActivity extends BaseActivity implements DialogInterface.OnDismissListener {
    /**
     * Signature of onCreate, built once and passed to CreateTracer at the start of each onCreate.
     */
    public static final Invocation.InvocationTarget onCreateJoinPoint;

    /**
     * Static nested class, so it holds no reference to an activity instance and receives the
     * activity to finish when the dialog is dismissed.
     */
    public static final class DialogDismissHandler implements SerializableDialogDismissListener {
        @Override // app.dialog2.SerializableDialogDismissListener
        public final void onDismiss(FragmentActivity fragmentActivity, DialogInterface dialogInterface) {
            fragmentActivity.finish();
        }
    }

    static {
        SignatureFactory signatureFactory = new SignatureFactory(NotificationExecuteDummyActivity.class, "NotificationExecuteDummyActivity.java");
        onCreateJoinPoint = signatureFactory.createMethodExecution(signatureFactory.parseMethod("4", "onCreate", "jp.belvevio.edyapp.android.common.activity.NotificationExecuteDummyActivity", "android.os.Bundle", "savedInstanceState", "void"));
    }

    @Override // android.app.Activity
    public final void onCreate(Bundle bundle) {
        CreateTracer.trace(SignatureFactory.createInvocationWithArg(onCreateJoinPoint, this, this, bundle));
        try {
            super.onCreate(bundle);
            // A launch without extras makes getExtras return null and fail here; the catch below
            // then finishes the activity and rethrows.
            Bundle extras = super.getIntent().getExtras();
            int mode = extras.getInt("NOTIFICATION_EXECUTE_MODE");
            String url = extras.getString("NOTIFICATION_EXECUTE_URL");
            String edyNo = extras.getString("edyNo");
            boolean isBackToTop = extras.getBoolean("isBackToTop");
            // Mode 1 uses the in-app browser only when a web plugin activity exists: the boot one
            // counts only on API 29 and later, the main one on any level.
            if (mode == 1 && ((EnvironmentUtil.isSdkAtLeast(29) && UrlLauncher.hasWebPluginActivity(this, "com.felicanetworks.mfw.a.boot"))
                    || UrlLauncher.hasWebPluginActivity(this, "com.felicanetworks.mfw.a.main"))) {
                String pageUrl = url.startsWith("edy://") ? WebViewHelper.buildServerPageUrl(this, url) : url;
                StateHolder.ConnectionState connectionState = new StateHolder.ConnectionState();
                BaseRecord baseRecord = new BaseRecord();
                baseRecord.label = edyNo;
                // The page URL goes into the field named edyNumber, and the Edy number goes into
                // the record's label.
                connectionState.edyNumber = pageUrl;
                connectionState.registered = isBackToTop;
                connectionState.baseRecord = baseRecord;
                InternalBrowser.launch(this, connectionState);
            } else if (mode == 1 || mode == 2) {
                // On false the activity stays open; the dismiss handler finishes it.
                if (!UrlLauncher.openUrlWithDialog(this, url, new DialogDismissHandler())) {
                    return;
                }
            } else if (mode == 3) {
                // A RuntimeException from opening the URL becomes a toast, and the activity then
                // finishes normally.
                try {
                    UrlLauncher.openUrl(this, url);
                } catch (RuntimeException unused) {
                    Context applicationContext = getApplicationContext();
                    ToastHelper.show(applicationContext, applicationContext.getString(R.string.purchase_msg_03));
                }
            } else if (mode == 4) {
                // Mode 4 opens the top page aimed at the charge screen for the given Edy number;
                // any other mode value only finishes.
                TopPageParams.TopPageTransition topPageTransition = new TopPageParams.TopPageTransition();
                topPageTransition.destination = TopPageParams.TopPageTransition.Destination.CHARGE;
                topPageTransition.edyNo = edyNo;
                TopPage.startTopPage(this, topPageTransition, false);
            }
        } catch (Throwable th) {
            // Finishing before the rethrow keeps the activity from staying open after a failure.
            super.finish();
            throw th;
        }
        super.finish();
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        // Dismissing a dialog that uses this activity as its listener also ends the activity.
        super.finish();
    }
}
