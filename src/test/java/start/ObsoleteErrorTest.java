/*
 * Builds the obsolete-version screen with no extras and checks that it shows its notice, the error
 * code 19900002001 formatted through common_error_code, and its button text. After waiting out the
 * double-tap guard, tapping the button must start Start and finish the screen.
 */
package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import java.util.List;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.error.ObsoleteError;
import jp.belvevio.edyapp.android.view.start.Start;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The obsolete-version screen shows its notice and fixed code; its button starts the app afresh. */
@RunWith(ManifestProvidersRunner.class)
public class ObsoleteErrorTest {

    @Test
    public void showsNoticeAndRestartsFromStart() throws Exception {
        ObsoleteError screen = Robolectric.buildActivity(ObsoleteError.class,
                new Intent(RuntimeEnvironment.getApplication(), ObsoleteError.class)).setup().get();
        // Idling drains the work posted during setup so that all texts are in place.
        AppHost.idle();
        List<String> texts = AppHost.texts(screen.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains(screen.getString(R.string.error_obsolete_message)));
        // The code comes from the screen itself, since the intent carries none.
        assertTrue(texts.toString(), texts.contains(screen.getString(R.string.common_error_code, "19900002001")));
        assertTrue(texts.toString(), texts.contains(screen.getString(R.string.error_obsolete_button_message)));

        Thread.sleep(600); // the app-wide double-tap guard
        AppHost.tap(screen.findViewById(R.id.button_back_top_page));
        AppHost.idle();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(Start.class.getName(), next.getComponent().getClassName());
        // The screen closes itself so the app begins again from Start.
        assertTrue(screen.isFinishing());
    }
}
