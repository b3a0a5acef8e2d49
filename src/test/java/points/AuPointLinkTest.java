/*
 * Walks the points menu from the top page to AUPointInput, follows the return from the outside
 * sign-in page to PointConfirm, and then checks that the server links the card. The test registers
 * P300 as the service's issuer for this programme. It reads the sign-in page and the return URL
 * from the web fragment's arguments and plays the return by passing that URL, with an ID appended,
 * to the WebView's client. Each tap follows a 600 ms pause, and each screen is reached through
 * TopPageRun.next.
 */
package points;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import app.edy.errors.ApplicationShareInfo;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.PointStartAuthAuIdResultBean;
import jp.belvevio.edyapp.android.view.point.AUPointInput;
import jp.belvevio.edyapp.android.view.point.PointConfirm;
import jp.belvevio.edyapp.android.view.top.TopPage;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import server.duc.DucState;
import topmenu.TopPageRun;

/**
 * Point link, the au programme: the point list's choice gets process type 5, so PointSelect opens AUPointInput, which asks
 * the service to start the au sign-in (point_start_auth_au_id) and opens au's page posted with the return URL; when
 * au sends the member back there, the service reads the au ID from it (point_get_au_info) and PointConfirm shows it;
 * confirming links the card to the au programme.
 */
@RunWith(ManifestProvidersRunner.class)
public class AuPointLinkTest {

    @After
    public void tearDown() {
        // ApplicationShareInfo is a single process-wide instance, so its entries are cleared to
        // keep this run's data out of later tests.
        ApplicationShareInfo.getInstance().entries.clear();
        AppHost.stopServer();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theAuIdSentBackFromAusSignInIsLinked() throws Exception {
        DucState state = AppHost.startServer();
        state.pointIssuers.put("P300", "auポイント");
        state.auPointIssuer = "P300";
        TopPage page = TopPageRun.open();
        // Starts the points flow from the top page's method directly, not from its menu.
        page.onPointsRequested();
        Activity setting = TopPageRun.next(page);
        Thread.sleep(600);
        AppHost.tap(setting.findViewById(R.id.point_select_pointselect_button));
        Activity select = TopPageRun.next(setting);
        LinearLayout list = select.findViewById(R.id.ll_select_point_list);
        // The point list is filled after a load, so the tap waits for its first row.
        TopPageRun.waitFor(() -> list.getChildCount() > 0);
        Thread.sleep(600);
        AppHost.tap(list.getChildAt(0).findViewById(R.id.rl_point_left));
        // The change button is looked up until it is present after the row choice, and only then
        // tapped.
        TopPageRun.waitFor(() -> select.findViewById(R.id.point_button_current_change) != null);
        Thread.sleep(600);
        AppHost.tap(select.findViewById(R.id.point_button_current_change));

        FragmentActivity input = (FragmentActivity) TopPageRun.next(select);
        assertEquals(AUPointInput.class, input.getClass());
        // A one-slot array lets the lambda keep the fragment it found for the lines after the
        // wait; the wait also needs the fragment's view, the WebView used below.
        Fragment[] web = new Fragment[1];
        TopPageRun.waitFor(() -> (web[0] = input.getSupportFragmentManager()
                .findFragmentById(R.id.point_au_auth_webview)) != null && web[0].getView() != null);
        assertNotNull(AppHost.describe(input), web[0]);
        Bundle arguments = web[0].getArguments();
        // The fragment must open on the sign-in page the server gave out, and the value of the
        // first post parameter is the return URL.
        assertEquals(state.auSignInPage, arguments.getString("ARGUMENT_KEY_INITIAL_URL"));
        String back = ((List<PointStartAuthAuIdResultBean.PostParameters>)
                arguments.getSerializable("ARGUMENT_KEY_POST_PARAMETERS")).get(0).getValue();

        WebView view = (WebView) web[0].getView();
        // Loading the return URL with the AU0001234 ID appended, through the WebView's client,
        // must move the screen to PointConfirm.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, back + "&au_id=AU0001234"); // au sends back
        Activity confirm = TopPageRun.next(input);
        assertEquals(PointConfirm.class, confirm.getClass());
        LinearLayout rows = confirm.findViewById(R.id.linear_layout_confirm_point_info);
        // The first confirm row shows the ID read from the return URL.
        assertEquals("AU0001234", ((TextView) rows.getChildAt(0)
                .findViewById(R.id.text_view_confirm_discription)).getText().toString());
        Thread.sleep(600);
        AppHost.tap(confirm.findViewById(R.id.text_view_confirm_use));
        // The link is written on the server after the tap, so the test polls the card until its
        // issuer becomes P300.
        TopPageRun.waitFor(() -> "P300".equals(state.cardByEdyNo(TopPageRun.EDY_NO).pointIssuerId));
        assertEquals("P300", state.cardByEdyNo(TopPageRun.EDY_NO).pointIssuerId);
    }
}
