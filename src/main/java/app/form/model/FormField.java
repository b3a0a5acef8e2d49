/*
 * Holds one form input as delivered in JSON and also serves as its validation rules. JSONIC fills
 * it through setters whose @JSONHint names map JSON keys to members. Length, nullability and
 * validation type are stored in the ValidationConfig base. The setters keep each raw integer code
 * and its parsed enum in step, and fields sort by their order value.
 */
package app.form.model;

import app.input.validation.InputMethod;
import app.input.validation.ValidateType;
import app.input.validation.ValidationConfig;

import net.arnx.jsonic.JSONHint;

import proguard.annotation.KeepClassMembers;

/**
 * フォーム部品.<br/>
 * バリデーション設定としても使用。<br/>
 */
@KeepClassMembers
public final class FormField extends ValidationConfig implements Comparable<FormField> {

    private String id;
    /**
     * Defaults to InputMethod.ANY until is_style or setInputMethod replaces it.
     */
    private InputMethod inputMethod = InputMethod.ANY;
    private String message;
    private int order;
    private String placeHolder;
    private int rawInputMethod;
    private int rawType;
    private String title;

    /**
     * Stays false unless the JSON supplies crypted as true.
     */
    private boolean crypted = false;


    public String getId() {
        return this.id;
    }
    public InputMethod getInputMethod() {
        return this.inputMethod;
    }
    public String getMessage() {
        return this.message;
    }
    public int getOrder() {
        return this.order;
    }
    public String getPlaceHolder() {
        // Returns an empty string when no place_holder was given, so callers need no null check.
        return (this.placeHolder == null) ? "" : this.placeHolder;
    }
    public int getRawInputMethod() {
        return this.rawInputMethod;
    }
    public int getRawType() {
        return this.rawType;
    }
    public String getTitle() {
        return this.title;
    }
    public boolean isCrypted() {
        return this.crypted;
    }

    /**
     * 暗号化有無フラグを設定.<br/>
     * @param flag true なら暗号化
     */
    @JSONHint(name = "crypted")
    public void setCrypted(final boolean flag) {
        this.crypted = flag;
    }
    @JSONHint(name = "field_id")
    public void setId(final String id) {
        this.id = id;
    }
    /**
     * This setter is excluded from JSON binding. It also copies the enum's server code into
     * rawInputMethod so both forms agree. A null value throws NullPointerException.
     */
    @JSONHint(ignore = true)
    public void setInputMethod(final InputMethod value) {
        this.inputMethod = value;
        this.rawInputMethod = value.mServerInterface;
    }
    /**
     * This override exists only to attach the max_length key; the value is stored by
     * ValidationConfig.
     */
    @JSONHint(name = "max_length")
    @Override
    public void setMaxLength(final int value) {
        super.setMaxLength(value);
    }
    @JSONHint(name = "message")
    public void setMessage(final String message) {
        this.message = message;
    }
    /**
     * Overridden only so the min_length key binds here; storage stays in the base class.
     */
    @JSONHint(name = "min_length")
    @Override
    public void setMinLength(final int value) {
        super.setMinLength(value);
    }
    /**
     * Overridden only to attach the nullable key; the base class keeps the value.
     */
    @JSONHint(name = "nullable")
    @Override
    public void setNullable(final boolean nullable) {
        super.setNullable(nullable);
    }
    /**
     * The JSON key field_order sets the sort key used by compareTo.
     */
    @JSONHint(name = "field_order")
    public void setOrder(final int order) {
        this.order = order;
    }
    @JSONHint(name = "place_holder")
    public void setPlaceHolder(final String placeholder) {
        this.placeHolder = placeholder;
    }
    @JSONHint(name = "is_style")
    public void setRawInputMethod(final int value) {
        this.rawInputMethod = value;
        // Parsing keeps inputMethod in step with the raw is_style code.
        this.inputMethod = InputMethod.parseInputMethod(value);
    }
    @JSONHint(name = "type")
    public void setRawType(final int value) {
        this.rawType = value;
        // The type code is kept raw and also converted into the base class's validation type, so
        // one JSON key drives both.
        super.setValidateType(ValidateType.parseInputType(value));
    }
    @JSONHint(name = "title")
    public void setTitle(final String title) {
        this.title = title;
    }


    @Override
    public int compareTo(final FormField another) {
        // Sorts in ascending order. With orders 3 and 1 this returns 2, so the field with order 1
        // comes first; equal orders give 0.
        return this.order - another.order;
    }

}
