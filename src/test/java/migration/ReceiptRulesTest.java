package migration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.edy.errors.ApplicationShareInfo;
import felica.model.CardDetails;
import issue.OnlineMoveJobTest;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.melmebex.ReceiptAmountOverError;
import jp.belvevio.edyapp.android.view.melmebex.ServiceReceiptAuth;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;

/**
 * The device change's rule on the new phone's side: the receipt sign-in as the receipt method select opens it
 * (ServiceReceiptAuth.start); a value held for the phone number and password given at the deposit that
 * would take the chip over its limit opens the over-limit error instead of the amount confirmation.
 */
@RunWith(ManifestProvidersRunner.class)
public class ReceiptRulesTest {

    private static final String EDY_NO = "2000000000100001";
    private static final String IDM = "0123456789ABCD02";
    private static final String TEL = "09012345678";

    @After
    public void tearDown() {
        AppHost.stopServer();
        System.clearProperty("duc.stub.deposits");
        ApplicationShareInfo.getInstance().entries.clear();
    }

    /** Signs in for the value held for TEL with this password, the chip holding balance; the screen started. */
    private Intent receive(long balance, int held) throws Exception {
        System.setProperty("duc.stub.deposits", TEL + ":pass5678:" + held);
        AppHost.startServer();
        AppHost.chip("issued", EDY_NO, IDM, balance);
        CardDetails details = new CardDetails();
        details.edyNo = EDY_NO;
        details.issuerId = IDM;
        details.recordIndex = (int) balance;
        // the card as the chip read at start records it
        ApplicationShareInfo.getInstance().entries.put(EDY_NO, new entry.AppEntry(details, true));

        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ReceiptAuthModel.Params params = new ReceiptAuthModel.Params();
        params.balance = (int) balance;
        params.accountName = IDM;
        params.accountId = EDY_NO;
        ServiceReceiptAuth.start(caller, params);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        ServiceReceiptAuth auth = Robolectric.buildActivity(ServiceReceiptAuth.class, intent).setup().get();
        ((EditText) auth.findViewById(R.id.mcdiu_et_tel)).setText(TEL);
        ((EditText) auth.findViewById(R.id.mcdiu_inc_pwarea).findViewById(R.id.ciudp_et_pw)).setText("pass5678");
        Thread.sleep(600);
        // both fields filled in: the send button is on
        org.junit.Assert.assertTrue(auth.findViewById(R.id.mcdiu_inc_pwarea).findViewById(R.id.ciudp_btn_next).isEnabled());
        AppHost.tap(auth.findViewById(R.id.mcdiu_inc_pwarea).findViewById(R.id.ciudp_btn_next));

        Intent next = null;
        for (int i = 0; i < 400 && next == null; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            next = shadowOf(auth).getNextStartedActivity();
        }
        assertNotNull(AppHost.describe(auth) + "\n" + OnlineMoveJobTest.lastReports(), next);
        return next;
    }

    @Test
    public void aValueOverTheChipsLimitOpensTheOverLimitError() throws Exception {
        Intent next = receive(45000, 12000);

        assertEquals(ReceiptAmountOverError.class.getName(), next.getComponent().getClassName());
    }
}
