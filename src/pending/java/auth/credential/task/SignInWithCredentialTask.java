/*
 * Converts an AuthCredential and tenant id into a sign-in request; after the reply, execute builds
 * a user from state held by the ApiOperation base, passes it with the token response to the
 * callback and completes the task with a result wrapping that user. zzb supplies the TaskApiCall
 * that runs SignInWithCredentialCall with this task.
 */
package auth.credential.task;

import callback.UserAuthCallback;

import com.google.android.gms.common.Feature;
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

import signin.SignInWithCredentialCall;

/**
 * An operation that signs in a user with an {@link AuthCredential}.
 */
@VisibleForTesting
public final class SignInWithCredentialTask
		extends ApiOperation<Object, UserAuthCallback>
{
	// The request used to sign in with the given credential.
	public final zzdm request;

	public SignInWithCredentialTask(AuthCredential credential, String tenantId)
	{
		super(2);
		// A null credential throws here, before conversion.
		Preconditions.checkNotNull(credential, "credential cannot be null");
		// The converted request is used as returned, without the zza(false) step the credential
		// reauthentication task applies.
		zzgc authRequest = CredentialConverter.toRequest(credential, tenantId);
		request = new zzdm(authRequest);
	}

	@Override
	public final void execute()
	{
		zzp user = EventSink.createUser(app, userResponse);
		// The callback receives the user before the task completes; if it throws, setResult is not
		// reached.
		callback.onUserAuthenticated(tokenResponse, user);
		setResult(new zzj(user));
	}

	@Override
	public final String zza()
	{
		return "signInWithCredential";
	}

	@Override
	public final TaskApiCall<AuthService, Object> zzb()
	{
		// The feature zze.zza is required only when neither useLegacyCall nor skipFeatures is set;
		// otherwise null means no requirement.
		return TaskApiCall.builder()
			.setAutoResolveMissingFeatures(false)
			.setFeatures(!useLegacyCall && !skipFeatures ? new Feature[]{zze.zza} : null)
			.run(new SignInWithCredentialCall(this))
			.build();
	}
}
