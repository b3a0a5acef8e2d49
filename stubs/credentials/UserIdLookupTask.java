/*
 * Stand-in for part of the member sign-in SDK behind the jp.co.valvilio.sdtd.user.ui screens (not served by any
 * registry): only the members those screens call. Looks up the display name of a member ID: the SDK's member service is not here, so the name is the
 * member ID itself.
 */
package credentials;

import android.os.AsyncTask;

/** Looks the display name of a member ID up off the main thread and hands it to the callback. */
public class UserIdLookupTask extends AsyncTask<Void, Void, String> {
    /** Told the member's display name. */
    public interface Callback {
        void onUserName(String userId, String name);
    }

    private final String userId;
    private final Callback callback;

    public UserIdLookupTask(String userId, Callback callback) {
        this.userId = userId;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(Void... voids) {
        return userId;
    }

    @Override
    protected void onPostExecute(String name) {
        callback.onUserName(userId, name);
    }
}
