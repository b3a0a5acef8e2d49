package auth.credential.task;

import callback.UserAuthCallback;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.util.VisibleForTesting;
import com.google.android.gms.internal.firebase_auth.zzds;
import com.google.android.gms.internal.firebase_auth.zze;
import com.google.firebase.auth.EmailAuthCredential;
import com.google.firebase.auth.internal.zzj;
import com.google.firebase.auth.internal.zzp;

/**
 * An operation that reauthenticates a user with an email link and returns additional identity provider
 * data.
 */
@VisibleForTesting
public final class ReauthenticateWithEmailLinkTask
		extends ApiOperation<Object, UserAuthCallback>
{
	// The request used to reauthenticate with the given credential and return additional identity
	// provider data.
	public final zzds request;

	public ReauthenticateWithEmailLinkTask(EmailAuthCredential credential)
	{
		super(2);
		// Only null is rejected here, despite the message.
		Preconditions.checkNotNull(credential, "credential cannot be null or empty");
		request = new zzds(credential);
	}

	@Override
	public final String zza()
	{
		return "reauthenticateWithEmailLinkWithData";
	}

	@Override
	public final void execute()
	{
		zzp user = EventSink.createUser(app, userResponse);

		// Only succeed when the authenticated user is the currently signed-in user.
		if (currentUser.u().equalsIgnoreCase(user.b.a)) {
			callback.onUserAuthenticated(tokenResponse, user);
			setResult(new zzj(user));
		} else {
			// No callback and no user result on mismatch.
			setFailure(new Status(17024));
		}
	}

	@Override
	public final TaskApiCall<AuthService, Object> zzb()
	{
		// Features are declared only on the non-legacy path with skipFeatures off, otherwise none.
		return TaskApiCall.builder()
			.setAutoResolveMissingFeatures(false)
			.setFeatures(!useLegacyCall && !skipFeatures ? new Feature[]{zze.zza} : null)
			.run(new EmailLinkReauthenticateCall(this))
			.build();
	}
}
