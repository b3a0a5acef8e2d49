package cards;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import jp.belvevio.edyapp.android.view.history.CenterHistoryWebViewActivity;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;

/**
 * Centre history: the screen opens the history site's page it is started with, for the card it names
 * (no first-commit screen starts it; it is started with its two extras, edyNo and startupUrl).
 */
@RunWith(ManifestProvidersRunner.class)
public class CenterHistoryTest {

    @Test
    public void theScreenOpensItsStartupPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CenterHistoryWebViewActivity.class)
                .putExtra("edyNo", "2000000000000001")
                .putExtra("startupUrl", "https://history.edy.belvevio.jp/history/top");
        CenterHistoryWebViewActivity screen = Robolectric.buildActivity(CenterHistoryWebViewActivity.class, intent)
                .setup().get();

        assertEquals("https://history.edy.belvevio.jp/history/top", shadowOf(screen.webView).getLastLoadedUrl());
    }
}
