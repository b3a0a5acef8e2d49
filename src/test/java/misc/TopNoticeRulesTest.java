package misc;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import announcement.AnnouncementModel;
import app.edy.errors.ApplicationShareInfo;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.announcement.TopAnnouncement;
import jp.belvevio.edyapp.android.view.top.TopPage;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import topmenu.TopPageRun;

/**
 * Rules of the top page's notice areas: news and notices both new open the announcements on both pages; once
 * opened, the same news does not show the bell again; an urgent notice not meant for this app leaves its area hidden.
 */
@RunWith(ManifestProvidersRunner.class)
public class TopNoticeRulesTest {

    @After
    public void tearDown() {
        AppHost.stopServer();
        System.clearProperty("duc.stub.news");
        System.clearProperty("duc.stub.notices");
        System.clearProperty("duc.stub.urgency");
        ApplicationShareInfo.getInstance().entries.clear();
    }

    @Test
    public void openedNewsDoesNotShowTheBellAgain() throws Exception {
        System.setProperty("duc.stub.news", "20261216-03"); // not the id the areas test opens (the app keeps the handled id)
        System.setProperty("duc.stub.notices", "20261210-01");
        AppHost.startServer();
        TopPage page = TopPageRun.open();
        View bell = page.findViewById(R.id.news_area_fragment);
        TopPageRun.waitFor(() -> false); // both loads answer within the wait
        assertEquals(View.VISIBLE, bell.getVisibility());
        Thread.sleep(600); // the app-wide double-tap guard
        AppHost.tap(bell);
        TopAnnouncement shown = (TopAnnouncement) TopPageRun.next(page);
        assertEquals(AnnouncementModel.Parameter.DisplayType.BOTH, shown.parameter.pageType);

        TopPage again = TopPageRun.open();
        TopPageRun.waitFor(() -> false); // both loads answer within the wait
        assertEquals(View.GONE, again.findViewById(R.id.news_area_fragment).getVisibility());
    }

    @Test
    public void anUrgentNoticeForAnotherAppStaysHidden() throws Exception {
        System.setProperty("duc.stub.urgency", "iOS版のお知らせ~https://edy.belvevio.jp/info/ios.html~iosedyapp");
        AppHost.startServer();
        TopPage page = TopPageRun.open();
        TopPageRun.waitFor(() -> false);

        assertEquals(View.GONE, page.findViewById(R.id.urgency_area_fragment).getVisibility());
        assertEquals("", ((android.widget.TextView) page.findViewById(R.id.urgency_area_textView)).getText().toString());
    }
}
