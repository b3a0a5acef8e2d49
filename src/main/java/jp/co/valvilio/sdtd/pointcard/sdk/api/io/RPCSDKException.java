/*
 * A VolleyError that carries a server error code and message. RequestUtils uses the two-argument
 * form with no request or response. RPCSDKBaseRequest uses the five-argument form to attach both
 * and chain the original.
 */
package jp.co.valvilio.sdtd.pointcard.sdk.api.io;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;

class RPCSDKException extends VolleyError
{
	private final String mErrorCode;
	private final String mErrorMessage;

	private final Request<?> mRequest;

	public RPCSDKException(final String code, final String errorMessage)
	{
		this(code, errorMessage, null, null, null);
	}

	public RPCSDKException(final String errorCode, final String errorMessage, Request<?> request,
						   final NetworkResponse networkResponse, final Throwable cause)
	{
		super(networkResponse);
		this.mErrorCode = errorCode;
		this.mErrorMessage = errorMessage;
		this.mRequest = request;
		if (cause != null)
		{
			initCause(cause);
		}
	}

	public String getErrorCode()
	{
		return mErrorCode;
	}

	@Override
	public String getMessage()
	{
		return mErrorMessage;
	}

	public Request<?> getRequest()
	{
		return mRequest;
	}

	@Override
	public String toString()
	{
		// Throwable.toString calls getMessage, which gives for example "…RPCSDKException: PointAPI
		// invalid result code: 3, Code: 3".
		StringBuilder err = new StringBuilder(super.toString());
		err.append(", Code: ").append(mErrorCode);
		return err.toString();
	}
}
