/*
 * Opens each end screen of the migration flows through Robolectric with the extras its caller
 * would put on the intent, then taps its closing control and checks that the next started activity
 * is the top page. The four helpers are independent and keep no state. open builds and runs an
 * activity, intent addresses a screen in the application context, tap pauses before tapping, and
 * assertLeftForTopPage reads the start the activity's shadow recorded. Every test builds its own
 * screen, so one test's recorded starts are not read by another.
 */
package migration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;

import app.charge.state.ResultState;
import app.charge.state.ResultStore;
import app.model.store.UsageStats;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.melmebex.ChargeSettingComplete;
import jp.belvevio.edyapp.android.view.melmebex.ReceiptAmountOverError;
import jp.belvevio.edyapp.android.view.melmebex.ReceiptComplete;
import jp.belvevio.edyapp.android.view.rpp.RppEdyLinkCancelComplete;
import jp.belvevio.edyapp.android.view.rpp.RppUpDownComplete;
import jp.belvevio.edyapp.android.view.top.TopPage;
import jp.belvevio.edyapp.testing.AppHost;

/**
 * The end screens of the unlink, the move between chip and account and the receiving side of
 * the device change, opened with the intents their callers build: each shows its result and its
 * button (or back) leads to the top page.
 */
@RunWith(ManifestProvidersRunner.class)
public class MigrationEndScreensTest {

    /**
     * setup() runs the activity through create, start, resume and visible, so its views are laid
     * out and findViewById can be used on the returned instance straight away.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static Intent intent(Class<?> screen) {
        return new Intent(ApplicationProvider.getApplicationContext(), screen);
    }

    /**
     * getNextStartedActivity takes the recorded intent off the shadow's queue, so each call sees
     * the next start and not the same one again.
     */
    private static void assertLeftForTopPage(Activity screen) {
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(TopPage.class.getName(), next.getComponent().getClassName());
    }

    /**
     * The pause comes before every tap, so a tap right after setup, or a second tap in the same
     * test, is not dropped as a repeat.
     */
    private static void tap(Activity screen, int id) throws InterruptedException {
        Thread.sleep(600); // the app-wide double-tap guard uses the real clock
        AppHost.tap(screen.findViewById(id));
    }

    @Test
    public void receiptCompleteLeadsToTheTopPage() throws Exception {
        // ReceiptAmountViewModel / RppMobileChangeRakutenIdAuth: TRANSITION_PARAMETER is the result entry
        Intent intent = intent(ReceiptComplete.class).putExtra("TRANSITION_PARAMETER", new ResultStore.ResultEntry());
        // An empty result entry is enough for the screen to build and show its OK button.
        ReceiptComplete screen = open(ReceiptComplete.class, intent);

        // OK both starts the top page and finishes this screen, so the completion does not stay
        // behind the top page.
        tap(screen, R.id.ok_btn);
        assertLeftForTopPage(screen);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void receiptOverTheLimitIsRefusedAndLeadsToTheTopPage() throws Exception {
        // An empty result detail leaves both amounts at zero.
        Intent intent = intent(ReceiptAmountOverError.class)
                .putExtra("TRANSITION_PARAMETER", new ResultState.ResultDetail());
        ReceiptAmountOverError screen = open(ReceiptAmountOverError.class, intent);

        // Zero is shown as the bare string "0", with no separator or unit.
        assertEquals("0", ((TextView) screen.findViewById(R.id.deposited_amount)).getText().toString());
        assertEquals("0", ((TextView) screen.findViewById(R.id.balance_after_deposit)).getText().toString());
        tap(screen, R.id.ok_btn);
        assertLeftForTopPage(screen);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void chargeSettingCompleteTellsWhetherTheFirstChargeIsLocked() throws Exception {
        // The boolean extra init_lock_enabled chooses the message and the lock note: true gives
        // charge_setting_complete and a visible lock_info.
        ChargeSettingComplete locked = open(ChargeSettingComplete.class,
                intent(ChargeSettingComplete.class).putExtra("init_lock_enabled", true));
        assertEquals(locked.getString(R.string.charge_setting_complete),
                ((TextView) locked.findViewById(R.id.comment)).getText().toString());
        assertEquals(View.VISIBLE, locked.findViewById(R.id.lock_info).getVisibility());

        // With no extra at all the screen shows the no-lock message and hides lock_info (GONE),
        // the same as false.
        ChargeSettingComplete open = open(ChargeSettingComplete.class, intent(ChargeSettingComplete.class));
        assertEquals(open.getString(R.string.charge_setting_complete_no_lock),
                ((TextView) open.findViewById(R.id.comment)).getText().toString());
        assertEquals(View.GONE, open.findViewById(R.id.lock_info).getVisibility());

        // Only the second instance is tapped, and here only the start of the top page is checked,
        // not whether the screen finishes.
        tap(open, R.id.btn_close);
        assertLeftForTopPage(open);
    }

    @Test
    public void unlinkCompleteClosesToTheTopPage() throws Exception {
        // RppEdyLinkCancelConfirm opens it with a plain intent once the unlink succeeded
        RppEdyLinkCancelComplete screen = open(RppEdyLinkCancelComplete.class, intent(RppEdyLinkCancelComplete.class));

        tap(screen, R.id.close_button);
        assertLeftForTopPage(screen);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void moveCompleteShowsTheAmountsAndBackGoesToTheTopPage() throws Exception {
        // The three counters come back formatted with thousands separators, so 3000 shows as
        // "3,000" and 12000 as "12,000".
        UsageStats.UsageCounters counters = new UsageStats.UsageCounters();
        counters.firstCount = 3000;
        counters.secondCount = 1000;
        counters.thirdCount = 12000;
        RppUpDownComplete screen = open(RppUpDownComplete.class,
                intent(RppUpDownComplete.class).putExtra("TRANSITION_PARAMETER", counters));

        assertEquals("3,000", ((TextView) screen.findViewById(R.id.first_count)).getText().toString());
        assertEquals("1,000", ((TextView) screen.findViewById(R.id.second_count)).getText().toString());
        assertEquals("12,000", ((TextView) screen.findViewById(R.id.third_count)).getText().toString());
        // On this screen it is the back button, not an OK button, that leads to the top page.
        tap(screen, R.id.back_button);
        assertLeftForTopPage(screen);
        assertTrue(screen.isFinishing());
    }
}
