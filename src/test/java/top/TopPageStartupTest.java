package top;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import androidx.fragment.app.Fragment;
import java.util.concurrent.TimeUnit;
import app.database.AppDatabaseHelper;
import app.dialog.StandardAlertDialogFragment;
import app.edy.errors.ApplicationShareInfo;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.start.Start;
import jp.belvevio.edyapp.android.view.top.TopPage;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import login.SignInFlow;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app starts (Start from the launcher) and opens the top page, whose startup task (TopPageStartupTask)
 * takes the card the page was opened for and asks the member's stored session: the chip's balance shows, the
 * member area shows the signed-in member, and the loading indicator is gone.
 */
@RunWith(ManifestProvidersRunner.class)
public class TopPageStartupTest extends SignInFlow {

    private static final String EDY_NO = "2000000000000001";

    @After
    public void stopServer() {
        AppHost.stopServer();
        System.clearProperty("duc.stub.cards");
        ApplicationShareInfo.getInstance().entries.clear();
        AppDatabaseHelper.Companion.setInstance(null);
    }

    @Test
    public void startOpensTopPageWithTheMembersStoredSession() throws Exception {
        System.setProperty("duc.stub.cards", EDY_NO + ":0123456789ABCDEF:true");
        AppHost.startServer();
        AppDatabaseHelper.Companion.setInstance(null);
        ApplicationShareInfo.getInstance().entries.clear();
        signIn();
        AppHost.chip("issued", EDY_NO, "0123456789ABCDEF", 1200L);
        // the card a card registration left as the current one (CardRegistrationConfirm)
        ApplicationShareInfo.getInstance().currentCardId = EDY_NO;

        Intent launch = new Intent(app, Start.class).setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Start start = Robolectric.buildActivity(Start.class, launch).setup().get();
        AppHost.idle();
        closeRootNotice(start);
        for (int i = 0; i < 200 && !start.launcher.getStarted(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        Activity top = AppHost.settle(AppHost.nextStarted(start));
        assertTrue(AppHost.describe(top), top instanceof TopPage);
        TopPage page = (TopPage) top;
        waitFor("the member's session on the page", () -> page.loggedIn && !page.isReadingChip());

        assertEquals(EDY_NO, page.logic.cardId);
        assertFalse(page.myPagePointInfoFragment.isHidden());
        assertTrue(page.myPageLoginFragment.isHidden());
        assertTrue(AppHost.describe(page), String.join(" ", AppHost.texts(page.getWindow().getDecorView())).contains("1,200"));
        // the loading indicator (BaseActivity's overlay, the last view over the content) is gone
        ViewGroup content = page.findViewById(android.R.id.content);
        View overlay = content.getChildAt(content.getChildCount() - 1);
        assertTrue(overlay instanceof FrameLayout && ((FrameLayout) overlay).getChildAt(0) instanceof ProgressBar);
        assertEquals(View.GONE, overlay.getVisibility());
    }

    /** Start's one-time root notice (this host has an executable su), closed as the user does. */
    private static void closeRootNotice(Start start) {
        String notice = start.getString(R.string.str_root_detected_description);
        for (Fragment f : start.getSupportFragmentManager().getFragments()) {
            if (f instanceof StandardAlertDialogFragment) {
                AlertDialog dialog = (AlertDialog) ((StandardAlertDialogFragment) f).getDialog();
                if (AppHost.texts(dialog.getWindow().getDecorView()).contains(notice)) {
                    AppHost.tap(dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE));
                    AppHost.idle();
                }
            }
        }
    }
}
