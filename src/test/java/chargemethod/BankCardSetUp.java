package chargemethod;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import felica.model.CardDetails;
import app.charge.CardUtils;
import app.database.AppDatabaseHelper;
import jp.belvevio.edyapp.testing.AppHost;
import org.junit.After;
import org.junit.Before;
import server.signin.SignInServer;

/** The bank-account tests' card: issued on the chip, recorded on the phone and known to the server; the sign-in stand-in runs. */
abstract class BankCardSetUp {

    static final String EDY_NO = "2000123412341234";
    static final String IDM = "0123456789ABCDEF";

    Context context;
    SignInServer signIn;

    /** Sets this test's server replacement properties (before the server starts). */
    abstract void seed();

    @Before
    public void setUp() throws Exception {
        context = ApplicationProvider.getApplicationContext();
        System.setProperty("duc.stub.cards", EDY_NO + ":" + IDM + ":true");
        seed();
        AppHost.chip("issued", EDY_NO, IDM, 3000);
        AppHost.idle();
        AppDatabaseHelper.Companion.setInstance(null);
        AppHost.recordCard(EDY_NO, IDM);
        signIn = SignInServer.start(SignInServer.DEFAULT_PORT);
    }

    @After
    public void tearDown() {
        AppHost.stopServer();
        signIn.stop();
        AppDatabaseHelper.Companion.setInstance(null);
        for (String key : new String[] {"cards", "chargeMethod", "onlineLinked", "myPage"}) {
            System.clearProperty("duc.stub." + key);
        }
    }
}
