/*
 * Two screen-level checks that build activities directly with Robolectric and start no server.
 * deleteCompleteReturnsToTop checks the completion message, taps the return button, and expects
 * TopPage to start while the complete screen finishes. blockedSettingShowsSetupBlock opens
 * BlackList with a ChargeSettingBlock of type CHARGE_SETTING, then checks the title and which of
 * its text views are shown.
 */
package chargeconf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import app.param.BlackListParameter;
import click.ClickTimer;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.charge.conf.card.BlackList;
import jp.belvevio.edyapp.android.view.charge.conf.card.ChargeConfigRakutenIdDeleteComplete;
import jp.belvevio.edyapp.android.view.top.TopPage;
import jp.belvevio.edyapp.testing.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;

/**
 * The charge-setting delete's end: the card charge setting deleted, the complete screen returns to the top page; a blocked card shows
 * the block screen for the operation it stopped.
 */
@RunWith(ManifestProvidersRunner.class)
public class CardChargeSettingDeleteCompleteTest {

    @Test
    public void deleteCompleteReturnsToTop() {
        ChargeConfigRakutenIdDeleteComplete screen =
                Robolectric.buildActivity(ChargeConfigRakutenIdDeleteComplete.class).setup().get();
        assertTrue(AppHost.texts(screen.getWindow().getDecorView())
                .contains(screen.getString(R.string.chargeconf_delete_complete_message)));

        // Zeroes the static last-click time so that this tap is compared against no earlier click,
        // since the test taps right after building the screen instead of pausing first.
        ClickTimer.lastClickTime = 0L;
        AppHost.tap(screen.findViewById(R.id.button_return_top));
        AppHost.idle();

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(TopPage.class.getName(), next.getComponent().getClassName());
        // The complete screen finishes itself while it starts TopPage, so it does not stay behind
        // the top page.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void blockedSettingShowsSetupBlock() {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), BlackList.class);
        intent.putExtra("TRANSITION_PARAMETER",
                new BlackListParameter.ChargeSettingBlock(BlackListParameter.ChargeSettingType.CHARGE_SETTING));
        BlackList screen = Robolectric.buildActivity(BlackList.class, intent).setup().get();

        assertEquals(screen.getString(R.string.credit_card_blocked_setup_title), screen.getTitle().toString());
        // For CHARGE_SETTING, text_black_list_view3 is shown and text_black_list_view1 is hidden;
        // the block type chooses which message appears.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.text_black_list_view3).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.text_black_list_view1).getVisibility());
    }
}
