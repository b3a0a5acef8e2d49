package jp.belvevio.edyapp.launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import java.util.concurrent.TimeUnit;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start command (README): boots the app from the manifest in Robolectric (its init providers first, as on a
 * device), with the chip stand-in holding the card that the felica.chip* settings give and the server replacement
 * running on this machine (and the sign-in stand-in); launches Start with the launcher intent (or the link in -Dedy.link), follows the
 * activities it starts until the app settles, and prints the screen that shows. Not a test: surefire runs it only
 * when asked for by name.
 */
@RunWith(ManifestProvidersRunner.class)
public class AppLauncher {

    /** Presses the button of the root notice if the activity shows it. */
    private static boolean closeRootNotice(FragmentActivity activity) {
        String notice = activity.getString(R.string.str_root_detected_description);
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            Dialog d = f instanceof DialogFragment ? ((DialogFragment) f).getDialog() : null;
            if (d instanceof AlertDialog && AppHost.texts(d.getWindow().getDecorView()).contains(notice)) {
                AppHost.tap(((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE));
                AppHost.idle();
                return true;
            }
        }
        return false;
    }

    @Test
    public void launch() throws Exception {
        AppHost.chip(System.getProperty("felica.chip", "issued"),
                System.getProperty("felica.chip.edyNo", "2000000000000001"),
                System.getProperty("felica.chip.idm", "0123456789ABCDEF"),
                Long.getLong("felica.chip.balance", 1200L));
        AppHost.startServer();
        server.signin.SignInServer signIn = server.signin.SignInServer.start(server.signin.SignInServer.DEFAULT_PORT);
        try {
            String link = System.getProperty("edy.link", "");
            Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(),
                    "jp.belvevio.edyapp.android.view.start.Start");
            if (link.isEmpty()) {
                intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            } else {
                intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(link));
            }
            System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
            Activity shown = AppHost.settle(intent);
            // On a host with an executable su, Start first shows its one-time root notice: closed as the user
            // would, then start-up goes on (the chip is read on the chip library's threads, in real time).
            if (shown instanceof FragmentActivity && closeRootNotice((FragmentActivity) shown)) {
                System.out.println("closed the root notice of " + shown.getClass().getName());
                for (int i = 0; i < 200 && shadowOf(shown).peekNextStartedActivity() == null; i++) {
                    Thread.sleep(50);
                    ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                }
                AppHost.idle();
                Intent next = shadowOf(shown).getNextStartedActivity();
                if (next != null) {
                    shown = AppHost.settle(next);
                }
            }
            // the screen's own requests (lists, balances) answer on background threads, in real time
            for (int i = 0; i < 60; i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            }
            AppHost.idle();
            System.out.println(AppHost.describe(shown));
        } finally {
            signIn.stop();
            AppHost.stopServer();
        }
    }
}
