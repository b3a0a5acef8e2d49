/*
 * Stand-in for part of the member sign-in SDK behind the jp.co.valvilio.sdtd.user.ui screens (not served by any
 * registry): only the members those screens call. Keeps a signed-in member's ID and password in Smart Lock, with the member's name.
 */
package login;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;

import credentials.UserIdLookupTask;
import jp.co.valvilio.sdtd.user.ui.PasswordLoginActivity;

/** Once the member's name is known, saves the credential in Smart Lock; the screen's callback ends the login. */
public final class CredentialSaveCallback implements UserIdLookupTask.Callback {
    private final PasswordLoginActivity activity;
    private final Credential.Builder builder;

    public CredentialSaveCallback(PasswordLoginActivity activity, Credential.Builder builder) {
        this.activity = activity;
        this.builder = builder;
    }

    @Override
    public void onUserName(String userId, String name) {
        if (activity.isFinishing()) {
            return;
        }
        activity.saveTask = null;
        Auth.CredentialsApi.save(activity.googleApiClient, builder.setName(name).build())
                .setResultCallback(new PasswordLoginActivity.SaveResultCallback(activity));
    }
}
