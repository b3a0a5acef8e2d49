/*
 * Handles the reply to a move request in the online link flow. On success it starts an FSS upload
 * with the reply's URL and session and the request header's idm and edyNo, handing the
 * LinkCallback on to an FssAuthCallback. On failure it completes the flow and shows an error
 * dialog.
 */
package app.flow2;

import app.charge.ErrorHandler;
import app.charge.NfcUtils;
import app.flow3.EdyOnlineFlow;
import app.util.ClientFactory;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;

import edy.net.request.ApiAsyncTask;
import edy.net.request.ApiRequest;
import edy.net.request.ApiResponse;

import jp.belvevio.edyapp.android.common.network.servers.duc.requests.EdyOnlineMoveRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.EdyOnlineMoveResultBean;
import jp.belvevio.edyapp.android.view.rpp.RppUpDownInput;
import jp.belvevio.edyapp.android.view.rpp.RppUpDownViewModel;

public final class MoveRequestCallback implements ApiAsyncTask.ApiAsyncTaskCallbacks {

	private final WeakReference<FragmentActivity> activityRef;

	private final EdyOnlineFlow.LinkCallback callback;

	/**
	 * Not sent in the move request; kept only to pass to FssAuthCallback for the later show
	 * request.
	 */
	private final String deviceId;
	
	public MoveRequestCallback(FragmentActivity activity, EdyOnlineFlow.LinkCallback callback, String deviceId) {
		this.activityRef = new WeakReference(activity);
		this.callback = callback;
		this.deviceId = deviceId;
	}

	@Override
	public final void onFailure(ApiResponse result, Context context, ApiRequest request) {
		EdyOnlineMoveResultBean bean = (EdyOnlineMoveResultBean) result;
		EdyOnlineMoveRequestBean originalReq = (EdyOnlineMoveRequestBean) request;

		// onComplete runs before the error dialog and without an activity check; a collected
		// activity is passed on as null.
		this.callback.onComplete();
		ErrorHandler.showErrorWithDialog(this.activityRef.get(), bean, null, null);
	}

	@Override
	public final void onSuccess(ApiResponse result, Context context, ApiRequest request) {
		EdyOnlineMoveResultBean bean = (EdyOnlineMoveResultBean) result;
		EdyOnlineMoveRequestBean originalReq = (EdyOnlineMoveRequestBean) request;
		
		FragmentActivity activity = this.activityRef.get();
		// When isActivityGone reports true, nothing is started and onComplete is not called.
		if (!NfcUtils.isActivityGone(activity)) {
            String url = bean.getFssStartUrl();
            String sessionId = bean.getFssSessionId();
            String idm = originalReq.getHeader().getIdm();
            String edyNo = originalReq.getHeader().getEdyNo();
            // A false result from start() means the upload did not begin, so the flow is completed
            // here; otherwise FssAuthCallback handles completion.
            if (!(ClientFactory.createUploader(activity.getApplicationContext(), url, new FssAuthCallback(activity, idm, edyNo, this.deviceId, this.callback), idm, edyNo, sessionId).start())) {
                ErrorHandler.showFssError(activity, null, null);
                this.callback.onComplete();
            }
        }
	}

	@Override
	public final void onStart(Context context, ApiRequest request, ApiAsyncTask loader) {
		EdyOnlineMoveRequestBean originalReq = (EdyOnlineMoveRequestBean) request;
	}
}
