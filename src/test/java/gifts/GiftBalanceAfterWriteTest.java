package gifts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.felicanetworks.mfc.ChipStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.gift.GiftChargeListDetail;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import topmenu.TopPageRun;

/**
 * After a gift is written the app holds the card's new balance, so the collective receive that follows
 * preselects only what still fits under the holding limit (it preselected by the balance read before the gift
 * and took the chip over its limit).
 */
@RunWith(ManifestProvidersRunner.class)
public class GiftBalanceAfterWriteTest {

    @After
    public void tearDown() {
        System.clearProperty("duc.stub.gifts");
        new GiftReceiveOnScreenTest().tearDown();
    }

    @Test
    public void theCollectiveReceiveAfterOneGiftKeepsUnderTheHoldingLimit() throws Exception {
        System.setProperty("duc.stub.gifts", "1500,1200,400");
        GiftChargeListDetail detail = (GiftChargeListDetail) GiftReceiveOnScreenTest.openGifts(R.string.top_menu_gift, 48000, 3);
        ListView gifts = detail.findViewById(R.id.list_of_gift);
        int row = 0;
        while (!AppHost.texts(gifts.getChildAt(row)).contains("1,500")) {
            row++;
        }
        Thread.sleep(600);
        AppHost.tap(gifts.getChildAt(row).findViewById(R.id.btn_gift_charge));
        TopPageRun.waitFor(() -> ChipStore.get().getBalance() == 49500 && gifts.getAdapter().getCount() == 2);
        assertEquals(AppHost.describe(detail), 2, gifts.getAdapter().getCount());

        // receive all: 49,500 + 400 fits under 50,000, the 1,200 no longer does
        Thread.sleep(600);
        AppHost.tap(detail.findViewById(R.id.btn_exec));
        AppHost.idle();
        Thread.sleep(600);
        AppHost.tap(detail.findViewById(2131296791));
        TopPageRun.waitFor(() -> {
            ListView shown = detail.findViewById(R.id.list_of_gift);
            return shown != null && shown != gifts && shown.getAdapter() != null && shown.getAdapter().getCount() == 1;
        });

        assertEquals(AppHost.describe(detail), 49900, ChipStore.get().getBalance());
        ListView left = detail.findViewById(R.id.list_of_gift);
        assertEquals(1, left.getAdapter().getCount());
        assertTrue(AppHost.texts(left.getAdapter().getView(0, null, left)).contains("1,200"));
    }
}
