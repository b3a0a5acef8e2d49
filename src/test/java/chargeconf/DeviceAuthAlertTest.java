/*
 * Shows AuthAlertFragment over a minimal FragmentActivity host and checks which Callback method
 * each way of leaving the alert reaches. Host appends one word per callback to heard, so the tests
 * check both which callbacks fired and in what order.
 */
package chargeconf;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.authentication.AuthAlertFragment;
import jp.belvevio.edyapp.testing.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;

/** The alert before device authentication is turned on tells its host whether to go on to the sign-in. */
@RunWith(ManifestProvidersRunner.class)
public class DeviceAuthAlertTest {

    /** A host like the device-authentication setting screen: it records which way the alert was left. */
    public static final class Host extends FragmentActivity implements AuthAlertFragment.Callback {
        /**
         * Callback calls in arrival order. The tests compare it with an exact list, so an extra or
         * repeated call makes them fail.
         */
        final List<String> heard = new ArrayList<>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme is set before super.onCreate so that it is in place for the AppCompat
            // AlertDialog the fragment shows.
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
        }

        @Override
        public void onAlertBack() {
            heard.add("back");
        }

        @Override
        public void onAlertDismiss() {
            heard.add("dismiss");
        }

        @Override
        public void onAlertForward() {
            heard.add("forward");
        }
    }

    /**
     * Each call shows a new fragment. Idling runs the pending fragment transaction so that
     * getDialog returns the created dialog.
     */
    private static AlertDialog show(Host host) {
        AuthAlertFragment fragment = new AuthAlertFragment();
        fragment.show(host.getSupportFragmentManager(), "");
        AppHost.idle();
        return (AlertDialog) fragment.getDialog();
    }

    @Test
    public void forwardAndBackReachTheHost() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        AppHost.tap(show(host).getButton(DialogInterface.BUTTON_POSITIVE));
        AppHost.idle();
        // A second alert is shown for the negative button because the positive tap closed the
        // first.
        AppHost.tap(show(host).getButton(DialogInterface.BUTTON_NEGATIVE));
        AppHost.idle();
        assertEquals(List.of("forward", "back"), host.heard);
    }

    @Test
    public void cancellingTellsDismiss() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // Cancelling, unlike a button tap, must reach onAlertDismiss and nothing else.
        show(host).cancel();
        AppHost.idle();
        assertEquals(List.of("dismiss"), host.heard);
    }
}
