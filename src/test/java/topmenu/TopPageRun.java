package topmenu;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLooper;

import app.edy.errors.ApplicationShareInfo;
import jp.belvevio.edyapp.android.view.top.TopPage;
import jp.belvevio.edyapp.testing.AppHost;
import toppage.TopPageParams;

/** The top page with the phone's chip read, its menu as the user taps it, and the screens started from there. */
public final class TopPageRun {

    public static final String EDY_NO = "2000000000000001";
    public static final String IDM = "0123456789ABCDEF";

    private TopPageRun() {
    }

    /** Opens the top page on an issued chip (the server replacement's default card) and waits until it was read. */
    public static TopPage open() throws InterruptedException {
        ApplicationShareInfo.getInstance().entries.clear();
        AppHost.chip("issued", EDY_NO, IDM, 1000);
        Intent intent = TopPage.createIntent(RuntimeEnvironment.getApplication(),
                new TopPageParams.TopPageTransition(), false);
        TopPage page = Robolectric.buildActivity(TopPage.class, intent).setup().get();
        waitFor(() -> page.getChipEdyNo() != null);
        assertTrue(AppHost.describe(page), EDY_NO.equals(page.getChipEdyNo()));
        shadowOf(page).clearNextStartedActivities();
        return page;
    }

    /** Taps the top page's menu entry with this title. */
    public static void tapMenu(TopPage page, int titleId) throws InterruptedException {
        RoboMenu menu = new RoboMenu(page);
        page.onCreateOptionsMenu(menu);
        String title = page.getString(titleId);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (title.contentEquals(item.getTitle())) {
                Thread.sleep(600); // the app-wide double-tap guard
                page.onOptionsItemSelected(item);
                return;
            }
        }
        throw new AssertionError("no menu entry " + title);
    }

    /** Runs the loopers (network calls on real threads) until the condition holds or about ten seconds passed. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /** Waits for the screen the activity starts next and runs it. */
    public static Activity next(Activity from) throws InterruptedException {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertNotNull("nothing started from " + AppHost.describe(from), started[0]);
        return start(started[0]);
    }

    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
