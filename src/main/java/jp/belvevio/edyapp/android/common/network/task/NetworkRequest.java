package jp.belvevio.edyapp.android.common.network.task;

import android.content.Context;

import edy.net.request.ApiAsyncTask;
import edy.net.request.ApiRequest;
import edy.net.request.ApiRequestExecutor;
import edy.net.request.ApiResponse;

/**
 * A server request run as an {@link ApiAsyncTask} whose callback is told before the request goes
 * out (to show progress) and then of the error or success result.
 */
public class NetworkRequest<P extends ApiRequest, D extends ApiResponse> extends ApiAsyncTask<P, D> {

    public interface NetworkRequestCallback extends ApiAsyncTask.ApiAsyncTaskCallbacks<ApiRequest, ApiResponse> {
        /** On the main thread before the request is sent; request is null for a plain ApiAsyncTask. */
        void onPreExecute(Context context, NetworkRequest request);

        void onError(ApiResponse response, Context context, ApiRequest requestInfo);

        void onSuccess(ApiResponse response, Context context, ApiRequest requestInfo);

        @Override
        default void onStart(Context context, ApiRequest request, ApiAsyncTask<ApiRequest, ApiResponse> task) {
            onPreExecute(context, task instanceof NetworkRequest ? (NetworkRequest) task : null);
        }

        @Override
        default void onFailure(ApiResponse result, Context context, ApiRequest request) {
            onError(result, context, request);
        }
    }

    @SuppressWarnings("unchecked")
    public NetworkRequest(Context context, P request, ApiRequestExecutor.RequestSpec<P, D> spec, D result,
                          NetworkRequestCallback callback) {
        super(context, request, spec, result, (ApiAsyncTask.ApiAsyncTaskCallbacks<P, D>) (Object) callback);
    }
}
