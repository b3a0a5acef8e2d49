package cards9;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.RadioButton;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import app.edy.errors.ApplicationShareInfo;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.details.DetailsPage;
import jp.belvevio.edyapp.android.view.top.TopPage;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;

/**
 * J05's history as the app reaches it: the top page's history tile of the phone's card opens the card's details,
 * and its history tab lists the trades the top page read from the chip (newest first, date and amount).
 */
@RunWith(ManifestProvidersRunner.class)
public class CardHistoryFromChipTest {

    @After
    public void tearDown() {
        System.clearProperty("felica.chip.history");
        ApplicationShareInfo.getInstance().entries.clear();
    }

    @Test
    public void theHistoryTabListsTheTradesReadFromTheChip() throws Exception {
        System.setProperty("felica.chip.history", "charge,3000,2026-12-01 10:15:00;pay,520,2026-11-30 18:02:30");
        AppHost.chip("issued", "2000000000000001", "0123456789ABCDEF", 2480);
        TopPage page = AppHost.topPage();

        Thread.sleep(600);
        AppHost.tap(page.findViewById(2131297217)); // the phone card's history tile
        Intent next = AppHost.nextStarted(page);
        assertEquals(DetailsPage.class.getName(), next.getComponent().getClassName());
        DetailsPage details = Robolectric.buildActivity(DetailsPage.class, next).setup().get();
        ((RadioButton) details.findViewById(R.id.tab_button_history)).setChecked(true);
        AppHost.idle();

        ListView list = details.findViewById(R.id.history_list);
        List<String> texts = AppHost.texts(list);
        assertTrue(texts.toString(), texts.contains("2026/12/01 10:15"));
        assertTrue(texts.toString(), texts.contains("3,000円"));
        assertTrue(texts.toString(), texts.contains("2026/11/30 18:02"));
        assertTrue(texts.toString(), texts.indexOf("2026/12/01 10:15") < texts.indexOf("2026/11/30 18:02"));
    }
}
