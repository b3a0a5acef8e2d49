package chargemethod;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import app.charge.CardUtils;
import app.database.AppDatabaseHelper;
import app.main.core.base.model.charge.config.settings.ChargeModel;
import felica.model.CardDetails;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigComplete;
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
 * The bank charge set up from the member choice (ChargeConfigRppRakutenIdSelect, started by its launch method
 * with "SELECT" as the charge-method list starts it): the login as the offered member authenticates the card at the
 * online service, the card's charge method becomes the bank and the complete screen opens.
 */
@RunWith(ManifestProvidersRunner.class)
public class BankAccountMemberChoiceTest extends BankCardSetUp {

    @Override
    void seed() {
        System.setProperty("duc.stub.chargeMethod", "-1");
    }

    @Test
    public void loginAsTheOfferedMemberSetsTheBankAndShowsComplete() throws Exception {
        DucState state = AppHost.startServer();
        ChargeModel.ChargeParams params = new ChargeModel.ChargeParams();
        params.setEdyNo(EDY_NO);
        params.setIdm(IDM);
        params.username = "Edy Member";
        params.accountId = "edy.member";
        params.accountKey = "pass1234";
        params.option = "";
        // the caller's screen starts it with its launch method
        Intent intent = new Intent(context, ChargeConfigRppRakutenIdSelect.class)
                .putExtra("TRANSITION_PARAMETER", params).putExtra("FROM", "SELECT");
        ChargeConfigRppRakutenIdSelect screen =
                Robolectric.buildActivity(ChargeConfigRppRakutenIdSelect.class, intent).setup().get();
        Thread.sleep(600); // the app-wide double-tap guard
        AppHost.tap(screen.findViewById(R.id.csrpidsel_btn_login));

        Intent next = AppHost.nextStarted(screen);
        assertEquals(ChargeConfigComplete.class.getName(), next.getComponent().getClassName());
        assertEquals("3", state.cardByEdyNo(EDY_NO).chargeMethod);
    }
}
