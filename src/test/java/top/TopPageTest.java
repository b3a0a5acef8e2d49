package top;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.top.TopPage;
import jp.belvevio.edyapp.android.view.top.fragment.TabCardNotLoggedInFragment;
import jp.belvevio.edyapp.testing.AppHost;
import toppage.TopPageParams;

/**
 * J03: the top page as Start's routing opens it (TopPage.startTopPage with a TopPageParams.Builder)
 * and its tabs; the tab a TopPageTransition asks for.
 */
@RunWith(RobolectricTestRunner.class)
public class TopPageTest {

    /** Opens the top page with the intent StartupChecker builds and runs it until it settles. */
    private static TopPage open(TopPageParams.TopPageTransition transition) {
        Intent intent = TopPage.createIntent(RuntimeEnvironment.getApplication(), transition, false);
        Activity activity = AppHost.settle(intent);
        assertTrue(AppHost.describe(activity), activity instanceof TopPage);
        return (TopPage) activity;
    }

    private static Fragment tabFragment(TopPage page) {
        return page.getSupportFragmentManager().findFragmentById(R.id.top_page_container);
    }

    @Test
    public void j03_topPageOpensWithItsTabs() {
        TopPage page = open(new TopPageParams.Builder());

        List<String> texts = AppHost.texts(page.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("おサイフケータイ"));
        assertTrue(texts.toString(), texts.contains("カード"));
        TabLayout tabs = page.findViewById(R.id.top_page_tabs);
        assertEquals(TopPageParams.TAB_OSAIFU, tabs.getSelectedTabPosition());
    }

    @Test
    public void transitionToTheCardTabShowsTheLoginPromptWhileLoggedOut() {
        TopPageParams.TopPageTransition transition = new TopPageParams.TopPageTransition();
        transition.tab = TopPageParams.TAB_CARD;

        TopPage page = open(transition);

        TabLayout tabs = page.findViewById(R.id.top_page_tabs);
        assertEquals(TopPageParams.TAB_CARD, tabs.getSelectedTabPosition());
        assertTrue(tabFragment(page) instanceof TabCardNotLoggedInFragment);
        assertTrue(AppHost.texts(page.getWindow().getDecorView()).contains("ログインしてカードを表示"));

        tabs.getTabAt(TopPageParams.TAB_OSAIFU).select();
        AppHost.idle();
        assertEquals(TopPageParams.TAB_OSAIFU, page.pageModel.tab);
    }

    @Test
    public void aCardToShowOpensTheCardTab() {
        TopPageParams.TopPageTransition transition = new TopPageParams.TopPageTransition();
        transition.cardId = "9999888877776666";

        TopPage page = open(transition);

        assertEquals(TopPageParams.TAB_CARD, page.pageModel.tab);
        assertEquals(TopPageParams.TopPageKind.NORMAL, page.pageModel.kind);
    }

    @Test
    public void aChargeTransitionMarksThePageForCharging() {
        TopPageParams.TopPageTransition transition = new TopPageParams.TopPageTransition();
        transition.action = TopPageParams.TopPageTransition.TransactionAction.CHARGE;
        transition.edyNo = "1234567890123456";

        TopPage page = open(transition);

        assertEquals(TopPageParams.TopPageKind.CHARGE, page.pageModel.kind);
        assertEquals("1234567890123456", page.pageModel.edyNo);
    }
}
