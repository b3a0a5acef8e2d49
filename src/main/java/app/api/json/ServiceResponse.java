/*
 * Base JSON response holding the common envelope fields: result type, error code and message, key
 * version, signature and timestamp. JSONIC fills it through the hinted setters. The ProGuard keep
 * annotation stops those members from being removed or renamed, which reflection-based decoding
 * relies on.
 */
package app.api.json;

import net.arnx.jsonic.JSONHint;

import proguard.annotation.KeepClassMembers;

import edy.net.request.ApiResponse;

@KeepClassMembers
public class ServiceResponse extends ApiResponse {
    private String errorCode;
    private String errorMessage;
    private String keyVersion;
    private String resultType;
    private String signature;
    private String timeStamp;

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getKeyVersion() {
        return keyVersion;
    }

    public String getResultType() {
        return resultType;
    }

    public String getSignature() {
        return signature;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    @JSONHint(name = "errorCode")
    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    @JSONHint(name = "errorMessage")
    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @JSONHint(name = "keyVersion")
    public void setKeyVersion(String keyVersion) {
        this.keyVersion = keyVersion;
    }

    @JSONHint(name = "resultType")
    public void setResultType(String resultType) {
        this.resultType = resultType;
    }

    @JSONHint(name = "signature")
    public void setSignature(String signature) {
        this.signature = signature;
    }

    /**
     * The JSON key is "timestamp" in lower case while the property is timeStamp; the hint maps one
     * to the other, the same key ServiceRequest sends.
     */
    @JSONHint(name = "timestamp")
    public void setTimeStamp(String timestamp) {
        this.timeStamp = timestamp;
    }
}
