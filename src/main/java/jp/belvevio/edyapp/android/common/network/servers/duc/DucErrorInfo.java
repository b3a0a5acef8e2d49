package jp.belvevio.edyapp.android.common.network.servers.duc;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse;

/** A refused or failed DUC reply as a step reports it on: its header and error information. */
public class DucErrorInfo extends ApiResponse {

    private static final long serialVersionUID = 1L;

    /** The failure the reply carries (the reply itself is not kept). */
    public static DucErrorInfo of(ApiResponse reply) {
        DucErrorInfo info = new DucErrorInfo();
        info.setHeader(reply.getHeader());
        info.setErrorInfo(reply.getErrorInfo());
        info.setSuccess(reply.isSuccess());
        info.setHttpResponseCode(reply.getHttpResponseCode());
        info.setCommunicateErrorKind(reply.getCommunicateErrorKind());
        return info;
    }
}
