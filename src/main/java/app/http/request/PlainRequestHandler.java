/*
 * Builds a request to a UrlRequest's URL that carries only a User-Agent header and no body map,
 * and takes the reply as raw bytes stored on a BinaryResponse. The methods share no state, and
 * isRetryable reports false.
 */
package app.http.request;

import app.charge.AppUtils;
import app.payload.RequestConfig;
import app.payload.SerializedResult;
import edy.net.request.ApiRequest;
import edy.net.request.ApiRequestExecutor;
import edy.net.request.ApiResponse;
import request.UrlRequest;
import response.BinaryResponse;

import android.content.Context;

import java.util.HashMap;

import jp.belvevio.edyapp.android.crashlytics.exception.UnexpectedCaseException;

public final class PlainRequestHandler
		implements ApiRequestExecutor.RequestSpec
{
	@Override
	public final RequestConfig buildRequest(Context context, ApiRequest request)
			throws UnexpectedCaseException
	{
		String path = ((UrlRequest) request).getUrl();

		HashMap<String, String> header = new HashMap<>();
		header.put("User-Agent", AppUtils.userAgent(context, false));

		return new RequestConfig(path, header, null, null, false);
	}

	@Override
	public final ApiResponse parseResponse(ApiResponse response, SerializedResult returnObj)
			throws UnexpectedCaseException
	{
		BinaryResponse binaryResponse = (BinaryResponse) response;
		byte[] arr = returnObj.data;
		// Null and zero-length data both fail, so a successful BinaryResponse always holds at
		// least one byte; on failure its bytes field is left unchanged.
		if (arr != null && arr.length != 0) {
			binaryResponse.setSuccess(true);
			binaryResponse.bytes = arr;
		} else {
			binaryResponse.setSuccess(false);
			binaryResponse.setCommunicateErrorKind(ApiRequestExecutor.ErrorKind.ERROR_RES_BODY);
		}
		return binaryResponse;
	}

	/**
	 * Unlike the form JSON handler, this returns false for every request.
	 */
	@Override
	public final boolean isRetryable()
	{
		return false;
	}
}
