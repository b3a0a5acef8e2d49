/*
 * Stand-in for part of the member sign-in SDK behind the jp.co.valvilio.sdtd.user.ui screens (not served by any
 * registry): only the members those screens call. Finds the members who signed in on this device (the SDK's session store).
 */
package tasks;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import account.UserRecord;
import auth.AuthManager;
import auth.SessionStore;

/** Looks up, off the main thread, the member who last signed in on this device. */
public class UserLookupTask extends AsyncTask<Void, Void, List<UserRecord>> {
    private final TaskSupport.Callback<List<UserRecord>> callback;

    public UserLookupTask(TaskSupport.Callback<List<UserRecord>> callback) {
        this.callback = callback;
    }

    @Override
    protected List<UserRecord> doInBackground(Void... voids) {
        List<UserRecord> records = new ArrayList<>();
        SessionStore store = (SessionStore) AuthManager.instance.getConfig().deviceStore;
        String userId = store.preferences.getString("userId", null);
        if (userId != null) {
            records.add(new UserRecord(userId));
        }
        return records;
    }

    @Override
    protected void onPostExecute(List<UserRecord> records) {
        callback.onSuccess(records);
    }
}
