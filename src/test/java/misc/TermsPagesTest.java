/*
 * Walks the info and terms screens by building each activity with Robolectric, tapping a button
 * through AppHost.tap and reading the intent that the shadow recorded. AppHost.settle turns such
 * an intent into the next running activity. Buttons that leave the app are checked as ACTION_VIEW
 * intents whose data equals a URL string resource, so the tests follow the resource rather than a
 * fixed address. The version check reads the about page's text and compares it with
 * AppVersions.compareVersions. The app-information test starts from the top page through
 * TopPageRun.
 */
package misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import app.charge.AppVersions;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.top.AboutApplicationPage;
import jp.belvevio.edyapp.android.view.top.ActOnSettlementOfFundsPage;
import jp.belvevio.edyapp.android.view.top.ApplicationInformationPage;
import jp.belvevio.edyapp.android.view.top.OsaifuServiceTermes;
import jp.belvevio.edyapp.android.view.top.ServiceTermesMenu;
import jp.belvevio.edyapp.testing.AppHost;

/** App information → about page / notices page; terms menu → osaifu terms → act on settlement of funds; card terms open their outside page; about shows the version. */
@RunWith(ManifestProvidersRunner.class)
public class TermsPagesTest {

    @Test
    public void termsMenuLeadsToActOnSettlementPage() {
        // The menu is built without an intent, so it runs with no extras.
        Activity menu = Robolectric.buildActivity(ServiceTermesMenu.class).setup().get();
        AppHost.tap(((Button) menu.findViewById(R.id.hdmst_bt_osaifu)));
        // The osaifu button stays inside the app and starts OsaifuServiceTermes rather than a view
        // intent.
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(OsaifuServiceTermes.class.getName(), next.getComponent().getClassName());

        // settle builds the recorded intent into a running activity, so that its own buttons can
        // be tapped.
        Activity osaifu = AppHost.settle(next);
        AppHost.tap(((Button) osaifu.findViewById(R.id.hdmos_bt_act_of_settlement)));
        Activity act = AppHost.settle(shadowOf(osaifu).getNextStartedActivity());
        assertTrue(act instanceof ActOnSettlementOfFundsPage);
        // Collects every text under the decor view and looks for the act text resource among them,
        // so a change of layout alone does not fail the test.
        assertTrue(AppHost.texts(act.getWindow().getDecorView())
                .contains(act.getString(R.string.act_on_settlement_text)));
    }

    @Test
    public void cardTermsOpenTheirPage() {
        Activity menu = Robolectric.buildActivity(ServiceTermesMenu.class).setup().get();
        AppHost.tap(((Button) menu.findViewById(R.id.hdmst_bt_card)));
        Intent view = shadowOf(menu).getNextStartedActivity();
        // Card terms leave the app: a view intent whose data is the url_terms_card string.
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(menu.getString(R.string.url_terms_card), view.getDataString());
    }

    @Test
    public void aboutPageShowsVersion() {
        Activity about = AppHost.settle(new Intent(ApplicationProvider.getApplicationContext(), AboutApplicationPage.class));
        String shown = ((TextView) about.findViewById(R.id.version)).getText().toString();
        // the manifest's versionName: a dotted number, not older than 5.4.4
        assertTrue(shown, shown.matches("バージョン \\d+(\\.\\d+)+"));
        // Only the number after the label is compared with "5.4.4"; the test fails only when
        // compareVersions answers NEWER_VERSION2.
        assertFalse(shown, AppVersions.VersionComparison.NEWER_VERSION2.equals(
                AppVersions.compareVersions(shown.substring("バージョン ".length()), "5.4.4")));
    }

    @Test
    public void appInformationOpensAboutAndNotices() throws Exception {
        // from the top page's menu, as the app opens it
        jp.belvevio.edyapp.android.view.top.TopPage page = topmenu.TopPageRun.open();
        // The menu item is found by its label's string resource.
        topmenu.TopPageRun.tapMenu(page, R.string.top_menu_app_info);
        // next returns the activity started from the page, already running.
        Activity info = topmenu.TopPageRun.next(page);
        assertTrue(info instanceof ApplicationInformationPage);
        Thread.sleep(600); // the app-wide double-tap guard (a tap within 500 ms of the last one is ignored)
        AppHost.tap(((Button) info.findViewById(R.id.btn_about)));
        Activity about = AppHost.settle(shadowOf(info).getNextStartedActivity());
        assertTrue(about instanceof AboutApplicationPage);

        // A second wait is needed because the btn_about tap just above would put this tap inside
        // the guard.
        Thread.sleep(600);
        // This tap is on info again, not on the about page, so the start is read from info's
        // shadow.
        AppHost.tap(((Button) info.findViewById(R.id.btn_notice)));
        Intent view = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Notices open outside the app at the common_url_about resource.
        assertEquals(info.getString(R.string.common_url_about), view.getDataString());
    }
}
