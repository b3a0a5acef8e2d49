/*
 * Opens TopPage from TopPage.createIntent under Robolectric, with AppHost seeding an issued,
 * unissued or absent chip. Each test then checks the selected tab, the chip tab's child fragment,
 * the texts on screen and the page model. open settles the activity, then alternates main-looper
 * work with short sleeps until the chip read ends or ten seconds pass. osaifuChild and tabFragment
 * pick out the fragments that the assertions inspect. setUp clears ApplicationShareInfo's shared
 * entries before each test, so no earlier read leaks into the entry checks.
 */
package top;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.edy.errors.ApplicationShareInfo;
import entry.AppEntry;
import app.settings.BlankTabFragment;
import app.settings.ButtonFragment;
import app.settings.TabOsaifuIssuedFragment;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.top.TopPage;
import jp.belvevio.edyapp.android.view.top.fragment.TabCardFragment;
import jp.belvevio.edyapp.android.view.top.fragment.TabCardNotLoggedInFragment;
import jp.belvevio.edyapp.testing.AppHost;
import toppage.TopPageParams;

/**
 * The top page as Start's routing opens it (TopPage.startTopPage with a TopPageParams.Builder)
 * and its tabs; the tab a TopPageTransition asks for.
 */
@RunWith(ManifestProvidersRunner.class)
public class TopPageTest {

    /**
     * Sixteen digits, which the page shows in groups of four as 1234 5678 9012 3456.
     */
    private static final String EDY_NO = "1234567890123456";
    private static final String IDM = "0123456789ABCDEF";

    @Before
    public void setUp() {
        ApplicationShareInfo.getInstance().entries.clear();
    }

    /** Opens the top page with the intent StartupChecker builds and runs it until it settles. */
    private static TopPage open(TopPageParams.TopPageTransition transition) {
        Intent intent = TopPage.createIntent(RuntimeEnvironment.getApplication(), transition, false);
        // settle returns whatever activity ends up in front. The instanceof check fails with
        // AppHost's description of it when that is not TopPage.
        Activity activity = AppHost.settle(intent);
        assertTrue(AppHost.describe(activity), activity instanceof TopPage);
        TopPage page = (TopPage) activity;
        // The chip is read on the reader's own thread; its result comes back on the main looper.
        long end = System.currentTimeMillis() + 10000;
        // Each pass runs 50 ms of main-looper work, then sleeps 20 ms so the reader thread can
        // progress. The ten-second deadline makes a read that never ends fail the assertions
        // instead of hanging the test.
        while (page.isReadingChip() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            sleep();
        }
        // A last idle lets fragment changes posted by the read's result run before the assertions.
        AppHost.idle();
        return page;
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            // Restores the interrupt flag for the caller. The wait loop in open keeps going until
            // its deadline.
            Thread.currentThread().interrupt();
        }
    }

    /** What the chip tab shows: issued (balance), not issued (start button) or blank. */
    private static Fragment osaifuChild(TopPage page) {
        // Returns the first attached fragment of the three chip-tab kinds. If none is attached it
        // returns null, which fails every instanceof assertion.
        for (Fragment f : page.getSupportFragmentManager().getFragments()) {
            if (f instanceof TabOsaifuIssuedFragment || f instanceof ButtonFragment || f instanceof BlankTabFragment) {
                return f;
            }
        }
        return null;
    }

    private static Fragment tabFragment(TopPage page) {
        // The fragment in the tab container tells which tab's content is current.
        return page.getSupportFragmentManager().findFragmentById(R.id.top_page_container);
    }

    @Test
    public void topPageOpensWithItsTabs() {
        AppHost.chip("issued", EDY_NO, IDM, 800);
        // With a plain Builder, the page opens on TAB_OSAIFU.
        TopPage page = open(new TopPageParams.Builder());

        List<String> texts = AppHost.texts(page.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("おサイフケータイ"));
        assertTrue(texts.toString(), texts.contains("カード"));
        assertTrue(texts.toString(), texts.contains("ログイン"));
        // The points label stays absent while no one is logged in.
        assertFalse(texts.toString(), texts.contains("保有ポイント"));
        TabLayout tabs = page.findViewById(R.id.top_page_tabs);
        assertEquals(TopPageParams.TAB_OSAIFU, tabs.getSelectedTabPosition());
    }

    @Test
    public void topPageReadsTheChipsCardNumberAndBalance() {
        AppHost.chip("issued", EDY_NO, IDM, 12345);

        TopPage page = open(new TopPageParams.Builder());

        List<String> texts = AppHost.texts(page.getWindow().getDecorView());
        // 12345 is expected grouped as 12,345, and the card number split into blocks of four.
        assertTrue(AppHost.describe(page), texts.contains("1234 5678 9012 3456"));
        assertTrue(AppHost.describe(page), texts.contains("12,345"));
        assertTrue(osaifuChild(page) instanceof TabOsaifuIssuedFragment);
        assertEquals(EDY_NO, page.getChipEdyNo());
        AppEntry entry = ApplicationShareInfo.getInstance().getEntry(EDY_NO);
        // The read stores an entry under the card number with the chip's balance in recordIndex,
        // and marks that entry active.
        assertEquals(12345, entry.details.recordIndex);
        assertTrue(entry.isActive());
    }

    @Test
    public void aChipWithoutTheEMoneyShowsNoCardNumber() {
        // An unissued chip has no card number, so no active entry is kept and the chip tab shows
        // the start-button fragment.
        AppHost.chip("unissued", null, IDM, 0);

        TopPage page = open(new TopPageParams.Builder());

        assertNull(page.getChipEdyNo());
        assertTrue(ApplicationShareInfo.getInstance().listActive().isEmpty());
        assertTrue(osaifuChild(page) instanceof ButtonFragment);
        assertTrue(AppHost.texts(page.getWindow().getDecorView()).contains("おサイフケータイでEdyをはじめる"));
        assertFalse(AppHost.texts(page.getWindow().getDecorView()).contains("Edy番号"));
    }

    @Test
    public void withoutTheChipLibraryTheChipTabIsBlank() {
        // With the "none" chip kind, the chip tab falls back to the blank fragment and shows its
        // unavailable message instead of any card details.
        AppHost.chip("none", null, IDM, 0);

        TopPage page = open(new TopPageParams.Builder());

        assertTrue(osaifuChild(page) instanceof BlankTabFragment);
        assertNull(page.getChipEdyNo());
        assertTrue(AppHost.texts(page.getWindow().getDecorView()).contains("この端末ではおサイフケータイをご利用いただけません"));
    }

    @Test
    public void transitionToTheCardTabShowsTheLoginPromptWhileLoggedOut() {
        AppHost.chip("issued", EDY_NO, IDM, 800);
        TopPageParams.TopPageTransition transition = new TopPageParams.TopPageTransition();
        transition.tab = TopPageParams.TAB_CARD;

        TopPage page = open(transition);

        TabLayout tabs = page.findViewById(R.id.top_page_tabs);
        assertEquals(TopPageParams.TAB_CARD, tabs.getSelectedTabPosition());
        assertTrue(tabFragment(page) instanceof TabCardNotLoggedInFragment);
        assertTrue(AppHost.texts(page.getWindow().getDecorView()).contains("ログインしてカードを表示"));

        // setLoggedIn swaps the card tab's prompt for TabCardFragment and brings up the points
        // label. The idle lets that fragment transaction run.
        page.setLoggedIn(true);
        AppHost.idle();
        List<String> texts = AppHost.texts(page.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("保有ポイント"));
        assertFalse(texts.toString(), texts.contains("ログイン"));
        assertTrue(tabFragment(page) instanceof TabCardFragment);

        // Selecting the chip tab updates pageModel.tab and brings the issued fragment back.
        tabs.getTabAt(TopPageParams.TAB_OSAIFU).select();
        AppHost.idle();
        assertEquals(TopPageParams.TAB_OSAIFU, page.pageModel.tab);
        assertTrue(osaifuChild(page) instanceof TabOsaifuIssuedFragment);
    }

    @Test
    public void theChipTabChosenRightAfterTheLoginPromptsTapKeepsThePage() throws Exception {
        AppHost.chip("issued", EDY_NO, IDM, 800);
        TopPageParams.TopPageTransition transition = new TopPageParams.TopPageTransition();
        transition.tab = TopPageParams.TAB_CARD;
        TopPage page = open(transition);
        Thread.sleep(600); // the app-wide double-tap guard

        AppHost.tap(page.findViewById(R.id.card_not_logged_in_button));
        // the chip tab, within the prompt's 150 ms tap animation
        AppHost.tap(((TabLayout) page.findViewById(R.id.top_page_tabs)).getTabAt(TopPageParams.TAB_OSAIFU).view);
        // 200 ms of looper time outlasts the 150 ms animation, so anything the prompt's tap would
        // still do has run before the assertions check that the chip tab stayed.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);

        assertEquals(TopPageParams.TAB_OSAIFU, page.pageModel.tab);
        assertTrue(osaifuChild(page) instanceof TabOsaifuIssuedFragment);
    }

    @Test
    public void aCardToShowOpensTheCardTab() {
        AppHost.chip("issued", EDY_NO, IDM, 800);
        TopPageParams.TopPageTransition transition = new TopPageParams.TopPageTransition();
        // A card id with no tab set is enough to make the page open on the card tab with the
        // NORMAL kind.
        transition.cardId = "9999888877776666";

        TopPage page = open(transition);

        assertEquals(TopPageParams.TAB_CARD, page.pageModel.tab);
        assertEquals(TopPageParams.TopPageKind.NORMAL, page.pageModel.kind);
    }

    @Test
    public void aChargeTransitionMarksThePageForCharging() {
        AppHost.chip("issued", EDY_NO, IDM, 800);
        TopPageParams.TopPageTransition transition = new TopPageParams.TopPageTransition();
        // A charge action with a card number sets the page kind to CHARGE and copies the number
        // into pageModel.edyNo.
        transition.action = TopPageParams.TopPageTransition.TransactionAction.CHARGE;
        transition.edyNo = "1234567890123456";

        TopPage page = open(transition);

        assertEquals(TopPageParams.TopPageKind.CHARGE, page.pageModel.kind);
        assertEquals("1234567890123456", page.pageModel.edyNo);
    }
}
