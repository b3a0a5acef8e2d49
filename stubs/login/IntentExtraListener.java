/*
 * Stand-in for part of the member sign-in SDK behind the jp.co.valvilio.sdtd.user.ui screens (not served by any
 * registry): only the members those screens call. Opens the page that an intent extra of the screen's start names.
 */
package login;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import o9.IntentHelper;

/** A link of a sign-in screen: opens the page the screen's start intent names under the extra key. */
class IntentExtraListener implements View.OnClickListener {
    final Activity activity;
    final Intent startIntent;
    private final String key;

    IntentExtraListener(Activity activity, Intent startIntent, String key) {
        this.activity = activity;
        this.startIntent = startIntent;
        this.key = key;
    }

    @Override
    public void onClick(View v) {
        Intent page = startIntent == null ? null : (Intent) startIntent.getParcelableExtra(key);
        if (page != null) {
            IntentHelper.start(activity, page);
        }
    }
}
