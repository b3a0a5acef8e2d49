/*
 * Opens TopPage under Robolectric against AppHost's stub chip, then calls the page controller's
 * refresh, the balance, FSS and privacy-date callbacks, and the review listener directly. openPage
 * clears the shared entry map, seeds an issued chip, builds the activity from TopPage.createIntent
 * and polls until the chip read has finished and a card number is known, so each test starts from
 * a settled page. The after hook stops the stub server and clears ApplicationShareInfo's entries.
 * Those entries belong to a process-wide singleton and would otherwise carry over into the next
 * test.
 */
package top;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.testing.FakeReviewManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.analytics.params.Analytics;
import app.balance.BalanceDataCallback;
import app.balance.FssDataCallback;
import app.balance.PrivacyPolicyDateCallback;
import app.balance.ReviewRequestListener;
import app.charge.AppPrefs;
import app.edy.errors.ApplicationShareInfo;
import app.privacy.PrivacyPolicyDateResponse;
import jp.belvevio.edyapp.android.common.livedata.RawDataWithError;
import jp.belvevio.edyapp.android.view.top.TopPage;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import toppage.TopPageParams;
import topmenu.TopPageRun;

/**
 * The top page's refresher (TopPageRefresher, the page controller's refresh) and its handlers: a reload asked
 * by another screen reads the chip again through it; the card list asked at a refresh is kept on the page; the
 * refresh's lookup is recorded; the privacy policy's revision date is kept; the in-app review is launched.
 */
@RunWith(ManifestProvidersRunner.class)
public class RefresherTest {

    @After
    public void stopServer() {
        AppHost.stopServer();
        ApplicationShareInfo.getInstance().entries.clear();
    }

    private static ActivityController<TopPage> openPage() throws InterruptedException {
        // Clearing first means the reload test's entry lookup finds only records from this page's
        // reads.
        ApplicationShareInfo.getInstance().entries.clear();
        AppHost.chip("issued", TopPageRun.EDY_NO, TopPageRun.IDM, 1000);
        Intent intent = TopPage.createIntent(RuntimeEnvironment.getApplication(), new TopPageParams.TopPageTransition(), false);
        ActivityController<TopPage> controller = Robolectric.buildActivity(TopPage.class, intent).setup();
        // Waits for both the read to be over and a card number to be set, so the page has taken
        // the chip's result before the test acts on it.
        TopPageRun.waitFor(() -> !controller.get().isReadingChip() && controller.get().getChipEdyNo() != null);
        return controller;
    }

    @Test
    public void aReloadAskedByAnotherScreenReadsTheChipAgainThroughTheRefresher() throws Exception {
        ActivityController<TopPage> controller = openPage();
        TopPage page = controller.get();
        // Right after opening, cardIdentity is still null. The assertions further down show it set
        // only after the restart.
        assertEquals(null, page.logic.cardIdentity);
        // Re-seeding with 2500 instead of the first 1000 lets the test tell a fresh read from the
        // one done at opening.
        AppHost.chip("issued", TopPageRun.EDY_NO, TopPageRun.IDM, 2500);

        // markRestartNeeded is a static call. The pause and resume cycle that follows is what
        // makes the page act on it and read the chip again.
        TopPage.markRestartNeeded();
        controller.pause().resume();
        TopPageRun.waitFor(() -> !page.isReadingChip());

        assertNotNull(page.logic.cardIdentity);
        assertEquals(TopPageRun.EDY_NO, page.logic.cardIdentity.edyNo);
        // The seeded amount lands in recordIndex of the shared entry stored under the card number,
        // so 2500 here proves the second read happened.
        assertEquals(2500, ApplicationShareInfo.getInstance().entries.get(TopPageRun.EDY_NO).details.recordIndex);
    }

    @Test
    public void theRefreshKeepsTheCardListAndRecordsItsLookup() throws Exception {
        // Only this test needs the stub server, so it starts it here; the shared after hook stops
        // it.
        AppHost.startServer();
        TopPage page = openPage().get();
        // Refreshing and waiting for the read first ensures cardIdentity is set before it is
        // handed to the callback.
        page.logic.refresh();
        TopPageRun.waitFor(() -> !page.isReadingChip());

        // A result with data and no error records an analytics hit with the top-refresh page name
        // and the raw payload as its data parameter.
        new BalanceDataCallback(page.logic.cardIdentity, page.logic, page).invoke(new RawDataWithError<>("Ra=member", null));
        Analytics.Hit hit = Analytics.getLastHit();
        assertEquals("[Android_app]top:refresh", hit.page);
        assertEquals("Ra=member", hit.params.get("data"));

        new FssDataCallback(TopPageRun.IDM, page.logic, page).invoke(new RawDataWithError<>("Ra=member", null));
        // The FSS callback puts the card info on the page model asynchronously, hence the wait
        // before the check.
        TopPageRun.waitFor(() -> page.pageModel.cardInfo != null);
        assertNotNull(page.pageModel.cardInfo);
    }

    @Test
    public void thePrivacyPolicysRevisionDateIsKeptNormalised() {
        PrivacyPolicyDateResponse response = new PrivacyPolicyDateResponse();
        response.setSuccess(true);
        response.setRevisionDate("2024年04月01日");
        new PrivacyPolicyDateCallback().onSuccess(response, RuntimeEnvironment.getApplication(), null);
        // A zero-padded month and day are stored in the preferences with their leading zeros
        // dropped.
        assertEquals("2024年4月1日", AppPrefs.PrefKey.PRIVACY_POLICY_REVISION_DATE.getManipulator()
                .get(AppPrefs.getInstance(RuntimeEnvironment.getApplication())));
    }

    @Test
    public void theInAppReviewIsLaunchedOnThePage() throws Exception {
        TopPage page = openPage().get();
        // A one-element array lets the anonymous subclass record a value, because captured locals
        // must be effectively final.
        final Activity[] launchedOn = new Activity[1];
        FakeReviewManager manager = new FakeReviewManager(page) {
            @NonNull
            @Override
            public Task<Void> launchReviewFlow(@NonNull Activity activity, @NonNull ReviewInfo info) {
                // The activity is recorded before delegating, so the fake still completes the
                // review flow normally.
                launchedOn[0] = activity;
                return super.launchReviewFlow(activity, info);
            }
        };
        manager.requestReviewFlow().addOnCompleteListener(new ReviewRequestListener(manager, page));
        TopPageRun.waitFor(() -> launchedOn[0] != null);
        // Identity comparison: the flow has to be launched on this exact TopPage instance, not
        // just on some activity.
        assertTrue(launchedOn[0] == page);
    }
}
