package misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.top.EdyMerchantListFromAutoGiftActivity;
import jp.belvevio.edyapp.android.view.top.TopPage;
import jp.belvevio.edyapp.testing.AppHost;

/** The merchant list reached after the auto-gift set-up leads (by its button or back) to the top page. */
@RunWith(ManifestProvidersRunner.class)
public class MerchantListTest {

    @Test
    public void buttonLeadsToTopPage() throws InterruptedException {
        Activity list = Robolectric.buildActivity(EdyMerchantListFromAutoGiftActivity.class,
                new Intent(ApplicationProvider.getApplicationContext(), EdyMerchantListFromAutoGiftActivity.class)).setup().get();
        Button button = list.findViewById(R.id.merchant_list_btn_store_search);
        assertEquals(list.getString(R.string.merchant_list_btn_goto_top_page), button.getText().toString());

        Thread.sleep(600); // the app-wide double-tap guard (500 ms, real clock) may hold a tap of the test before
        AppHost.tap(button);

        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(TopPage.class.getName(), next.getComponent().getClassName());
        assertTrue(list.isFinishing());
    }
}
