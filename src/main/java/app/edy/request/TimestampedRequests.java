/*
 * Sends a request stamped with its local start time, handled by a JsonApiHandler rather than an
 * ApiTransformer, to a URL read from a string resource.
 */
package app.edy.request;

import android.content.Context;
import android.os.AsyncTask;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;

import edy.net.request.ApiAsyncTask;
import edy.net.request.ApiAsyncTask.ApiAsyncTaskCallbacks;
import app.api.json.JsonApiHandler;
import app.api.json.request.TimestampedRequest;
import app.api.json.response.TimestampedResult;
import jp.belvevio.edyapp.R;
import payment.model.CvvInput;

public final class TimestampedRequests {

    public static void sendTimestampedRequest(Context context,
                                              ApiAsyncTaskCallbacks callback,
                                              CvvInput input) {
        // ミリ秒まで含めたリクエスト開始日時
        Timestamp timestamp = new Timestamp(System.currentTimeMillis());
        // SimpleDateFormat is not thread-safe, so creating one per call avoids sharing; it uses
        // the device's default time zone and pads milliseconds to three digits, so 7 ms prints as
        // ".007".
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        String requestStartDate = sdf.format(timestamp);

        String url = context.getString(R.string.url_sabun_request_uri);

        // The empty Void array is the task's only execute parameter, so everything the task needs
        // travels in the request bean.
        new ApiAsyncTask<>(context,
                new TimestampedRequest(context, url, requestStartDate, input),
                new JsonApiHandler<TimestampedRequest, TimestampedResult>(),
                new TimestampedResult(),
                callback)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /** The same request for callers whose callbacks take any request (they cast to the beans). */
    public static void send(Context context, ApiAsyncTaskCallbacks callback, CvvInput input) {
        // Delegates unchanged, so both entry points build the same timestamp, URL and bean.
        sendTimestampedRequest(context, callback, input);
    }
}
