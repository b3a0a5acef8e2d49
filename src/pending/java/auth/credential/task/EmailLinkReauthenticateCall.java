/*
 * Given the auth service and a TaskCompletionSource, links the task's result callback to that
 * source and sends the email-link reauthentication request through either the legacy or the
 * current service method.
 */
package auth.credential.task;

import android.os.RemoteException;

import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class EmailLinkReauthenticateCall
		implements RemoteCall
{
	public final ReauthenticateWithEmailLinkTask task;

	public EmailLinkReauthenticateCall(ReauthenticateWithEmailLinkTask task)
	{
		this.task = task;
	}

	@Override
	public final void accept(Object service, Object taskSource)
			throws RemoteException
	{
		AuthService client = (AuthService) service;
		TaskCompletionSource source = (TaskCompletionSource) taskSource;
		ReauthenticateWithEmailLinkTask task = this.task;
		// Set before either service call, so the result callback is in place when the request goes
		// out.
		task.resultCallback = new TaskResultCallback<>(task, source);
		// The legacy path passes task.request.zza() instead of the request itself.
		if (task.useLegacyCall) {
			client.zza().reauthenticateWithEmailLinkLegacy(task.request.zza(), task.callbacks);
		} else {
			client.zza().reauthenticateWithEmailLink(task.request, task.callbacks);
		}
	}
}
