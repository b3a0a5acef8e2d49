package topmenu;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import app.edy.errors.ApplicationShareInfo;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.top.DiscoverPage;
import jp.belvevio.edyapp.android.view.top.TopPage;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import jp.co.valvilio.sdtd.discover.DiscoverManager;
import jp.co.valvilio.sdtd.discover.DiscoverUtil;
import jp.co.valvilio.sdtd.discover.models.DiscoverAppList;

/**
 * Discover: the top page's discover entry opens DiscoverPage, which shows the partner apps of the last list
 * received, and no "no apps" message once they are there.
 */
@RunWith(ManifestProvidersRunner.class)
public class DiscoverFromTopTest {

    @After
    public void tearDown() {
        ApplicationShareInfo.getInstance().entries.clear();
    }

    @Test
    public void theDiscoverEntryShowsThePartnerApps() throws Exception {
        TopPage page = TopPageRun.open();
        // the partner list the discover SDK received last time, kept in its file
        DiscoverAppList list = DiscoverManager.Source.parse(
                "{\"apps\":[{\"appId\":\"jp.example.travel\",\"name\":\"Travel\",\"alternativeName\":\"トラベル\"}]}");
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(DiscoverUtil.getAppListFilePath(page)))) {
            out.writeObject(list);
        }

        TopPageRun.tapMenu(page, R.string.top_menu_discover);

        Activity discover = TopPageRun.next(page);
        assertEquals(DiscoverPage.class, discover.getClass());
        GridView grid = discover.findViewById(R.id.discover_gridview);
        TopPageRun.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("トラベル", ((TextView) grid.getAdapter().getView(0, null, grid)).getText().toString());
        // the empty-state message follows the list that arrived after the page opened
        assertEquals(View.GONE, discover.findViewById(R.id.app_list_empty).getVisibility());
    }

    @Test
    public void anEmptyListThatArrivedShowsTheEmptyTextWithoutTheSpinner() throws Exception {
        TopPage page = TopPageRun.open();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(DiscoverUtil.getAppListFilePath(page)))) {
            out.writeObject(DiscoverManager.Source.parse("{\"apps\":[]}"));
        }

        TopPageRun.tapMenu(page, R.string.top_menu_discover);

        Activity discover = TopPageRun.next(page);
        TopPageRun.waitFor(() -> discover.findViewById(R.id.app_list_empty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, discover.findViewById(R.id.discover_progress_bar).getVisibility());
    }

    @Test
    public void beforeAListArrivesThePageShowsLoadingNotEmpty() throws Exception {
        TopPage page = TopPageRun.open();
        TopPageRun.tapMenu(page, R.string.top_menu_discover);

        // no list kept and none fetched (no network here): the page is still loading
        Activity discover = TopPageRun.next(page);
        assertEquals(View.VISIBLE, discover.findViewById(R.id.discover_message).getVisibility());
        assertEquals(View.GONE, discover.findViewById(R.id.app_list_empty).getVisibility());
    }
}
