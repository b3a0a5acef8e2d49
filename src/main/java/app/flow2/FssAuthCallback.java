/*
 * Relays authentication events for the online link flow to a LinkCallback, posting progress 30
 * when FSC starts and 80 when it finishes. Cancel, start or activation failure and a non-success
 * FSS result each show an FSS error and end the flow with onComplete. A success sends a show
 * request, and its ShowRequestCallback takes over the same LinkCallback. Every event is dropped
 * once the activity is collected or finishing.
 */
package app.flow2;

import app.auth.AuthListener;
import app.charge.ErrorHandler;
import app.edy.request.EdyOnlineRequests;
import app.flow3.EdyOnlineFlow;
import app.util.TransactionState;

import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;

import jp.belvevio.edyapp.android.common.network.servers.duc.responses.FssGetFssResultResultBean;

public final class FssAuthCallback implements AuthListener {

	private final EdyOnlineFlow.LinkCallback callback;

	/**
	 * Held weakly so a pending callback does not keep a closed screen alive; each handler reads it
	 * again.
	 */
	private final WeakReference<FragmentActivity> activityRef;

	/**
	 * Kept for the show request sent after a successful FSS result.
	 */
	private final String idm;
	private final String edyNo;
	private final String deviceId;

	public FssAuthCallback(FragmentActivity activity, String idm, String edyNo, String deviceId,
			EdyOnlineFlow.LinkCallback linkCallback) {
		this.activityRef = new WeakReference(activity);
		this.callback = linkCallback;
		this.idm = idm;
		this.edyNo = edyNo;
		this.deviceId = deviceId;
	}

	@Override
	public final void onCanceled() {
		FragmentActivity activity = this.activityRef.get();
		if ((activity != null) && (!activity.isFinishing())) {
			ErrorHandler.showFssError(activity, null, null);
			this.callback.onComplete();
		}
	}

	@Override
	public final void onStartFailed(TransactionState exception) {
		FragmentActivity activity = this.activityRef.get();
		if ((activity != null) && (!activity.isFinishing())) {
			ErrorHandler.showFssError(activity, exception, null);
			this.callback.onComplete();
		}
	}

	@Override
	public final void onActivateFailed(TransactionState exception) {
		// Activation failure is handled exactly like a start failure.
		onStartFailed(exception);
	}

	@Override
	public final void onFscFinished() {
		FragmentActivity activity = this.activityRef.get();
		if ((activity != null) && (!activity.isFinishing())) {
			this.callback.onProgress(80);
		}
	}

	@Override
	public final void onFssResult(FssGetFssResultResultBean bean, boolean arg1) {
		FragmentActivity activity = this.activityRef.get();
		if ((activity != null) && (!activity.isFinishing())) {
			// Reached for an FSS result that is not the success path; the bean is passed on to the
			// error display.
			ErrorHandler.showFssError(activity, null, bean);
			this.callback.onComplete();
		}
	}

	@Override
	public final boolean canStart() {
		return true;
	}

	@Override
	public final void onFscStarted() {
		FragmentActivity activity = this.activityRef.get();
		if ((activity != null) && (!activity.isFinishing())) {
			this.callback.onProgress(30);
		}
	}

	@Override
	public final void onFssResultSuccess(FssGetFssResultResultBean fssResult) {
		FragmentActivity activity = this.activityRef.get();
		if ((activity != null) && (!activity.isFinishing())) {
			// onComplete is not called here; ShowRequestCallback calls it on failure and passes
			// the result on when the request succeeds.
			ShowRequestCallback callback = new ShowRequestCallback(activity, this.callback);
			EdyOnlineRequests.show(activity, callback, this.edyNo, this.idm, this.deviceId);
		}
	}
}
