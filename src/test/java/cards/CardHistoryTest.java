/*
 * Drives CardHistoryFragment inside a small FragmentActivity host that counts the fragment's
 * callbacks, with the card's details put straight into ApplicationShareInfo's shared entries map
 * under the card number. Each test builds that entry, starts the host, attaches the fragment with
 * the same number as its "cardId" argument, and lays out the list so its rows exist. It then
 * checks the row count, the row texts and which callback a tap reaches. The entries map is cleared
 * after each test so one test's card does not carry into the next.
 */
package cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.edy.errors.ApplicationShareInfo;
import entry.AppEntry;
import felica.model.CardDetails;
import jp.belvevio.edyapp.android.view.details.CardHistoryFragment;
import jp.belvevio.edyapp.testing.AppHost;
import payment.model.Transaction;

/**
 * Card details, its history tab (CardHistoryFragment as DetailsPage shows it): the trades read
 * from the card are listed newest first with date and amount; a card held over NFC whose history
 * was not read shows the placeholder rows whose read button asks the details screen to read the
 * card.
 */
@RunWith(ManifestProvidersRunner.class)
public class CardHistoryTest {

    /**
     * Card numbers used both as keys in the entries map and as the fragment's "cardId" argument;
     * the two must match for the fragment to find its card.
     */
    static final String EDY_NO = "2000000000000001";
    static final String NFC_CARD = "2000000000000002";

    /** The details screen's side of the fragment (DetailsPage implements the same callbacks). */
    public static class Host extends FragmentActivity implements CardHistoryFragment.CardHistoryCallbacks {
        /**
         * Counts onHistoryItemClicked calls; the NFC test expects 0 after a plain placeholder row
         * and 1 only after the row that holds the read button.
         */
        int readRequests;
        /**
         * Counts onSeeMoreClicked calls, reached by tapping the footer row.
         */
        int seeMore;

        @Override
        public void onHistoryItemClicked() {
            readRequests++;
        }

        @Override
        public void onSeeMoreClicked() {
            seeMore++;
        }
    }

    @After
    public void tearDown() {
        ApplicationShareInfo.getInstance().entries.clear();
    }

    /**
     * The amount goes into count and the time is fixed at 10:30:00 on the given day of one fixed
     * month, so only the day varies; trade(PAY, 1200, 12) is listed as "1,200円".
     */
    private static Transaction trade(Transaction.TransactionKind kind, int yen, int day) {
        Transaction t = new Transaction();
        t.kind = kind;
        t.count = yen;
        Calendar c = Calendar.getInstance();
        c.set(2026, Calendar.DECEMBER, day, 10, 30, 0);
        t.calendar = c;
        return t;
    }

    /**
     * commitNow attaches the fragment at once so getView is not null. The exact 1080x1920 measure
     * and layout are needed because a ListView creates no child views until it is laid out, and
     * getChildAt would otherwise return null.
     */
    private static ListView show(Host host, String cardId) {
        CardHistoryFragment fragment = new CardHistoryFragment();
        Bundle args = new Bundle();
        args.putString("cardId", cardId);
        fragment.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ShadowLooper.idleMainLooper();
        ListView list = fragment.getView().findViewById(jp.belvevio.edyapp.R.id.history_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    @Test
    public void historyReadFromTheCardIsListed() {
        CardDetails details = new CardDetails();
        details.edyNo = EDY_NO;
        details.historyList = new ArrayList<>();
        details.historyList.add(trade(Transaction.TransactionKind.GIFT, 500, 14));
        details.historyList.add(trade(Transaction.TransactionKind.PAY, 1200, 12));
        // The entry is keyed by the same number show passes as "cardId"; this card carries a
        // history list and true, unlike the NFC card's entry.
        ApplicationShareInfo.getInstance().entries.put(EDY_NO, new AppEntry(details, true));
        Host host = Robolectric.buildActivity(Host.class).setup().get();

        ListView list = show(host, EDY_NO);

        // header row, two trades, the "see more" footer
        assertEquals(4, list.getCount());
        List<String> texts = AppHost.texts(list);
        assertTrue(texts.toString(), texts.contains("2026/12/14 10:30"));
        assertTrue(texts.toString(), texts.contains("500円"));
        assertTrue(texts.toString(), texts.contains("1,200円"));
        // Position 0 is the header, so position 1 is the first trade; the adapter reports it
        // disabled, so trade rows take no item clicks.
        assertFalse(list.getAdapter().isEnabled(1));

        // Clearing the last click time keeps the tap from being swallowed as a double tap.
        app.aspect.DoubleTapAspect.lastClickTime = 0;
        // Child 3 is the footer (header, two trades, footer), so the tap reaches onSeeMoreClicked
        // once.
        AppHost.tap(list.getChildAt(3));
        assertEquals(1, host.seeMore);
    }

    @Test
    public void unreadNfcCardOffersToReadItsHistory() {
        CardDetails details = new CardDetails();
        details.edyNo = NFC_CARD;
        // No history list is set and the entry is built with false, which leads the fragment to
        // show placeholder rows.
        ApplicationShareInfo.getInstance().entries.put(NFC_CARD, new AppEntry(details, false));
        Host host = Robolectric.buildActivity(Host.class).setup().get();

        ListView list = show(host, NFC_CARD);

        // header row and five placeholder rows; the fourth placeholder holds the read button
        assertEquals(6, list.getCount());
        // Child 4 is the fourth placeholder, since the header takes position 0.
        Button read = list.getChildAt(4).findViewById(jp.belvevio.edyapp.R.id.placeholder_button);
        assertEquals(View.VISIBLE, read.getVisibility());

        app.aspect.DoubleTapAspect.lastClickTime = 0;
        // A placeholder without the button must not ask for a read.
        list.performItemClick(list.getChildAt(2), 2, 0);
        assertEquals(0, host.readRequests);
        app.aspect.DoubleTapAspect.lastClickTime = 0;  // the next tap is not a double tap
        list.performItemClick(list.getChildAt(4), 4, 0);
        assertEquals(1, host.readRequests);
    }
}
