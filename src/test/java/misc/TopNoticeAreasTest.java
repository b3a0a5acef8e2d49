/*
 * Seeds the stub server through the duc.stub.news and duc.stub.urgency properties, opens the top
 * page with TopPageRun and waits for its areas to fill from the server's answers. Taps go through
 * AppHost.tap after the double-tap wait. Their result is read either as the next activity
 * TopPageRun reports or as the intent recorded by the page's shadow. tearDown stops the server,
 * clears both properties and empties the shared entries in ApplicationShareInfo, so none of this
 * state reaches the next test.
 */
package misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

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
 * News and urgent notices: what the server publishes shows in the top page's areas; the bell of the news area
 * opens TopAnnouncement on the news page (and the bell goes away), the urgent notice's icon opens its page.
 */
@RunWith(ManifestProvidersRunner.class)
public class TopNoticeAreasTest {

    @After
    public void tearDown() {
        AppHost.stopServer();
        System.clearProperty("duc.stub.news");
        System.clearProperty("duc.stub.urgency");
        ApplicationShareInfo.getInstance().entries.clear();
    }

    @Test
    public void publishedNewsShowsTheBellWhichOpensTheAnnouncements() throws Exception {
        // Publishes two comma-separated news entries; the test only needs some news to exist for
        // the bell to show.
        System.setProperty("duc.stub.news", "20261201-01,20261215-02");
        AppHost.startServer();
        TopPage page = TopPageRun.open();
        // the bell button is the area fragment's view (it takes the fragment tag's id)
        View bell = page.findViewById(R.id.news_area_fragment);
        // The area fills only after the server answers, so the test polls for visibility rather
        // than reading it at once; the assertEquals below reports it if the wait ran out.
        TopPageRun.waitFor(() -> bell.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, bell.getVisibility());

        Thread.sleep(600); // the app-wide double-tap guard
        AppHost.tap(bell);

        Activity shown = TopPageRun.next(page);
        assertEquals(TopAnnouncement.class, shown.getClass());
        // parameter is read from the opened activity itself, so its page type and userAgent are
        // what the tap handed over; userAgent carries the card number TopPageRun.EDY_NO.
        AnnouncementModel.Parameter parameter = ((TopAnnouncement) shown).parameter;
        assertEquals(AnnouncementModel.Parameter.DisplayType.INFO, parameter.pageType);
        assertEquals(TopPageRun.EDY_NO, parameter.userAgent);
        // The bell is hidden after it has opened the news.
        assertEquals(View.GONE, bell.getVisibility());
    }

    @Test
    public void anUrgentNoticeShowsItsTitleAndOpensItsPage() throws Exception {
        // Fields are separated by "~": the title first, then the link the icon opens, then a third
        // field; the title shown must equal the first field.
        System.setProperty("duc.stub.urgency",
                "システムメンテナンスのお知らせ~https://edy.belvevio.jp/info/maintenance.html~iosedyapp|androidedyapp");
        AppHost.startServer();
        TopPage page = TopPageRun.open();
        TextView title = page.findViewById(R.id.urgency_area_textView);
        // Waits until the title is non-empty, which means the urgency answer has been applied.
        TopPageRun.waitFor(() -> title.getText().length() > 0);
        assertEquals("システムメンテナンスのお知らせ", title.getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.urgency_area_fragment).getVisibility());

        Thread.sleep(600);
        AppHost.tap(page.findViewById(R.id.urgency_area_imageView));

        // The icon opens its link outside the app, so the start is read from the page's shadow
        // rather than through TopPageRun.next.
        Intent opened = shadowOf(page).getNextStartedActivity();
        assertNotNull("the notice opened nothing", opened);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://edy.belvevio.jp/info/maintenance.html", opened.getDataString());
    }
}
