/*
 * Checks two routes through the help screen started from the top page's help entry: its point-card
 * button leads to RPointCardHelp, and, after the screen is recreated, its online-balance button
 * leads to OnlineBalanceMenu. The second test does not take the started activity directly; it
 * captures the intent and builds HelpPage from it with Robolectric so that recreate can be called
 * on the controller.
 */
package topmenu;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import app.edy.errors.ApplicationShareInfo;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.top.HelpPage;
import jp.belvevio.edyapp.android.view.top.RPointCardHelp;
import jp.belvevio.edyapp.android.view.top.TopPage;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import jp.belvevio.edyapp.testing.AppHost;

/** Help: the top page's help entry opens HelpPage, whose point-card entry opens the point-card help. */
@RunWith(ManifestProvidersRunner.class)
public class HelpFromTopTest {

    @After
    public void tearDown() {
        ApplicationShareInfo.getInstance().entries.clear();
    }

    @Test
    public void theHelpEntryLeadsToThePointCardHelp() throws Exception {
        TopPage page = TopPageRun.open();

        TopPageRun.tapMenu(page, R.string.top_menu_help);

        Activity help = TopPageRun.next(page);
        assertEquals(HelpPage.class, help.getClass());
        Thread.sleep(600);
        AppHost.tap(help.findViewById(R.id.btn_r_point_card_help));
        assertEquals(RPointCardHelp.class, TopPageRun.next(help).getClass());
    }

    /** After the help page is recreated (a rotation), its online-balance entry still opens the online balance menu. */
    @Test
    public void theOnlineBalanceHelpOpensAfterARotation() throws Exception {
        TopPage page = TopPageRun.open();

        TopPageRun.tapMenu(page, R.string.top_menu_help);
        android.content.Intent[] started = new android.content.Intent[1];
        // waitFor repeats the check until getNextStartedActivity yields the intent; the
        // one-element array lets the lambda pass the intent out, since a lambda cannot assign a
        // local variable.
        TopPageRun.waitFor(() -> (started[0] = org.robolectric.Shadows.shadowOf(page).getNextStartedActivity()) != null);
        android.content.Intent intent = started[0];
        org.robolectric.android.controller.ActivityController<HelpPage> controller =
                org.robolectric.Robolectric.buildActivity(HelpPage.class, intent).setup();
        // recreate tears down the activity and builds it again, as a rotation does, and get
        // returns the new instance, so the button is looked up in the rebuilt views.
        controller.recreate();
        HelpPage help = controller.get();
        Thread.sleep(600);
        // The button tapped here belongs to the recreated instance; the assertion shows its
        // handler still starts OnlineBalanceMenu.
        AppHost.tap(help.findViewById(R.id.btn_online_balance_help));
        assertEquals(jp.belvevio.edyapp.android.view.top.OnlineBalanceMenu.class, TopPageRun.next(help).getClass());
    }
}
