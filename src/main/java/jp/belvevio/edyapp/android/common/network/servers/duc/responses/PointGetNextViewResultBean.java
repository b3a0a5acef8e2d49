/*
 * Holds the data for the next external point input screen. JSONIC fills the message, the target
 * point info, the form fields and the labels through the setters. The input_field array is parsed
 * straight into FormField objects and sorted in place by their natural order when it is set.
 * process_type is converted from its string form into a PointProcessType. Callers then read the
 * sorted fields, the converted process type and the raw strings through the getters.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.responses;

import payment.model.PointInfo;

import point.linkage.PointProcessType;

import app.form.model.FormField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse;

import net.arnx.jsonic.JSONHint;

/**
 * 外部ポイント入力画面情報取得APIのレスポンスデータ保持用のJavaBeans。
 */
public class PointGetNextViewResultBean extends ApiResponse {

    private String confirmMessage;

    /**
     * Null when input_field is missing. Otherwise it is the list the parser handed in, already
     * sorted by setInputField.
     */
    private ArrayList<FormField> inputField;

    private Message message;

    private PointInfo pointIssuerInfo;

    /**
     * Starts as UNKNOWN, so getProcessType returns that value, not null, when process_type is
     * missing from the response.
     */
    private PointProcessType processType = PointProcessType.UNKNOWN;

    private String registButtonLabel;

    private String url;

    public String getConfirmMessage() {
        return confirmMessage;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public ArrayList<FormField> getInputField() {
        return inputField;
    }

    public Message getMessage() {
        return message;
    }

    public PointInfo getPointIssuerInfo() {
        return pointIssuerInfo;
    }

    public PointProcessType getProcessType() {
        return processType;
    }

    public String getRegistButtonLabel() {
        return registButtonLabel;
    }

    public String getUrl() {
        return url;
    }

    // JSON解析用setter
    @JSONHint(name = "confirm_message")
    public void setConfirmMessage(String confirmMessage) {
        this.confirmMessage = confirmMessage;
    }

    @JSONHint(name = "input_field")
    public void setInputField(ArrayList<FormField> inputField) {
        // Stores the given list and then sorts that same list, so the sorted order is seen by
        // anyone else who holds the list. Collections.sort needs FormField to be Comparable. A
        // null list skips the sort.
        this.inputField = inputField;
        if (inputField != null) {
            Collections.sort(inputField);
        }
    }

    @JSONHint(name = "message")
    public void setMessage(Message message) {
        this.message = message;
    }

    @JSONHint(name = "target_point")
    public void setPointIssuerInfo(PointInfo pointIssuerInfo) {
        this.pointIssuerInfo = pointIssuerInfo;
    }

    @JSONHint(name = "process_type")
    public void setRawProcessType(String processType) {
        // The setter takes the raw string while getProcessType returns the parsed enum, so the two
        // accessors differ in name and type. parsePointProcessTypeString decides what an unknown
        // string becomes.
        this.processType = PointProcessType.parsePointProcessTypeString(processType);
    }

    @JSONHint(name = "regist_btn_label")
    public void setRegistButtonLabel(String registButtonLabel) {
        this.registButtonLabel = registButtonLabel;
    }

    @JSONHint(name = "jump_url")
    public void setUrl(String url) {
        // The jump_url key is stored in url and returned by getUrl.
        this.url = url;
    }

    // Other Classes

    public static class Message implements Serializable {

        /**
         * These three fields come from input_msg_1, input_msg_2 and screen_msg in the nested
         * message object. Each is null when its key is missing.
         */
        private String inputMessage1;
        private String inputMessage2;
        private String screenMessage;

        public String getInputMessage1() {
            return inputMessage1;
        }

        public String getInputMessage2() {
            return inputMessage2;
        }

        public String getScreenMessage() {
            return screenMessage;
        }

        // JSON解析用setter
        @JSONHint(name = "input_msg_1")
        public void setInputMessage1(String inputMessage1) {
            this.inputMessage1 = inputMessage1;
        }

        @JSONHint(name = "input_msg_2")
        public void setInputMessage2(String inputMessage2) {
            this.inputMessage2 = inputMessage2;
        }

        @JSONHint(name = "screen_msg")
        public void setScreenMessage(String screenMessage) {
            this.screenMessage = screenMessage;
        }
    }
}
