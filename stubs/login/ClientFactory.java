/*
 * Stand-in for part of the member sign-in SDK behind the jp.co.valvilio.sdtd.user.ui screens (not served by any
 * registry): only the members those screens call. Google Play services' Smart Lock client: there are no Google Play services on this device, so there is no
 * client (the screens then go without Smart Lock); links open as view intents.
 */
package login;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;

/** The Smart Lock client of a sign-in screen, and the intents of its links. */
public final class ClientFactory {
    private ClientFactory() {
    }

    /** The screen's Smart Lock client, or null where Google Play services are missing (as here). */
    public static GoogleApiClient createClient(Activity activity, int clientId) {
        return null;
    }

    /** A view intent of the page's address. */
    public static Intent urlIntent(CharSequence url) {
        return url == null ? null : new Intent(Intent.ACTION_VIEW, Uri.parse(url.toString()));
    }
}
