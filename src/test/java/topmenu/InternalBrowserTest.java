package topmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import app.edy.errors.ApplicationShareInfo;
import app.model2.BaseRecord;
import app.model2.StateHolder;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.activity.InternalBrowser;
import jp.belvevio.edyapp.android.view.top.TopPage;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import jp.belvevio.edyapp.testing.AppHost;

/**
 * In-app browser, opened as the flows open it (InternalBrowser.launch with the page's URL in edyNumber and
 * the card number in the record): it loads the page; its footer leads back to the top page and closes.
 */
@RunWith(ManifestProvidersRunner.class)
public class InternalBrowserTest {

    private static final String URL = "http://127.0.0.1:18080/info/notice.html";

    @After
    public void tearDown() {
        ApplicationShareInfo.getInstance().entries.clear();
    }

    /** The notice page to open for the top page's card. */
    private static StateHolder.ConnectionState noticeConnection() {
        StateHolder.ConnectionState connection = new StateHolder.ConnectionState();
        connection.edyNumber = URL;
        connection.baseRecord = new BaseRecord();
        connection.baseRecord.label = TopPageRun.EDY_NO;
        return connection;
    }

    @Test
    public void theBrowserLoadsThePageAndItsFooterLeadsToTheTopPage() throws Exception {
        TopPage page = TopPageRun.open();
        InternalBrowser.launch(page, noticeConnection());

        Activity browser = TopPageRun.next(page);
        assertEquals(InternalBrowser.class, browser.getClass());
        WebView web = browser.findViewById(R.id.common_web_view);
        assertEquals(URL, shadowOf(web).getLastLoadedUrl());
        View footer = browser.findViewById(R.id.footer);
        assertEquals(View.VISIBLE, footer.getVisibility());

        Thread.sleep(600);
        AppHost.tap(footer);
        Activity top = TopPageRun.next(browser);
        assertEquals(TopPage.class, top.getClass());
        assertTrue(browser.isFinishing());
    }

    @Test
    public void theBrowserTurnedBeforeThePageFinishedLoadsThePageAgain() throws Exception {
        TopPage page = TopPageRun.open();
        InternalBrowser.launch(page, noticeConnection());
        Intent[] started = new Intent[1];
        TopPageRun.waitFor(() -> (started[0] = shadowOf(page).getNextStartedActivity()) != null);

        // The page has not finished loading when the screen is rebuilt (e.g. the phone is turned).
        ActivityController<InternalBrowser> browser = Robolectric.buildActivity(InternalBrowser.class, started[0]).setup();
        browser.recreate();

        WebView web = browser.get().findViewById(R.id.common_web_view);
        assertEquals(URL, shadowOf(web).getLastLoadedUrl());
    }
}
