/*
 * Performs one HTTP exchange and fills a caller-supplied response bean with the outcome. execute
 * builds an HttpConnection that honours the request timeout and asks the RequestSpec for a
 * RequestConfig. It sends the config with or without retry, then either parses a 200 reply through
 * the spec or marks the result failed with an ErrorKind. The connection is kept in a field so
 * cancel, from another thread, can abort the call and set the flag that makes execute report
 * CANCELLED.
 */
package edy.net.request;

import app.charge.AppUtils;
import app.connection.HttpConnection;
import app.payload.RequestConfig;
import app.payload.SerializedResult;

import android.content.Context;

import app.crash.ErrorReporter;

import java.io.IOException;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import jp.belvevio.edyapp.android.crashlytics.exception.UnexpectedCaseException;

import transport.HttpCall;

/**
 * @param <P> リクエスト用のデータ構造
 * @param <D> レスポンス用のデータ構造
 */
public final class ApiRequestExecutor<P extends ApiRequest, D extends ApiResponse> {
    /**
     * Null until execute runs, so calling cancel earlier throws NullPointerException; the callers
     * in this package catch it.
     */
    public HttpConnection connection = null;

    /**
     * Per-API strategy: builds the request, turns a 200 reply into a response bean, and says
     * whether the connection may retry.
     */
    public interface RequestSpec<P extends ApiRequest, D extends ApiResponse> extends Serializable {
        /**
         * @param context {@link Context}
         * @param request リクエスト
         * @return リクエスト
         */
        RequestConfig buildRequest(Context context, P request) throws UnexpectedCaseException;

        /**
         * @param result   レスポンス
         * @param response 通信結果
         * @return {@link ApiResponse}
         */
        ApiResponse parseResponse(ApiResponse result, SerializedResult response) throws UnexpectedCaseException;

        /**
         * Passed as the first argument of HttpConnection.execute.
         */
        boolean isRetryable();
    }

    /**
     * バイトレスポンス.<br>
     * レスポンスがバイナリの場合に使用します。<br>
     */
    public static final class ByteResponse extends ApiResponse {
        public byte[] body;
    }

    /**
     * {@link ByteResponse} の場合のみにサポートする
     */
    public static class DefaultRequestSpec implements RequestSpec<ApiRequest, ByteResponse> {

        @Override
        public final RequestConfig buildRequest(Context context, ApiRequest request) {
            // Sends to the request's URL with only a User-Agent header.
            return new RequestConfig(request.getUrl(), createHeaders(context), null, null, true);
        }

        @Override
        public final ApiResponse parseResponse(ApiResponse result, SerializedResult response) throws UnexpectedCaseException {
            // A result bean that is not a ByteResponse makes this cast throw ClassCastException.
            ByteResponse resp = (ByteResponse) result;
            // The raw body bytes are stored without decoding, and any 200 reply counts as success.
            resp.body = response.data;
            resp.setSuccess(true);
            return resp;
        }

        @Override
        public final boolean isRetryable() {
            // The default byte download never retries.
            return false;
        }

        public Map<String, String> createHeaders(Context context) {
            Map<String, String> headers = new HashMap<>();
            headers.put("User-Agent", AppUtils.userAgent(context, false));
            return headers;
        }
    }

    /**
     * execute sets NETWORK_ERROR for I/O or spec failures, NOT_OK_RES_CODE for any status other
     * than 200, and CANCELLED when cancel ran before the failure.
     */
    public enum ErrorKind {
        NETWORK_ERROR, NOT_OK_RES_CODE, CANCELLED, ERROR_RES_BODY
    }

    /**
     * 実行中の通信をキャンセルする。
     */
    public final void cancel() {
        HttpConnection current = connection;
        HttpCall call = current.call;
        // Skips a call that is absent or already canceled, so repeated cancel requests add
        // nothing.
        if (call != null && !call.canceled) {
            try {
                // The flag is set before cancelling, so when the aborted call makes execute fail,
                // the catch already sees it and reports CANCELLED.
                current.cancelled = true;
                current.call.cancel();
            } catch (RuntimeException ignore) {
            }
        }
    }

    /**
     * @param context {@link Context}
     * @param request リクエスト
     * @param spec    リクエスト処理
     * @param result  レスポンス
     * @return リクエスト処理の種類に応じたサブクラス
     */
    public final D execute(Context context, P request, RequestSpec<P, D> spec, D result) {
        int timeout = request.getTimeout();

        // Example: a timeout of -1 uses the no-argument HttpConnection, while 30000 is passed as
        // given to the other constructor.
        this.connection = (timeout == ApiRequest.TIMEOUT_NOT_SET)
            ? new HttpConnection()
            : new HttpConnection(timeout);

        try {
            RequestConfig config = spec.buildRequest(context, request);
            SerializedResult response;
            if (spec.isRetryable()) {
                response = connection.execute(true, config);
            } else {
                response = connection.execute(false, config);
            }
            // Set the status code. Anything other than 200 is NOT_OK_RES_CODE.
            int statusCode = response.code;
            result.setHttpResponseCode(statusCode);
            // Example: a 404, or even a 204, stops here with success false and NOT_OK_RES_CODE,
            // and parseResponse is never called.
            if (statusCode != HttpURLConnection.HTTP_OK) {
                result.setSuccess(false);
                result.setCommunicateErrorKind(ErrorKind.NOT_OK_RES_CODE);
                return result;
            }

            // The spec may return the same bean or another one. Either way its status code is set
            // again and it is cast unchecked to D.
            ApiResponse retObjectApiResp = spec.parseResponse(result, response);
            retObjectApiResp.setHttpResponseCode(statusCode);
            return (D) retObjectApiResp;

        } catch (IOException io) {
            request.getUrl();
            result.setSuccess(false);
            // The same IOException is reported as CANCELLED if cancel ran first, otherwise as
            // NETWORK_ERROR.
            result.setCommunicateErrorKind(connection.cancelled ?  ErrorKind.CANCELLED : ErrorKind.NETWORK_ERROR);
        } catch (UnexpectedCaseException t) {
            request.getUrl();
            // Spec failures also go to the error reporter before the result is marked failed with
            // the same kinds.
            ErrorReporter.getInstance().record(t);
            result.setSuccess(false);
            result.setCommunicateErrorKind(connection.cancelled ?  ErrorKind.CANCELLED : ErrorKind.NETWORK_ERROR);
        }
        // Reached only after a caught exception, returning the caller's bean with success false.
        return result;
    }

}
