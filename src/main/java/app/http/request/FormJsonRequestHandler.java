/*
 * Builds a form-encoded request to the URL held by a UrlRequest, with a fixed two-field body, and
 * turns the JSON reply into a LinkListResponse whose success flag depends on the returned code.
 * The two methods share no state, and isRetryable reports true.
 */
package app.http.request;

import app.charge.AppUtils;
import app.payload.RequestConfig;
import app.payload.SerializedResult;
import edy.net.request.ApiRequest;
import edy.net.request.ApiRequestExecutor;
import edy.net.request.ApiResponse;
import request.UrlRequest;
import response.LinkListResponse;

import android.content.Context;

import java.util.HashMap;
import java.util.Locale;

import jp.belvevio.edyapp.android.crashlytics.exception.UnexpectedCaseException;

import net.arnx.jsonic.JSON;
import net.arnx.jsonic.JSONException;

public final class FormJsonRequestHandler
		implements ApiRequestExecutor.RequestSpec
{
	@Override
	public final RequestConfig buildRequest(Context context, ApiRequest request)
			throws UnexpectedCaseException
	{
		// Any request that is not a UrlRequest fails here with a ClassCastException.
		String path = ((UrlRequest) request).getUrl();

		HashMap<String, String> header = new HashMap<>();
		header.put("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
		Locale locale = Locale.JAPAN;
		// The User-Agent is the app's value from AppUtils with a fixed browser-style suffix
		// appended.
		header.put("User-Agent", AppUtils.userAgent(context, false) + " Mozilla/(Android)");

		// The body is the same for every call: classify=1 and limit=true, whatever the request
		// holds.
		HashMap<String, String> body = new HashMap<>();
		body.put("classify", "1");
		body.put("limit", "true");

		return new RequestConfig(path, header, null, body, true);
	}

	@Override
	public final ApiResponse parseResponse(ApiResponse response, SerializedResult result) throws UnexpectedCaseException
	{
		LinkListResponse apiResponse = (LinkListResponse) response;
		try {
			String body = result.message;
			new JSON(JSON.Mode.STRICT);
			// Decoding creates a new LinkListResponse, replacing the object passed in; if it
			// throws JSONException, apiResponse still points at the passed-in object, which the
			// catch then marks as failed.
			apiResponse = JSON.decode(body, LinkListResponse.class);
			// With the constant first, a missing code counts as failure: "1000" succeeds, while
			// null or "1001" gets ERROR_RES_BODY.
			if (!"1000".equals(apiResponse.getCode())) {
				apiResponse.setSuccess(false);
				apiResponse.setCommunicateErrorKind(ApiRequestExecutor.ErrorKind.ERROR_RES_BODY);
			} else {
				apiResponse.setSuccess(true);
			}
		} catch (JSONException j) {
			apiResponse.setSuccess(false);
			apiResponse.setCommunicateErrorKind(ApiRequestExecutor.ErrorKind.ERROR_RES_BODY);
		}
		return apiResponse;
	}

	@Override
	public final boolean isRetryable()
	{
		return true;
	}
}
