/*
 * Reads a named ClientAssertion extra from an intent through the typed getParcelableExtra
 * overload, which needs API 33.
 */
package app.auth.request;

import android.content.Intent;

import r10.one.auth.ClientAssertion;

public final class ClientAssertionIntents {
    public static Object getClientAssertion(Intent intent, String name) {
        return intent.getParcelableExtra(name, ClientAssertion.class);
    }
}
