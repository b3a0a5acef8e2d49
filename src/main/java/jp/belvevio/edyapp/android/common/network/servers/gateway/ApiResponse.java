/*
 * Base of gateway API responses, filled by JSONIC decoding. The JSONHint setters map the "header"
 * and "error_information" objects onto the nested ResponseHeader and ErrorInfo. ApiTransformer
 * reads the header status to decide success. Callers read error details through ErrorInfo, whose
 * raw error_type string is turned into a ServerErrorType.
 */
package jp.belvevio.edyapp.android.common.network.servers.gateway;

import java.io.Serializable;

import net.arnx.jsonic.JSONHint;

import proguard.annotation.KeepClassMembers;

@KeepClassMembers
public class ApiResponse extends edy.net.request.ApiResponse {
    private ErrorInfo errorInfo;
    private ResponseHeader header;

    @KeepClassMembers
    public static final class ErrorInfo implements Serializable {
        private String ducErrorType;
        private String errorCode;
        private String errorMessage;
        private String serverNote;

        /**
         * Parses the raw error_type on each call. A missing or unrecognized value gives
         * UNKNOWN_TYPE.
         */
        public ServerErrorType getDucErrorType() {
            return ServerErrorType.parseServerErrorType(this.ducErrorType);
        }

        public String getErrorCode() {
            return this.errorCode;
        }

        public String getErrorMessage() {
            return this.errorMessage;
        }

        public String getServerNote() {
            return this.serverNote;
        }

        @JSONHint(name = "error_type")
        public void setDucErrorType(String ducErrorType) {
            this.ducErrorType = ducErrorType;
        }

        @JSONHint(name = "error_code")
        public void setErrorCode(String errorCode) {
            this.errorCode = errorCode;
        }

        @JSONHint(name = "message")
        public void setErrorMessage(String errorMessage) {
            this.errorMessage = errorMessage;
        }

        @JSONHint(name = "note")
        public void setServerNote(String serverNote) {
            this.serverNote = serverNote;
        }
    }

    @KeepClassMembers
    public static final class ResponseHeader implements Serializable {
        private String status;

        public String getStatus() {
            return this.status;
        }

        /**
         * The body key is "stat". ApiTransformer treats only the exact value "OK" as success.
         */
        @JSONHint(name = "stat")
        public void setStatus(String status) {
            this.status = status;
        }
    }

    public ResponseHeader getHeader() {
        return this.header;
    }

    /**
     * Never returns null. When the body had no error_information, a new empty ErrorInfo is
     * returned each call, with null strings and UNKNOWN_TYPE. It is not stored.
     */
    public ErrorInfo getErrorInfo() {
        if (this.errorInfo == null) {
            return new ErrorInfo();
        }
        return this.errorInfo;
    }

    @JSONHint(name = "header")
    public void setHeader(ResponseHeader header) {
        this.header = header;
    }

    @JSONHint(name = "error_information")
    public void setErrorInfo(ErrorInfo errorInfo) {
        this.errorInfo = errorInfo;
    }
}
