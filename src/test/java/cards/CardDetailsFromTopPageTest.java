package cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import app.edy.errors.ApplicationShareInfo;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.details.CardHistoryFragment;
import jp.belvevio.edyapp.android.view.details.DetailsPage;
import jp.belvevio.edyapp.android.view.top.TopPage;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;

/**
 * The card details as the app starts it: the top page's history tile of the phone's card opens the details page for that card,
 * which shows the balance read from the chip and the card number; the number row's action icon (the first commit's
 * EdyCardDetailAdapter and CardDetailClickListener) copies the number; the history tab lists the trades the top page
 * read from the chip (newest first, date and amount).
 */
@RunWith(ManifestProvidersRunner.class)
public class CardDetailsFromTopPageTest {

    static final String EDY_NO = "2000000000000001";

    @After
    public void tearDown() {
        System.clearProperty("felica.chip.history");
        AppHost.stopServer();
        ApplicationShareInfo.getInstance().entries.clear();
    }

    @Test
    public void historyTileOpensTheCardsDetailsAndTheNumberIsCopied() throws Exception {
        System.setProperty("felica.chip.history", "charge,3000,2026-12-01 10:15:00;pay,520,2026-11-30 18:02:30");
        AppHost.chip("issued", EDY_NO, "0123456789ABCDEF", 12345);
        TopPage page = AppHost.topPage();

        Thread.sleep(600);
        AppHost.tap(page.findViewById(2131297217)); // the phone card's history tile
        Intent next = AppHost.nextStarted(page);
        assertEquals(DetailsPage.class.getName(), next.getComponent().getClassName());
        DetailsPage details = Robolectric.buildActivity(DetailsPage.class, next).setup().get();
        AppHost.idle();
        List<String> texts = AppHost.texts(details.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("12,345"));
        assertTrue(texts.toString(), texts.contains("2000 0000 0000 0001"));

        ListView menu = details.findViewById(R.id.details_menu_list);
        View numberRow = menu.getChildAt(0);
        assertEquals("2000 0000 0000 0001",
                ((TextView) numberRow.findViewById(R.id.card_details_item_value)).getText().toString());
        Thread.sleep(600);
        AppHost.tap(numberRow.findViewById(R.id.card_details_item_action));
        ClipboardManager clipboard = (ClipboardManager) details.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(EDY_NO, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        ((RadioButton) details.findViewById(R.id.tab_button_history)).setChecked(true);
        AppHost.idle();
        Fragment shown = details.getSupportFragmentManager().findFragmentById(R.id.details_container);
        assertTrue(String.valueOf(shown), shown instanceof CardHistoryFragment);
        List<String> trades = AppHost.texts(details.findViewById(R.id.history_list));
        assertTrue(trades.toString(), trades.contains("2026/12/01 10:15"));
        assertTrue(trades.toString(), trades.contains("3,000円"));
        assertTrue(trades.toString(), trades.contains("2026/11/30 18:02"));
        assertTrue(trades.toString(), trades.indexOf("2026/12/01 10:15") < trades.indexOf("2026/11/30 18:02"));
    }
}
