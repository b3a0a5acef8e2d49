package migration;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.melmebex.ReceiptAmountConfirm;
import jp.belvevio.edyapp.testing.AppHost;

/** The last step for the receiving tests: the amount confirmation, confirmed as the member. */
public abstract class ReceiptConfirmFlow extends login.SignInFlow {

    /**
     * Opens ReceiptAmountConfirm with toAmount, taps confirm (signing the member in again when the screen asks) and
     * returns the screen it starts.
     */
    protected Intent confirmReceipt(Intent toAmount) throws Exception {
        ReceiptAmountConfirm amount = Robolectric.buildActivity(ReceiptAmountConfirm.class, toAmount).setup().get();
        shadowOf(app).clearStartedServices();
        Thread.sleep(600); // the app-wide double-tap guard
        AppHost.tap(amount.findViewById(R.id.button_confirm));
        for (int i = 0; i < 100 && shadowOf(amount).peekNextStartedActivity() == null; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        Intent peek = shadowOf(amount).peekNextStartedActivity();
        if (peek != null && peek.getComponent().getClassName().endsWith("PreLoginScreen")) {
            // the app takes the re-authentication only with a later auth_time, which the stand-in counts in seconds
            Thread.sleep(1100);
            signInFrom(amount, "pass1234");
        }
        return AppHost.nextStarted(amount);
    }
}
