package beans8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import androidx.test.core.app.ApplicationProvider;

import ae.ChargeConfigModel;
import app.database.AppDatabaseHelper;
import app.main.core.base.model.charge.config.settings.ChargeModel;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetChargeMethodResultBean;
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigComplete;
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigRppPasswordInput;
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigRppRakutenIdSelect;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import server.duc.DucState;
import server.signin.SignInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * J18: the bank set-up's set-charge-method call (ChargeSetChargeMethodRequestBean, the bean its callbacks name)
 * names the member by the ID token of the online auth before it, as the server's bank branch requires: the card's
 * charge method becomes the bank, from the password screen and from the member choice.
 */
@RunWith(ManifestProvidersRunner.class)
public class BankSetUpMemberTest {

    private static final String EDY_NO = "2000123412341234";
    private static final String IDM = "0123456789ABCDEF";

    private Context context;
    private SignInServer signIn;

    @Before
    public void setUp() throws Exception {
        context = ApplicationProvider.getApplicationContext();
        System.setProperty("duc.stub.cards", EDY_NO + ":" + IDM + ":true");
        System.setProperty("duc.stub.chargeMethod", "-1");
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
        System.clearProperty("duc.stub.cards");
        System.clearProperty("duc.stub.chargeMethod");
    }

    @Test
    public void passwordScreenSetsTheBankForTheSignedInMember() throws Exception {
        DucState state = AppHost.startServer();
        ChargeConfigModel.TransitionParameter parameter = new ChargeConfigModel.TransitionParameter();
        parameter.setEdyNo(EDY_NO);
        parameter.setIdm(IDM);
        parameter.rakutenId = "edy.member";
        parameter.bankChargeInfo = new ChargeGetChargeMethodResultBean.BankChargeInfo();
        parameter.bankChargeInfo.setRakutenId("edy.member");
        Intent intent = new Intent(context, ChargeConfigRppPasswordInput.class)
                .putExtra("TRANSITION_PARAMETER", parameter).putExtra("FROM", "SELECT");
        ChargeConfigRppPasswordInput screen =
                Robolectric.buildActivity(ChargeConfigRppPasswordInput.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.rpif_et_pw)).setText("pass1234");
        assertTrue(screen.nextButton.isEnabled());
        Thread.sleep(600); // the app-wide double-tap guard
        screen.nextButton.performClick();

        Intent next = AppHost.nextStarted(screen);
        assertEquals(ChargeConfigComplete.class.getName(), next.getComponent().getClassName());
        assertEquals("3", state.cardByEdyNo(EDY_NO).chargeMethod);
    }

    @Test
    public void memberChoiceSetsTheBankForTheSignedInMember() throws Exception {
        DucState state = AppHost.startServer();
        ChargeModel.ChargeParams params = new ChargeModel.ChargeParams();
        params.setEdyNo(EDY_NO);
        params.setIdm(IDM);
        params.username = "Edy Member";
        params.accountId = "edy.member";
        params.accountKey = "pass1234";
        params.option = "";
        Intent intent = new Intent(context, ChargeConfigRppRakutenIdSelect.class)
                .putExtra("TRANSITION_PARAMETER", params).putExtra("FROM", "SELECT");
        ChargeConfigRppRakutenIdSelect screen =
                Robolectric.buildActivity(ChargeConfigRppRakutenIdSelect.class, intent).setup().get();
        Thread.sleep(600); // the app-wide double-tap guard
        screen.findViewById(R.id.csrpidsel_btn_login).performClick();

        Intent next = AppHost.nextStarted(screen);
        assertEquals(ChargeConfigComplete.class.getName(), next.getComponent().getClassName());
        assertEquals("3", state.cardByEdyNo(EDY_NO).chargeMethod);
    }
}
