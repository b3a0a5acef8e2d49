/*
 * Wraps an EmailAuthCredential in a request; after the reply, execute builds a user from state
 * held by the ApiOperation base, passes it with the token response to the callback and completes
 * the task with a result wrapping that user. Unlike the reauthenticate tasks, it does not check
 * that the user matches the signed-in one.
 */
package auth.credential.task;

import callback.UserAuthCallback;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.util.VisibleForTesting;
import com.google.android.gms.internal.firebase_auth.zzds;
import com.google.android.gms.internal.firebase_auth.zze;
import com.google.firebase.auth.EmailAuthCredential;
import com.google.firebase.auth.internal.zzj;
import com.google.firebase.auth.internal.zzp;

/**
 * An operation built from an {@link EmailAuthCredential}.
 */
@VisibleForTesting
public final class SendSignInLinkTask
		extends ApiOperation<Object, UserAuthCallback>
{
	// The request built from the email credential.
	public final zzds request;

	public SendSignInLinkTask(EmailAuthCredential credential)
	{
		super(2);
		// A null credential throws here, before any request is built.
		Preconditions.checkNotNull(credential, "credential cannot be null");
		request = new zzds(credential);
	}

	@Override
	public final String zza()
	{
		return "sendSignInLinkToEmail";
	}

	@Override
	public final void execute()
	{
		// If the callback throws, setResult is never reached and the task is not completed.
		zzp user = EventSink.createUser(app, userResponse);
		callback.onUserAuthenticated(tokenResponse, user);
		setResult(new zzj(user));
	}

	@Override
	public final TaskApiCall<AuthService, Object> zzb()
	{
		// The feature zze.zza is required only when neither useLegacyCall nor skipFeatures is set;
		// otherwise null means no requirement, and missing features are never auto-resolved.
		return TaskApiCall.builder()
			.setAutoResolveMissingFeatures(false)
			.setFeatures(!useLegacyCall && !skipFeatures ? new Feature[]{zze.zza} : null)
			.run(new SendSignInLinkCall(this))
			.build();
	}
}
