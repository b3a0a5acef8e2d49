package auth.credential.task;

import callback.UserAuthCallback;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.util.VisibleForTesting;
import com.google.android.gms.internal.firebase_auth.zzdu;
import com.google.android.gms.internal.firebase_auth.zze;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.internal.zzj;
import com.google.firebase.auth.internal.zzp;

/**
 * An operation that reauthenticates a user with a {@link PhoneAuthCredential} and returns additional identity
 * provider data.
 */
@VisibleForTesting
public final class ReauthenticateWithPhoneTask
		extends ApiOperation<Object, UserAuthCallback>
{
	// The request used to reauthenticate with the given credential and return additional identity
	// provider data.
	public final zzdu request;

	public ReauthenticateWithPhoneTask(PhoneAuthCredential credential, String tenantId)
	{
		super(2);
		Preconditions.checkNotNull(credential, "credential cannot be null");
		// Clears the f flag on the caller's own credential object before wrapping it, so the
		// caller sees the change afterwards.
		credential.f = false;
		request = new zzdu(credential, tenantId);
	}

	@Override
	public final String zza()
	{
		return "reauthenticateWithPhoneCredentialWithData";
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
		// Features are declared only on the non-legacy path with skipFeatures off, otherwise none;
		// missing features are never auto-resolved.
		return TaskApiCall.builder()
			.setAutoResolveMissingFeatures(false)
			.setFeatures(!useLegacyCall && !skipFeatures ? new Feature[]{zze.zza} : null)
			.run(new PhoneReauthenticateCall(this))
			.build();
	}
}
