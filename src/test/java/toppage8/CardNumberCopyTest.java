package toppage8;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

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
 * J05: the details page opened from the top page's history tile lists the card's rows with the first commit's
 * EdyCardDetailAdapter; the card number row's action icon (CardDetailClickListener) copies the number.
 */
@RunWith(ManifestProvidersRunner.class)
public class CardNumberCopyTest {

    @After
    public void tearDown() {
        ApplicationShareInfo.getInstance().entries.clear();
    }

    @Test
    public void theNumberRowsIconCopiesTheCardNumber() throws Exception {
        AppHost.chip("issued", "2000000000000001", "0123456789ABCDEF", 1000);
        TopPage page = AppHost.topPage();
        Thread.sleep(600);
        page.openEdyHistory();
        Intent next = shadowOf(page).getNextStartedActivity();
        DetailsPage details = Robolectric.buildActivity(DetailsPage.class, next).setup().get();
        AppHost.idle();

        ListView menu = details.findViewById(R.id.details_menu_list);
        View numberRow = menu.getChildAt(0);
        assertEquals("2000 0000 0000 0001",
                ((android.widget.TextView) numberRow.findViewById(R.id.card_details_item_value)).getText().toString());
        Thread.sleep(600);
        AppHost.tap(numberRow.findViewById(R.id.card_details_item_action));

        ClipboardManager clipboard = (ClipboardManager) details.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("2000000000000001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
