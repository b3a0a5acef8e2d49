/*
 * Drives two initial-setting password screens from the intents they are opened with, types a
 * password, clicks the next button and checks which screen starts next. The first test needs no
 * server. The second starts the stub server, gives its card an online balance, and puts a chip and
 * a shared card entry in place; it then checks that value moved from the server's record onto the
 * chip. The `app` context comes from the SignInFlow base. The @After method undoes the server, the
 * stub-card property and the shared entries, so each test starts from the same state.
 */
package initsetting;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import com.felicanetworks.mfc.ChipStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import app.edy.errors.ApplicationShareInfo;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.initsetting.InitialSettingRakutenIdAuth;
import jp.belvevio.edyapp.android.view.initsetting.InitialSettingRakutenIdSelect;
import jp.belvevio.edyapp.android.view.initsetting.RppMobileChangeRakutenIdAuth4InitSet;
import jp.belvevio.edyapp.android.view.melmebex.ReceiptComplete;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import model.PasswordAuthModel;
import server.duc.DucState;
import setupmodel.RakutenIdAuthModel;

/**
 * The initial setting's member password screens (opened by nothing in the first commit:
 * started with the intent they read): the member's password is checked at the sign-in service and
 * the member select opens for the member; before a receipt, the password is checked at the server
 * and the online value moves onto the chip, and the receipt's result opens.
 */
@RunWith(ManifestProvidersRunner.class)
public class MemberPasswordScreensTest extends login.SignInFlow {

    /**
     * Card number and IDm used by the stub-card property, the chip, the shared entry and the
     * transition parameter; the server's findCard needs both to return the card.
     */
    private static final String EDY_NO = "2000123412345679";
    private static final String IDM = "0123456789ABCDE1";

    /**
     * Runs after each test, including the first one, which starts no server.
     */
    @After
    public void stopDuc() {
        AppHost.stopServer();
        System.clearProperty("duc.stub.cards");
        ApplicationShareInfo.getInstance().entries.clear();
    }

    @Test
    public void theMembersPasswordOpensTheMemberSelect() throws Exception {
        // The parameter reaches the screen as the intent extra "TRANSITION_PARAMETER"; setup()
        // then runs create, start and resume, so the views exist before they are looked up.
        RakutenIdAuthModel.TransitionParameter parameter = new RakutenIdAuthModel.TransitionParameter();
        parameter.rakutenId = "edy.member";
        parameter.memberName = "Edy Member";
        parameter.memberInfo = new RakutenIdAuthModel.MemberInfo();
        parameter.memberInfo.memberId = "member-0001";
        InitialSettingRakutenIdAuth screen = Robolectric.buildActivity(InitialSettingRakutenIdAuth.class,
                new Intent(app, InitialSettingRakutenIdAuth.class).putExtra("TRANSITION_PARAMETER", parameter)).setup().get();
        ((EditText) screen.findViewById(R.id.rpif_et_pw)).setText("pass1234");
        // Waits out the app's tap guard so that the click on the next button is not dropped as a
        // second tap.
        Thread.sleep(600);
        screen.findViewById(R.id.id_btn_rpw_next).performClick();

        Intent next = AppHost.nextStarted(screen);
        assertEquals(InitialSettingRakutenIdSelect.class.getName(), next.getComponent().getClassName());
        // The member id goes from parameter.memberInfo.memberId into the next screen's MEMBER_ID
        // extra.
        assertEquals("member-0001", next.getStringExtra("MEMBER_ID"));
    }

    @Test
    public void thePasswordMovesTheOnlineValueOntoTheChip() throws Exception {
        // Set before startServer so that the stub server's state includes this card.
        System.setProperty("duc.stub.cards", EDY_NO + ":" + IDM + ":true");
        DucState state = AppHost.startServer();
        DucState.Card card = state.findCard(EDY_NO, IDM);
        // The server thread changes these fields while answering, so both the writes here and the
        // later read lock the state object.
        synchronized (state) {
            card.onlineLinked = true;
            card.onlineBalance = 3000;
        }
        // Puts an issued chip holding 500 in place for the screen to write to.
        AppHost.chip("issued", EDY_NO, IDM, 500);
        felica.model.CardDetails details = new felica.model.CardDetails();
        details.edyNo = EDY_NO;
        details.issuerId = IDM;
        // Registers the card's details in the app-wide shared map under its number; stopDuc clears
        // the map afterwards.
        ApplicationShareInfo.getInstance().entries.put(EDY_NO, new entry.AppEntry(details, true));

        PasswordAuthModel.TransitionParameter parameter = new PasswordAuthModel.TransitionParameter();
        parameter.idm = IDM;
        parameter.cardNo = EDY_NO;
        parameter.memberId = "edy.member";
        parameter.requestType = 1000;
        parameter.chargeMaximum = 50000;
        parameter.maximum = 50000;
        parameter.serviceSetting = new PasswordAuthModel.ServiceSetting();
        RppMobileChangeRakutenIdAuth4InitSet screen = Robolectric.buildActivity(RppMobileChangeRakutenIdAuth4InitSet.class,
                new Intent(app, RppMobileChangeRakutenIdAuth4InitSet.class).putExtra("TRANSITION_PARAMETER", parameter))
                .setup().get();
        ((EditText) screen.findViewById(R.id.rpif_et_pw)).setText("edy1234");
        Thread.sleep(600);
        screen.findViewById(R.id.id_btn_rpw_next).performClick();

        Intent next = AppHost.nextStarted(screen);
        assertEquals(ReceiptComplete.class.getName(), next.getComponent().getClassName());
        // The asserts expect 1000 to move: the 500 on the chip becomes 1500, and the 3000 held
        // online becomes 2000.
        assertEquals(1500, ChipStore.get().getBalance());
        synchronized (state) {
            assertEquals(2000, card.onlineBalance);
        }
    }
}
