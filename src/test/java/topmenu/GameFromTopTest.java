/*
 * Checks that the top page's game entry starts Game with the chip's card number and stamps enabled
 * in its parameters, and that tapping the game's coupon footer button then starts Coupon.
 * TopPageRun opens the page, taps the menu entry and returns the activity each screen starts next.
 */
package topmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import app.edy.errors.ApplicationShareInfo;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.coupon.Coupon;
import jp.belvevio.edyapp.android.view.game.Game;
import jp.belvevio.edyapp.android.view.top.TopPage;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import jp.belvevio.edyapp.testing.AppHost;

/** Game: the top page's game entry opens Game for the chip's card; its coupon tab leads on to the coupons. */
@RunWith(ManifestProvidersRunner.class)
public class GameFromTopTest {

    @After
    public void tearDown() {
        ApplicationShareInfo.getInstance().entries.clear();
    }

    @Test
    public void theGameEntryOpensTheGameAndItsCouponTab() throws Exception {
        TopPage page = TopPageRun.open();

        TopPageRun.tapMenu(page, R.string.top_menu_game);

        Activity game = TopPageRun.next(page);
        assertEquals(Game.class, game.getClass());
        assertEquals(TopPageRun.EDY_NO, ((Game) game).model.params.edyNo);
        assertTrue(((Game) game).model.params.stampEnabled);

        // A pause comes before this tap, as before other taps in these tests.
        Thread.sleep(600);
        AppHost.tap(game.findViewById(R.id.footer_btn_coupon));
        // The coupon start is read from the game activity, which is the one that started it, not
        // from the top page.
        assertEquals(Coupon.class, TopPageRun.next(game).getClass());
    }
}
