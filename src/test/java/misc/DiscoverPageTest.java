/*
 * Writes a one-app partner list, parsed from JSON, to the cached-list path from DiscoverUtil, then
 * starts DiscoverPage and waits for its grid to fill. The grid must hold exactly that one app,
 * with its cell showing the alternative name and the message view not visible.
 */
package misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.widget.GridView;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import org.robolectric.shadows.ShadowLooper;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.top.DiscoverPage;
import jp.co.valvilio.sdtd.discover.DiscoverManager;
import jp.co.valvilio.sdtd.discover.DiscoverUtil;
import jp.co.valvilio.sdtd.discover.models.DiscoverAppList;

/** The discover page opens and shows the partner apps of the last list received. */
@RunWith(ManifestProvidersRunner.class)
public class DiscoverPageTest {

    @Test
    public void showsCachedPartnerApps() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        DiscoverAppList list = DiscoverManager.Source.parse(
                "{\"apps\":[{\"appId\":\"jp.example.travel\",\"name\":\"Travel\",\"alternativeName\":\"トラベル\"}]}");
        // The list is written with Java serialization before the activity is built, so it is
        // already on file when the page starts.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(DiscoverUtil.getAppListFilePath(context)))) {
            out.writeObject(list);
        }

        Activity page = Robolectric.buildActivity(DiscoverPage.class).setup().get();
        GridView grid = page.findViewById(R.id.discover_gridview);
        assertNotNull(grid);
        // Polls up to 50 times, sleeping 100 ms and running queued main-looper tasks each round
        // (about 5 seconds at most), and stops as soon as the adapter has any item.
        for (int i = 0; i < 50 && grid.getAdapter().getCount() == 0; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, grid.getAdapter().getCount());
        // Position 0 with no convertView gives a fresh cell, whose text must be the JSON's
        // alternativeName rather than its name.
        TextView cell = (TextView) grid.getAdapter().getView(0, null, grid);
        assertEquals("トラベル", cell.getText().toString());
        assertTrue(page.findViewById(R.id.discover_message).getVisibility() != android.view.View.VISIBLE);
    }
}
