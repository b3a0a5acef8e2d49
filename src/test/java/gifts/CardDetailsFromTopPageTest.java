package gifts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ApplicationProvider;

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
 * J05 as the app starts it: the top page's history tile of the phone's card opens the details page for that card,
 * which shows the balance read from the chip and the card number; tapping the number copies it; the history tab
 * shows the card's history.
 */
@RunWith(ManifestProvidersRunner.class)
public class CardDetailsFromTopPageTest {

    @After
    public void tearDown() {
        AppHost.stopServer();
        ApplicationShareInfo.getInstance().entries.clear();
    }

    @Test
    public void historyTileOpensTheCardsDetailsAndTheNumberIsCopied() throws Exception {
        AppHost.chip("issued", GiftListFromTopPageTest.EDY_NO, GiftListFromTopPageTest.IDM, 12345);
        TopPage page = AppHost.topPage();

        Thread.sleep(600);
        page.openEdyHistory();
        Intent next = shadowOf(page).getNextStartedActivity();

        assertNotNull(AppHost.describe(page), next);
        assertEquals(DetailsPage.class.getName(), next.getComponent().getClassName());
        DetailsPage details = Robolectric.buildActivity(DetailsPage.class, next).setup().get();
        AppHost.idle();
        List<String> texts = AppHost.texts(details.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("12,345"));
        assertTrue(texts.toString(), texts.contains("2000 0000 0000 0001"));

        ListView menu = details.findViewById(R.id.details_menu_list);
        Thread.sleep(600);
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
        ClipboardManager clipboard = (ClipboardManager) ApplicationProvider.getApplicationContext()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(GiftListFromTopPageTest.EDY_NO, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        ((RadioButton) details.findViewById(R.id.tab_button_history)).setChecked(true);
        AppHost.idle();
        Fragment shown = details.getSupportFragmentManager().findFragmentById(R.id.details_container);
        assertTrue(String.valueOf(shown), shown instanceof CardHistoryFragment);
        assertNotNull(details.findViewById(R.id.history_list));
    }
}
