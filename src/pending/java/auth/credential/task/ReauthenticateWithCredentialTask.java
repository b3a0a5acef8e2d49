package auth.credential.task;

import callback.UserAuthCallback;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.util.VisibleForTesting;
import com.google.android.gms.internal.firebase_auth.zzdm;
import com.google.android.gms.internal.firebase_auth.zze;
import com.google.android.gms.internal.firebase_auth.zzgc;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.internal.zzj;
import com.google.firebase.auth.internal.zzp;

import conversion.CredentialConverter;

import reauth.CredentialReauthenticateCall;

/**
 * An operation that reauthenticates a user with an {@link AuthCredential} and returns additional identity provider
 * data.
 */
@VisibleForTesting
public final class ReauthenticateWithCredentialTask
		extends ApiOperation<Object, UserAuthCallback>
{
	// The request used to reauthenticate with the given credential and return additional identity
	// provider data.
	public final zzdm request;

	public ReauthenticateWithCredentialTask(AuthCredential credential, String tenantId)
	{
		// The value 2 is handed to ApiOperation unchanged; its meaning is defined there.
		super(2);
		Preconditions.checkNotNull(credential, "credential cannot be null");
		// Unlike sign-in, the converted request is passed through zza(false) before wrapping, so
		// the same credential gives a different request here than in SignInWithCredentialTask.
		zzgc authRequest = CredentialConverter.toRequest(credential, tenantId).zza(false);
		request = new zzdm(authRequest);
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
			// On mismatch the callback is never invoked and no user result is set.
			setFailure(new Status(17024));
		}
	}

	@Override
	public final String zza()
	{
		return "reauthenticateWithCredentialWithData";
	}

	@Override
	public final TaskApiCall<AuthService, Object> zzb()
	{
		// Features are declared only on the non-legacy path with skipFeatures off, otherwise none;
		// missing features are never auto-resolved.
		return TaskApiCall.builder()
			.setAutoResolveMissingFeatures(false)
			.setFeatures(!useLegacyCall && !skipFeatures ? new Feature[]{zze.zza} : null)
			.run(new CredentialReauthenticateCall(this))
			.build();
	}
}
