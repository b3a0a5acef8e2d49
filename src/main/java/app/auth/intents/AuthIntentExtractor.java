/*
 * Reads the Intent stored under the "authIntent" key of a Bundle.
 */
package app.auth.intents;

import android.content.Intent;
import android.os.Bundle;

public final class AuthIntentExtractor {
    public static Object getAuthIntent(Bundle extras) {
        return extras.getParcelable("authIntent", Intent.class);
    }
}
