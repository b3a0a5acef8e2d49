/*
 * Starts PointInput directly with an intent carrying a PointViewInfo, whose next-view reply asks
 * for one 8-digit member number. It drives the screen to PointConfirm and sends the link to the
 * test server started in setUp. setUp also records the phone's card in ApplicationShareInfo, which
 * tearDown clears before stopping the server. The tests check the next button against the typed
 * value, the completion title and card state after a link to a known programme, the refusal of an
 * unknown one, and the masking of a crypted field.
 */
package points;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import app.edy.errors.ApplicationShareInfo;
import entry.AppEntry;
import felica.model.CardDetails;

import net.arnx.jsonic.JSON;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;

import java.util.function.BooleanSupplier;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.PointGetNextViewResultBean;
import jp.belvevio.edyapp.android.view.point.PointComplete;
import jp.belvevio.edyapp.android.view.point.PointConfirm;
import jp.belvevio.edyapp.android.view.point.PointInput;
import jp.belvevio.edyapp.testing.AppHost;
import point.model.PointViewHolder;
import server.duc.DucState;

/**
 * Link a point programme, from the input screen the programme list opens (PointInput, with the
 * programme's next-view reply): the typed values go through PointConfirm to the service, the card
 * is linked and PointComplete names the programme; an unknown programme is refused: no completion,
 * the card stays unlinked and the confirmation stays.
 */
@RunWith(ManifestProvidersRunner.class)
public class PointLinkTest {

    static final String EDY_NO = "2000000000000001";
    static final String IDM = "0123456789ABCDEF";

    private DucState state;

    @Before
    public void setUp() throws Exception {
        // The chip gets the same card number and IDm that inputIntent puts in the view info's code
        // and label.
        AppHost.chip("issued", EDY_NO, IDM, 1000);
        state = AppHost.startServer();
        // The phone's card as the app keeps it once the chip was read at start.
        CardDetails details = new CardDetails();
        details.edyNo = EDY_NO;
        ApplicationShareInfo.getInstance().entries.put(EDY_NO, new AppEntry(details, true));
    }

    @After
    public void tearDown() {
        ApplicationShareInfo.getInstance().entries.clear();
        AppHost.stopServer();
    }

    private static Intent inputIntent(String issuerId) {
        PointViewHolder.PointViewInfo info = new PointViewHolder.PointViewInfo();
        info.code = EDY_NO;
        info.label = IDM;
        // The reply is decoded into the service's own bean type, and only target_point's id varies
        // between tests.
        info.nextView = JSON.decode("{\"header\":{\"stat\":\"OK\"},\"process_type\":\"1\","
                + "\"target_point\":{\"point_is_id\":\"" + issuerId + "\",\"name\":\"テストポイント\"},"
                + "\"confirm_message\":\"この内容で連携します\",\"regist_btn_label\":\"連携する\","
                + "\"input_field\":[{\"field_id\":\"member_no\",\"field_order\":1,\"title\":\"会員番号\","
                + "\"type\":4,\"min_length\":8,\"max_length\":8,\"nullable\":false}]}",
                PointGetNextViewResultBean.class);
        return new Intent(ApplicationProvider.getApplicationContext(), PointInput.class)
                .putExtra("TRANSITION_PARAMETER", info);
    }

    /** Types the member number, goes on to the confirmation and sends the link. */
    private static Activity typeAndSend(String issuerId, String memberNo) throws Exception {
        Activity input = AppHost.settle(inputIntent(issuerId));
        Button next = input.findViewById(R.id.btn_point_input_next);
        // The only field is required with a minimum and maximum length of 8, so the button starts
        // disabled and the 8-digit values used here turn it on.
        assertFalse("nothing typed yet", next.isEnabled());
        LinearLayout rows = input.findViewById(R.id.linear_layout_point_input);
        ((EditText) rows.getChildAt(0).findViewById(R.id.edit_text_point_input)).setText(memberNo);
        assertTrue(next.isEnabled());
        Thread.sleep(600);
        AppHost.tap(next);
        // PointConfirm is built from the intent PointInput started, so it is reached only through
        // the next button.
        Activity confirm = AppHost.settle(shadowOf(input).getNextStartedActivity());
        assertEquals(PointConfirm.class, confirm.getClass());
        assertTrue(AppHost.texts(confirm.getWindow().getDecorView()).contains(memberNo));
        Thread.sleep(600);
        AppHost.tap(confirm.findViewById(R.id.text_view_confirm_use));
        // Returns right after the tap while the link request is still running, so callers poll for
        // its outcome.
        return confirm;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls at most 100 times with 50 ms sleeps, about five seconds, calling AppHost.idle each
        // round. It returns quietly on timeout, so the assertions that follow report any failure.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            AppHost.idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void typedValuesLinkTheCardAndTheCompletionNamesTheProgramme() throws Exception {
        // Only P100 is registered with the server; the refusal test leaves P999 unknown.
        state.pointIssuers.put("P100", "テストポイント");

        Activity confirm = typeAndSend("P100", "12345678");
        waitFor(() -> shadowOf(confirm).peekNextStartedActivity() != null);

        Activity complete = AppHost.settle(shadowOf(confirm).getNextStartedActivity());
        assertEquals(PointComplete.class, complete.getClass());
        assertEquals("テストポイントとの連携が完了しました",
                ((TextView) complete.findViewById(R.id.text_point_complete_title_label)).getText().toString());
        assertEquals("P100", state.cardByEdyNo(EDY_NO).pointIssuerId);
        // Status "1" is the linked state that LinkedCardPointSelectTest seeds for an
        // already-linked card.
        assertEquals("1", state.cardByEdyNo(EDY_NO).pointStatus);
    }

    @Test
    public void aMemberNumberOfTheWrongLengthKeepsTheNextButtonOff() {
        Activity input = AppHost.settle(inputIntent("P100"));
        LinearLayout rows = input.findViewById(R.id.linear_layout_point_input);
        ((EditText) rows.getChildAt(0).findViewById(R.id.edit_text_point_input)).setText("1234");
        assertFalse(((Button) input.findViewById(R.id.btn_point_input_next)).isEnabled());
    }

    @Test
    public void anUnknownProgrammeIsRefusedAndTheConfirmationStays() throws Exception {
        Activity confirm = typeAndSend("P999", "12345678");
        // A refusal starts no next screen, so the test instead waits for the progress dialog to
        // drop out of the describe output.
        waitFor(() -> !AppHost.describe(confirm).contains("ProgressDialogFragment"));

        assertNull(shadowOf(confirm).peekNextStartedActivity());
        assertFalse(confirm.isFinishing());
        assertNull(state.cardByEdyNo(EDY_NO).pointIssuerId);
    }

    @Test
    public void aSecretNumberFieldHidesWhatIsTyped() {
        Intent intent = inputIntent("P100");
        PointViewHolder.PointViewInfo info =
                (PointViewHolder.PointViewInfo) intent.getSerializableExtra("TRANSITION_PARAMETER");
        // The bean is read back from the intent and its only field is marked crypted before settle
        // builds the screen. The changed info is then put back into the intent.
        info.nextView.getInputField().get(0).setCrypted(true);
        Activity input = AppHost.settle(intent.putExtra("TRANSITION_PARAMETER", info));
        LinearLayout rows = input.findViewById(R.id.linear_layout_point_input);
        EditText field = rows.getChildAt(0).findViewById(R.id.edit_text_point_input);
        assertTrue(field.getTransformationMethod() instanceof PasswordTransformationMethod);
    }
}
