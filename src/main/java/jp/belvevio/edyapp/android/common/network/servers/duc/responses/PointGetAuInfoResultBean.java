/*
 * Holds the response that describes a point service's input form, together with the confirmation
 * text, the button label and the target point info. JSONIC parses the input_field array into
 * PointInputField beans. setInputFields turns each one into a PointEntry that wraps a FormField,
 * then sorts the list with ByNameComparator. Callers read the converted list through
 * getInputFields, which gives an empty list rather than null when no fields were set.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.responses;

import point.model.PointEntry;

import app.form.model.FormField;

import payment.model.PointInfo;

import point.linkage.ByNameComparator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse;

import net.arnx.jsonic.JSONHint;

/**
 * auの入力フィールド取得APIのレスポンスデータ保持用のJavaBeans。
 */
public class PointGetAuInfoResultBean extends ApiResponse {

    /**
     * Filled from confirm_message, with no default, so it is null when the key is missing.
     */
    private String confirmMessage;

    // 入力フィールド
    private List<PointEntry> inputFields;

    // ボタンラベル
    private String registButtonLabel;

    // auポイント情報
    private PointInfo targetPointIssuerInfo;

    /**
     * confirmMessageを取得
     *
     * @return confirmMessage
     */
    public String getConfirmMessage() {
        return confirmMessage;
    }

    /**
     * 入力フィールドを取得
     *
     * @return 入力フィールド
     */
    public List<PointEntry> getInputFields() {
        // If input_field never arrived, each call returns a new empty ArrayList, so adding to it
        // does not change this bean. Once the field is set, the stored list itself is returned,
        // and changes made to it are seen by later calls.
        if (inputFields == null) {
            return new ArrayList<>();
        } else {
            return inputFields;
        }
    }

    /**
     * ボタンラベルを取得
     *
     * @return ボタンラベル
     */
    public String getRegistButtonLabel() {
        return registButtonLabel;
    }


    public PointInfo getTargetPointIssuerInfo() {
        return targetPointIssuerInfo;
    }

    // JSON解析用setter
    @JSONHint(name = "confirm_message")
    public void setConfirmMessage(String confirmMessage) {
        this.confirmMessage = confirmMessage;
    }

    /**
     * Each PointInputField has its id, title and order copied into a new FormField. That FormField
     * goes into the entry's time field, and the field's value goes into description.
     */
    @JSONHint(name = "input_field")
    public void setInputFields(List<PointInputField> fields) {
        // List<PointInputField>で受け取って、App内の管理用モデルクラスに変換
        this.inputFields = new ArrayList<>();
        PointEntry entry;
        FormField formField;
        for (PointInputField field : fields) {
            entry = new PointEntry();
            formField = new FormField();
            formField.setId(field.getId());
            formField.setTitle(field.getTitle());
            formField.setOrder(field.getOrder());
            entry.time = formField;
            entry.description = field.getValue();
            this.inputFields.add(entry);
        }
        // Sorted once, after every entry is added, so getInputFields returns the entries in the
        // order ByNameComparator defines, not the order of the response.
        Collections.sort(this.inputFields, new ByNameComparator());
    }

    @JSONHint(name = "regist_btn_label")
    public void setRegistButtonLabel(String registButtonLabel) {
        this.registButtonLabel = registButtonLabel;
    }

    @JSONHint(name = "target_point")
    public void setTargetPointIssuerInfo(PointInfo targetPointIssuerInfo) {
        this.targetPointIssuerInfo = targetPointIssuerInfo;
    }

    /**
     * 入力フィールドの保持用JavaBeans。
     */
    public static class PointInputField implements Serializable {

        private String id;

        /**
         * This is a primitive int, so a missing field_order leaves 0, and 0 is then copied into
         * the FormField.
         */
        private int order;

        private String title;

        private String value;

        public String getId() {
            return id;
        }

        public int getOrder() {
            return order;
        }

        public String getTitle() {
            return title;
        }

        public String getValue() {
            return value;
        }

        // JSON解析用setter
        @JSONHint(name = "field_id")
        public void setId(String id) {
            this.id = id;
        }

        @JSONHint(name = "field_order")
        public void setOrder(int order) {
            this.order = order;
        }

        @JSONHint(name = "title")
        public void setTitle(String title) {
            this.title = title;
        }

        @JSONHint(name = "value")
        public void setValue(String value) {
            this.value = value;
        }
    }
}
