/*
 * Starts the member select screen directly with a SelectParameter. A card list is given to the
 * server through the duc.stub.cards property, and the card is recorded in the app database. The
 * select's login button leads to RakutenPointInput, whose own login runs the shared SignInFlow
 * browser and delivery steps. The confirmation dialog that follows is accepted, and the test
 * checks the completion intent, the server card's programme and member, and the completion
 * screen's text. The teardown clears the property, the shared entries and the database helper
 * instance, so later tests see none of them.
 */
package points;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import app.database.AppDatabaseHelper;
import app.edy.errors.ApplicationShareInfo;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.point.RakutenPointComplete;
import jp.belvevio.edyapp.android.view.point.RakutenPointInput;
import jp.belvevio.edyapp.android.view.point.RakutenPointRakutenIdSelect;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import model.RakutenIdSelectState;
import server.duc.DucState;
import topmenu.TopPageRun;

/**
 * The member-ID point link's member select and link screen (opened by nothing in the first commit:
 * the select is started with the intent it reads): its login button opens the link screen, whose
 * login signs the member in; the member confirms and the card's points are linked to the member's
 * member-ID programme, and the completion opens for the card.
 */
@RunWith(ManifestProvidersRunner.class)
public class RakutenPointLinkScreensTest extends login.SignInFlow {

    private static final String EDY_NO = "2000123412341234";
    private static final String IDM = "0123456789ABCDEF";

    @After
    public void stopServer() {
        AppHost.stopServer();
        System.clearProperty("duc.stub.cards");
        ApplicationShareInfo.getInstance().entries.clear();
        AppDatabaseHelper.Companion.setInstance(null);
    }

    @Test
    public void theMemberSignsInConfirmsAndTheCardsPointsAreLinked() throws Exception {
        // The property value joins the card number, IDm and a flag with colons, and stopServer
        // clears it again.
        System.setProperty("duc.stub.cards", EDY_NO + ":" + IDM + ":true");
        DucState state = AppHost.startServer();
        state.pointIssuers.put("P400", "会員IDのポイント");
        state.rakutenPointIssuer = "P400";
        AppDatabaseHelper.Companion.setInstance(null);
        AppHost.recordCard(EDY_NO, IDM);

        RakutenIdSelectState.SelectParameter parameter = new RakutenIdSelectState.SelectParameter();
        // The parameter's rakutenId and memberId fields carry the card number and IDm here.
        parameter.rakutenId = EDY_NO;
        parameter.memberId = IDM;
        RakutenPointRakutenIdSelect select = Robolectric.buildActivity(RakutenPointRakutenIdSelect.class,
                new Intent(app, RakutenPointRakutenIdSelect.class).putExtra("TRANSITION_PARAMETER", parameter)).setup().get();
        Thread.sleep(600);
        select.findViewById(R.id.pris_btn_login).performClick();
        Intent toInput = AppHost.nextStarted(select);
        assertEquals(RakutenPointInput.class.getName(), toInput.getComponent().getClassName());

        RakutenPointInput input = Robolectric.buildActivity(RakutenPointInput.class, toInput).setup().get();
        Thread.sleep(600);
        input.findViewById(R.id.button_login).performClick();
        Login login = loginScreenOf(input);
        browserStep(login, "pass1234");
        deliverToLoginScreen(login);

        Fragment[] dialog = new Fragment[1];
        // The confirmation appears only after the sign-in completes, so the test polls the
        // fragment manager until the tagged fragment holds an AlertDialog.
        TopPageRun.waitFor(() -> (dialog[0] = input.getSupportFragmentManager()
                .findFragmentByTag("STANDARD_DIALOG_FRAGMENT_TAG")) != null
                && ((DialogFragment) dialog[0]).getDialog() instanceof AlertDialog);
        AlertDialog confirm = (AlertDialog) ((DialogFragment) dialog[0]).getDialog();
        assertTrue(AppHost.describe(input), AppHost.describe(input).contains("ポイントを連携してよろしいですか？"));
        Thread.sleep(600);
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        Intent complete = AppHost.nextStarted(input);
        assertEquals(RakutenPointComplete.class.getName(), complete.getComponent().getClassName());
        assertEquals("P400", state.cardByEdyNo(EDY_NO).pointIssuerId);
        assertEquals("member-0001", state.cardByEdyNo(EDY_NO).myPageMember);
        // The completion activity is built from the captured intent only to check that its screen
        // shows point text.
        assertTrue(AppHost.describe(Robolectric.buildActivity(RakutenPointComplete.class, complete).setup().get())
                .contains("ポイント"));
    }
}
