package misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import app.edy.errors.ApplicationShareInfo;
import app.model2.BaseRecord;
import app.model2.StateHolder;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.activity.InternalBrowser;
import jp.belvevio.edyapp.android.view.top.TopPage;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import topmenu.TopPageRun;

/**
 * Rules of the in-app browser (WebViewHelper's allowed URLs, as the browser's page client applies them): a
 * listed service page loads inside; plain http outside the app, and a listed host's excluded page, go to the
 * phone's browser; a listed sign-in page counts as a service page, so back leaves it instead of the toast.
 */
@RunWith(ManifestProvidersRunner.class)
public class BrowserUrlRulesTest {

    @After
    public void tearDown() {
        ApplicationShareInfo.getInstance().entries.clear();
    }

    private static InternalBrowser open() throws Exception {
        TopPage page = TopPageRun.open();
        StateHolder.ConnectionState connection = new StateHolder.ConnectionState();
        connection.edyNumber = "http://127.0.0.1:18080/app/notice.html";
        connection.baseRecord = new BaseRecord();
        connection.baseRecord.label = TopPageRun.EDY_NO;
        InternalBrowser.launch(page, connection);
        return (InternalBrowser) TopPageRun.next(page);
    }

    /** The URL handed to the phone's browser when the page client is asked to follow this link, or null. */
    private static String outside(InternalBrowser browser, String url) {
        WebView web = browser.findViewById(R.id.common_web_view);
        WebViewClient client = shadowOf(web).getWebViewClient();
        shadowOf(browser).clearNextStartedActivities();
        boolean taken = client.shouldOverrideUrlLoading(web, url);
        Intent view = shadowOf(browser).getNextStartedActivity();
        assertEquals(url, taken, view != null);
        return view == null ? null : view.getDataString();
    }

    @Test
    public void listedPagesLoadInsideAndOthersGoToThePhonesBrowser() throws Exception {
        InternalBrowser browser = open();
        assertNull(outside(browser, "https://be1.prepaid-service.example/web/Top.do"));
        assertNull(outside(browser, "https://cash.marketplace.example/top"));
        assertEquals("http://shop.example.org/", outside(browser, "http://shop.example.org/"));
        assertEquals("https://be1.prepaid-service.example/web/IssueConfirm.do",
                outside(browser, "https://be1.prepaid-service.example/web/IssueConfirm.do"));
        assertEquals("https://be1.prepaid-service.example.evil.org/web/Top.do",
                outside(browser, "https://be1.prepaid-service.example.evil.org/web/Top.do"));
    }

    @Test
    public void backOnAListedOutsidePageLeavesIt() throws Exception {
        InternalBrowser browser = open();
        WebView web = browser.findViewById(R.id.common_web_view);
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://cash.marketplace.example/top");
        ShadowToast.reset();
        browser.onBackPressed();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(browser.isFinishing() || shadowOf(browser).getNextStartedActivity() != null);
    }
}
