/*
 * Checks that the card-issuer gift list, reached from the top page's menu, shows a remote-config
 * system message above its list and opens the message's URL when tapped. Each test writes the
 * remote values through remoteValues, then openWith starts the server, opens the top page and
 * follows the menu's started intent into the list. tearDown stops the server and empties the
 * values, so no message carries into the next test.
 */
package gifts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.remoteconfig.internal.a_2;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import app.config2.RemoteConfigManager;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.gift.EnaviChargeList;
import jp.belvevio.edyapp.android.view.top.TopPage;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import topmenu.TopPageRun;

/**
 * The card-issuer gift list opened from the top page's menu shows the e-Navi system message of the remote
 * setting enaviNotificationMessage (the first commit's RemoteConfigParseEnaviNotificationMessageJson) above the
 * list; a tap on it opens the message's page.
 */
@RunWith(ManifestProvidersRunner.class)
public class IssuerGiftNoticeTest {

    @After
    public void tearDown() throws Exception {
        AppHost.stopServer();
        remoteValues(new JSONObject());
    }

    private static void remoteValues(JSONObject values) throws Exception {
        // Hands the values, the current time and an empty JSON array to the singleton manager's
        // activated-configs cache, so they are in place before any screen opens.
        RemoteConfigManager.SingletonHolder.INSTANCE.config.activatedConfigsCache.d(new a_2(values, new Date(), new JSONArray()));
    }

    /** The card-issuer gift list as the top page's menu opens it, with this system message set. */
    private static EnaviChargeList openWith(JSONObject message) throws Exception {
        // The message object is stored as a JSON string under its key, not as a nested object.
        remoteValues(new JSONObject().put("enaviNotificationMessage", message.toString()));
        AppHost.startServer();
        TopPage page = TopPageRun.open();
        TopPageRun.tapMenu(page, R.string.top_menu_enavi_gift);
        Intent next = AppHost.nextStarted(page);
        // Fails here, with the wrong class name in the message, if the menu entry opened some
        // other screen, before the cast below can throw.
        assertEquals(EnaviChargeList.class.getName(), next.getComponent().getClassName());
        return (EnaviChargeList) TopPageRun.start(next);
    }

    @Test
    public void issuerGiftListShowsTheSystemMessageAndOpensItsPage() throws Exception {
        EnaviChargeList list = openWith(
                new JSONObject().put("message", "<b>Maintenance</b> tonight").put("url", "https://example.com/enavi"));

        assertEquals(View.VISIBLE, list.binding.infoFrame.getVisibility());
        // Markup in the message is dropped for display: "<b>Maintenance</b> tonight" is shown as
        // "Maintenance tonight".
        assertEquals("Maintenance tonight", ((TextView) list.binding.infoBinding.titleView).getText().toString());

        Thread.sleep(600);
        AppHost.tap(((View) list.binding.infoBinding.container));
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertNotNull(AppHost.describe(list), opened);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The tap opens the message's url field through a plain ACTION_VIEW intent.
        assertEquals("https://example.com/enavi", opened.getDataString());
    }

    @Test
    public void aMessageWithoutItsPageIsNotShown() throws Exception {
        EnaviChargeList list = openWith(new JSONObject().put("message", "Maintenance tonight"));

        // With no url field, the whole info frame is hidden, not only the link.
        assertEquals(View.GONE, list.binding.infoFrame.getVisibility());
    }
}
