/*
 * Base response bean that ApiRequestExecutor fills with a call's outcome: a success flag, the HTTP
 * status code and, on failure, an ErrorKind. Specs subclass it to add parsed content, such as
 * ByteResponse's body.
 */
package edy.net.request;

import java.io.Serializable;

public class ApiResponse implements Serializable {
    private boolean success;
    private int httpResponseCode;
    /**
     * execute sets this only on its failure paths.
     */
    private ApiRequestExecutor.ErrorKind communicateErrorKind;

    public ApiRequestExecutor.ErrorKind getCommunicateErrorKind() {
        return communicateErrorKind;
    }

    public int getHttpResponseCode() {
        return httpResponseCode;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setCommunicateErrorKind(ApiRequestExecutor.ErrorKind communicateErrorKind) {
        this.communicateErrorKind = communicateErrorKind;
    }

    public void setHttpResponseCode(int httpResponseCode) {
        this.httpResponseCode = httpResponseCode;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
