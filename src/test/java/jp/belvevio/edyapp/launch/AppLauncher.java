package jp.belvevio.edyapp.launch;

import android.content.Intent;
import android.net.Uri;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (README): boots the app from the manifest in Robolectric (its init providers first, as on a
 * device), with the chip stand-in holding the card that the felica.chip* settings give and the server replacement
 * running on this machine; launches Start with the launcher intent (or the link in -Dedy.link), follows the
 * activities it starts until the app settles, and prints the screen that shows. Not a test: surefire runs it only
 * when asked for by name.
 */
@RunWith(ManifestProvidersRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        AppHost.chip(System.getProperty("felica.chip", "issued"),
                System.getProperty("felica.chip.edyNo", "2000000000000001"),
                System.getProperty("felica.chip.idm", "0123456789ABCDEF"),
                Long.getLong("felica.chip.balance", 1200L));
        AppHost.startServer();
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
            System.out.println(AppHost.describe(AppHost.settle(intent)));
        } finally {
            AppHost.stopServer();
        }
    }
}
