/*
 * Base for the charge-method tests. Before each test it clears the shared error entries, sets the
 * server properties for one card with charge method "-1", starts the server and keeps its
 * DucState, puts the card on the chip, resets the database instance and saves the card token.
 * After each test it undoes these steps. The static helpers tap, nextStarted and sleep wait in
 * real time, because results arrive from network, chip and sign-in threads.
 */
package chargemethod;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.charge.CardUtils;
import app.database.AppDatabaseHelper;
import app.edy.errors.ApplicationShareInfo;
import felica.model.CardDetails;
import jp.belvevio.edyapp.testing.AppHost;
import login.SignInFlow;
import server.duc.DucState;

/**
 * The charge-method tests' card: issued on the chip, known to the server without a charge method, recorded by the
 * app as when it reads it (request beans and screens look it up by number); with their tap and wait steps.
 */
public abstract class CardWithoutChargeMethod extends SignInFlow {

    public static final String EDY_NO = "2000000000000001";
    public static final String IDM = "0123456789ABCDEF";

    /**
     * The server's live card records; tests change them before a flow and read them afterwards.
     */
    protected DucState state;

    @Before
    public void startServer() throws Exception {
        ApplicationShareInfo.getInstance().entries.clear();
        // Both properties have to be set before startServer, which builds the card list from them.
        System.setProperty("duc.stub.cards", EDY_NO + ":" + IDM + ":true");
        System.setProperty("duc.stub.chargeMethod", "-1");
        state = AppHost.startServer();
        AppHost.chip("issued", EDY_NO, IDM, 1200);
        AppHost.idle();
        // The instance is cleared before the token is saved and again after each test, so no
        // database instance carries over between tests.
        AppDatabaseHelper.Companion.setInstance(null);
        CardDetails details = new CardDetails();
        details.edyNo = EDY_NO;
        details.issuerId = IDM;
        // BigInteger of "0123456789ABCDEF" gives 8 bytes. The leading byte 0x01 has its top bit
        // clear, so no extra sign byte is added.
        details.idm = new java.math.BigInteger(IDM, 16).toByteArray();
        CardUtils.saveCardToken(RuntimeEnvironment.getApplication(), details, true);
    }

    @After
    public void stopServer() {
        AppHost.stopServer();
        System.clearProperty("duc.stub.cards");
        System.clearProperty("duc.stub.chargeMethod");
        ApplicationShareInfo.getInstance().entries.clear();
        AppDatabaseHelper.Companion.setInstance(null);
    }

    /**
     * Waits 600 ms first so the double-tap guard allows the tap, then lets the main looper run up
     * to 300 ms of posted work.
     */
    public static void tap(Activity activity, int id) {
        sleep(600);
        AppHost.tap(activity.findViewById(id));
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    /** Waits (real time: network, chip and sign-in threads) until the activity starts another one. */
    public static Intent nextStarted(Activity activity, long millis) {
        // The deadline is in wall-clock time, because the awaited work runs on real threads.
        long end = System.currentTimeMillis() + millis;
        Intent next = null;
        while (next == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            sleep(40);
            // getNextStartedActivity removes the intent it returns, so each started activity is
            // seen only once.
            next = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull("nothing started from " + AppHost.describe(activity), next);
        return next;
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that catching the exception cleared.
            Thread.currentThread().interrupt();
        }
    }
}
