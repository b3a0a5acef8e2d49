package jp.belvevio.edyapp.android.common.network.core;

import android.content.Context;

import edy.net.request.ApiAsyncTask;
import edy.net.request.ApiRequest;
import edy.net.request.ApiResponse;

/**
 * A request sent for a screen and the callback it answers: a reply the server refused, a reply
 * accepted, or no reply at all (the server could not be reached).
 */
public class NetworkRequest<P extends ApiRequest, D extends ApiResponse> implements ApiAsyncTask.ApiAsyncTaskCallbacks<P, D> {

    public interface NetworkRequestCallback {
        void onErrorResponse(ApiResponse response, Context context, ApiRequest requestInfo);

        void onSuccess(ApiResponse response, Context context, ApiRequest requestInfo);

        void onConnectionError(Context context, NetworkRequest request);
    }

    private final NetworkRequestCallback callback;
    /** The running task, set when it starts (null before). */
    public ApiAsyncTask<P, D> task;

    public NetworkRequest(NetworkRequestCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onStart(Context context, P request, ApiAsyncTask<P, D> task) {
        this.task = task;
    }

    @Override
    public void onSuccess(D result, Context context, P request) {
        callback.onSuccess(result, context, request);
    }

    @Override
    public void onFailure(D result, Context context, P request) {
        // no communicate error kind: the server answered and refused
        if (result != null && result.getCommunicateErrorKind() == null) {
            callback.onErrorResponse(result, context, request);
        } else {
            callback.onConnectionError(context, this);
        }
    }
}
