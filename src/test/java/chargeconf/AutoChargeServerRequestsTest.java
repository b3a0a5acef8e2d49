/*
 * Sends the auto-charge init and delete requests through ApiRequestExecutor to the server that
 * AppHost starts, then checks both the returned result beans and the card as DucState holds it.
 * setUp writes the system properties that list the stubbed card before it starts the server, and
 * tearDown stops the server and clears them. Each test works on the DucState returned by its own
 * startServer call. init varies only the balance, so the tests can compare a call under the
 * reported threshold of 1000 with a call over it. The delete tests send the same bean twice, or
 * send a number the stub doesn't list.
 */
package chargeconf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import duc.AutoChargeDeleteApi;
import duc.AutoChargeInitApi;
import edy.net.request.ApiRequestExecutor;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.AutoChargeDeleteRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.AutoChargeInitRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.AutoChargeDeleteResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.AutoChargeInitResultBean;
import jp.belvevio.edyapp.testing.AppHost;
import server.duc.DucState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;

/**
 * The auto-charge requests of the background run and of the cancel, through the app's own request
 * classes against the server replacement: the init reports the settings and opens a charge only under the
 * threshold; the delete turns auto-charge off once.
 */
@RunWith(ManifestProvidersRunner.class)
public class AutoChargeServerRequestsTest {

    /**
     * These two values are the only card that duc.stub.cards lists; unknownCardIsRefused relies on
     * any other number being absent.
     */
    private static final String EDY_NO = "2000123412341234";
    private static final String IDM = "0123456789ABCDEF";

    private DucState state;
    private Context context;

    @Before
    public void setUp() throws Exception {
        // The properties are set before startServer and cleared after stopServer, so no other test
        // class inherits this card or its auto-charge setting.
        System.setProperty("duc.stub.cards", EDY_NO + ":" + IDM + ":true");
        System.setProperty("duc.stub.autoCharge", "true");
        state = AppHost.startServer();
        context = ApplicationProvider.getApplicationContext();
    }

    @After
    public void tearDown() {
        AppHost.stopServer();
        System.clearProperty("duc.stub.cards");
        System.clearProperty("duc.stub.autoCharge");
    }

    /**
     * Builds the init request with every argument fixed except the balance and returns the result
     * bean that execute hands back.
     */
    private AutoChargeInitResultBean init(int balance) {
        AutoChargeInitRequestBean bean =
                new AutoChargeInitRequestBean(context, EDY_NO, IDM, null, null, balance, "1", "ja", 9);
        return new ApiRequestExecutor<AutoChargeInitRequestBean, AutoChargeInitResultBean>().execute(context, bean,
                new AutoChargeInitApi<AutoChargeInitRequestBean, AutoChargeInitResultBean>(),
                new AutoChargeInitResultBean());
    }

    @Test
    public void initUnderThresholdOpensChargeOverItDoesNot() {
        // 800 is under the threshold of 1000 that the same result reports, so the server opens a
        // charge and records a session id on the card.
        AutoChargeInitResultBean low = init(800);
        assertTrue(low.isSuccess());
        assertTrue(low.getAcEnabled());
        assertEquals(Integer.valueOf(1000), low.getThreshold());
        assertNotNull(state.cardByEdyNo(EDY_NO).autoChargeSessionId);

        // Clears the session id from the 800 call so that the null check after the 5000 call
        // reflects only that call; otherwise the earlier id would still be there and the assertion
        // would fail.
        state.cardByEdyNo(EDY_NO).autoChargeSessionId = null;
        AutoChargeInitResultBean high = init(5000);
        assertTrue(high.isSuccess());
        assertNull(state.cardByEdyNo(EDY_NO).autoChargeSessionId);
    }

    @Test
    public void deleteTurnsAutoChargeOffOnce() {
        // The same bean is sent twice: the first call turns the card's flag off and reports that
        // it was not already deleted, and the second still succeeds but reports that it was.
        AutoChargeDeleteRequestBean bean = new AutoChargeDeleteRequestBean(context, EDY_NO);
        AutoChargeDeleteResultBean first = new ApiRequestExecutor<AutoChargeDeleteRequestBean, AutoChargeDeleteResultBean>()
                .execute(context, bean, new AutoChargeDeleteApi<AutoChargeDeleteRequestBean, AutoChargeDeleteResultBean>(),
                        new AutoChargeDeleteResultBean());
        assertTrue(first.isSuccess());
        assertFalse(first.getAcAlreadyDeleted());
        assertFalse(state.cardByEdyNo(EDY_NO).autoChargeEnabled);

        AutoChargeDeleteResultBean second = new ApiRequestExecutor<AutoChargeDeleteRequestBean, AutoChargeDeleteResultBean>()
                .execute(context, bean, new AutoChargeDeleteApi<AutoChargeDeleteRequestBean, AutoChargeDeleteResultBean>(),
                        new AutoChargeDeleteResultBean());
        assertTrue(second.isSuccess());
        assertTrue(second.getAcAlreadyDeleted());
    }

    @Test
    public void unknownCardIsRefused() {
        // This number is not in the stub's card list, so the delete fails and the listed card
        // keeps the enabled flag set by duc.stub.autoCharge.
        AutoChargeDeleteRequestBean bean = new AutoChargeDeleteRequestBean(context, "2000999999999999");
        AutoChargeDeleteResultBean result = new ApiRequestExecutor<AutoChargeDeleteRequestBean, AutoChargeDeleteResultBean>()
                .execute(context, bean, new AutoChargeDeleteApi<AutoChargeDeleteRequestBean, AutoChargeDeleteResultBean>(),
                        new AutoChargeDeleteResultBean());
        assertFalse(result.isSuccess());
        assertTrue(state.cardByEdyNo(EDY_NO).autoChargeEnabled);
    }
}
