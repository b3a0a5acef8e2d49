/*
 * Handles the show request sent after a successful FSS result. Success passes the result bean to
 * the LinkCallback's onShowResult, and failure completes the flow and shows an error dialog.
 */
package app.flow2;

import app.charge.ErrorHandler;
import app.charge.NfcUtils;
import app.flow3.EdyOnlineFlow;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;

import edy.net.request.ApiAsyncTask;
import edy.net.request.ApiRequest;
import edy.net.request.ApiResponse;

import jp.belvevio.edyapp.android.common.network.servers.duc.requests.EdyOnlineShowRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.EdyOnlineShowResultBean;

public final class ShowRequestCallback
		implements ApiAsyncTask.ApiAsyncTaskCallbacks {

	private final WeakReference<FragmentActivity> activityRef;

	private final EdyOnlineFlow.LinkCallback callback;

	public ShowRequestCallback(FragmentActivity activity, EdyOnlineFlow.LinkCallback linkCallback) {
		this.activityRef = new WeakReference(activity);
		this.callback = linkCallback;
	}

	@Override
	public final void onFailure(ApiResponse result, Context context,
			ApiRequest request) {
		EdyOnlineShowResultBean bean = (EdyOnlineShowResultBean) result;
		EdyOnlineShowRequestBean originalReq = (EdyOnlineShowRequestBean) request;

		// Completes before the dialog and without an activity check; a collected activity reaches
		// the error handler as null.
		this.callback.onComplete();
		ErrorHandler.showErrorWithDialog(
				this.activityRef.get(), bean, null, null);
	}

	@Override
	public final void onSuccess(ApiResponse result, Context context,
			ApiRequest request) {
		EdyOnlineShowResultBean bean = (EdyOnlineShowResultBean) result;
		EdyOnlineShowRequestBean originalReq = (EdyOnlineShowRequestBean) request;

		// When the activity is gone, onShowResult is skipped and onComplete is not called either.
		if (!NfcUtils.isActivityGone(this.activityRef.get())) {
			this.callback.onShowResult(bean);
		}
	}

	@Override
	public final void onStart(Context context, ApiRequest request,
			ApiAsyncTask loader) {
		EdyOnlineShowRequestBean originalReq = (EdyOnlineShowRequestBean) request;
	}
}
