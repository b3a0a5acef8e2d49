package issue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import app.auth.request.CancelledAuthError;
import app.charge.AppPrefs;
import app.error.AppError;
import app.state.TutorialState;
import app.tutorial.CardInfoCallback;
import app.tutorial.CookieCheckCallback;
import app.tutorial.TutorialActions;
import jp.belvevio.edyapp.android.common.livedata.RawDataWithError;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.tutorial.Tutorial;
import jp.belvevio.edyapp.android.view.tutorial.WelcomeNfc;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import jp.belvevio.edyapp.testing.AppHost;

/**
 * The tutorial on a phone without the chip (Start opens WelcomeNfc, start.StartRoutingTest): its button opens
 * the NFC tutorial and closes the welcome; the tutorial's two pages end marked as seen (the card
 * tutorial's flag), without the top page (the card is read next).
 */
@RunWith(ManifestProvidersRunner.class)
public class WelcomeNfcTutorialTest {

    private static Intent tap(android.app.Activity screen, int id) throws InterruptedException {
        Thread.sleep(600);
        AppHost.tap(screen.findViewById(id));
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void theWelcomeLeadsThroughTheNfcTutorial() throws Exception {
        WelcomeNfc welcome = Robolectric.buildActivity(WelcomeNfc.class).setup().get();

        Intent first = tap(welcome, R.id.welcome_nfc_top_button);
        assertEquals(Tutorial.class.getName(), first.getComponent().getClassName());
        assertTrue(welcome.isFinishing());
        Tutorial one = Robolectric.buildActivity(Tutorial.class, first).setup().get();
        assertEquals(TutorialState.TutorialType.NFC, one.state.type);
        assertEquals(0, one.state.index);

        Tutorial two = Robolectric.buildActivity(Tutorial.class, tap(one, R.id.tutorial_next_button)).setup().get();
        assertEquals(1, two.state.index);
        tap(two, R.id.tutorial_next_button);

        assertEquals(Boolean.TRUE, AppPrefs.PrefKey.IS_FINISHED_CARD_TUTORIAL.getManipulator()
                .get(AppPrefs.getInstance(two.getApplicationContext())));
        assertEquals(Boolean.FALSE, AppPrefs.PrefKey.IS_FINISHED_OSAIFU_TUTORIAL.getManipulator()
                .get(AppPrefs.getInstance(two.getApplicationContext())));
    }

    private static ActivityController<Tutorial> nfcTutorial() {
        return Robolectric.buildActivity(Tutorial.class, new Intent().putExtra(
                "TRANSITION_PARAMETER", new TutorialState.TutorialParameter(TutorialState.TutorialType.NFC))).setup();
    }

    /** Saves the screen with the notice shown and parcels the state, as the system keeps a stopped screen's. */
    private static void saveShowing(ActivityController<Tutorial> controller, int notice) {
        Tutorial tutorial = controller.get();
        ShadowLooper.idleMainLooper();
        assertTrue(AppHost.describe(tutorial), AppHost.describe(tutorial).contains(tutorial.getString(notice)));
        Bundle saved = new Bundle();
        controller.saveInstanceState(saved);
        Parcel parcel = Parcel.obtain();
        saved.writeToParcel(parcel, 0);
        parcel.recycle();
    }

    private static <T> RawDataWithError<T> cancelled() {
        return new RawDataWithError<>(new AppError("auth", null, null, new CancelledAuthError("cancelled", null), "", ""));
    }

    @Test
    public void theExpiredSignInNoticeSurvivesSavingTheScreen() {
        ActivityController<Tutorial> controller = nfcTutorial();
        Tutorial tutorial = controller.get();
        AppPrefs.PrefKey.IS_OPERATION_USER_LOGIN_LOGOUT.getManipulator().set(true, AppPrefs.getInstance(tutorial));
        new CookieCheckCallback(tutorial.viewModel, tutorial).invoke(cancelled());
        saveShowing(controller, R.string.D0023);
    }

    @Test
    public void theCardZeroNoticeSurvivesSavingTheScreen() {
        ActivityController<Tutorial> controller = nfcTutorial();
        Tutorial tutorial = controller.get();
        // a failed card info request with no card stored
        new CardInfoCallback(new TutorialActions(tutorial.viewModel)).invoke(tutorial, null, cancelled());
        saveShowing(controller, R.string.D0022);
    }
}
