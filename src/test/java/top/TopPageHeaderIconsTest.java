package top;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import app.edy.errors.ApplicationShareInfo;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.top.TopPage;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;

/**
 * The top page's header icons (the first commit's TopPage$6 and $7 listeners) open their web pages in the
 * phone's browser: the point-card barcode page and the merchant page.
 */
@RunWith(ManifestProvidersRunner.class)
public class TopPageHeaderIconsTest {

    @After
    public void tearDown() {
        ApplicationShareInfo.getInstance().entries.clear();
    }

    @Test
    public void theHeaderIconsOpenTheirPages() throws Exception {
        AppHost.chip("issued", "2000000000000001", "0123456789ABCDEF", 1000);
        TopPage page = AppHost.topPage();

        Thread.sleep(600); // the app-wide double-tap guard
        AppHost.tap(page.findViewById(R.id.top_page_barcode_icon));
        Intent barcode = AppHost.nextStarted(page);
        assertEquals(Intent.ACTION_VIEW, barcode.getAction());
        assertEquals(page.getString(R.string.top_icon_barcode_url), barcode.getDataString());

        Thread.sleep(600);
        AppHost.tap(page.findViewById(R.id.top_page_message_icon));
        Intent message = AppHost.nextStarted(page);
        assertEquals(Intent.ACTION_VIEW, message.getAction());
        assertEquals(page.getString(R.string.edy_top_edym_url), message.getDataString());
    }
}
