package app.input.validation;

import java.util.List;

import app.auth.model.FieldConstraints;

/**
 * 指定可能な入力種類やバリデーションの検証種目を表す構造体クラスです。
 */
public class ValidationConfig extends FieldConstraints {

    /** 入力種別 */
    private ValidateType validateType = ValidateType.UNKNOWN;

    /** 最大文字数 */
    private int maxLength = 0;

    /** 最小文字数 */
    private int minLength = 0;

    /** 比較対象の最低文字数 */
    private int minCompareLength = 0;

    /** 比較対象の最大文字数 */
    private int maxCompareLength = 0;

    /** 無視文字 */
    private char ignoreCharacter;

    /** 許可されている値 */
    private List<String> acceptedValueList;
    
    /**
     * 最小文字数を取得します。
     * @return 最小文字数
     */
    public int getMinLength() {
        // Defaults to 0, so any non-empty text meets the minimum.
        return minLength;
    }

    /**
     * 最小文字数を設定します。
     * @param minLength 最小文字数
     */
    public void setMinLength(int minLength) {
        this.minLength = minLength;
    }

    /**
     * 比較対象の最大文字数を取得します。
     * @return 比較対象の最大文字数
     */
    public int getMaxCompareLength() {
        // Caps how many leading characters of the input are compared with accepted values.
        return maxCompareLength;
    }

    /**
     * 比較対象の最大文字数を設定します。
     * @param maxCompareLength 最大文字数
     */
    public void setMaxCompareLength(int maxCompareLength) {
        this.maxCompareLength = maxCompareLength;
    }

    /**
     * 比較対象の最低文字数を取得します。
     * @return 比較対象の最低文字数
     */
    public int getMinCompareLength() {
        // Input shorter than this skips the accepted-value comparison entirely.
        return minCompareLength;
    }

    /**
     * 比較対象の最低文字数を設定します。
     * @param minCompareLength 比較対象の最低文字数
     */
    public void setMinCompareLength(int minCompareLength) {
        this.minCompareLength = minCompareLength;
    }
    
    /**
     * 入力の種別を取得します。
     * @return 入力の種別
     */
    public ValidateType getValidateType() {
        // Defaults to ValidateType.UNKNOWN until it is set.
        return validateType;
    }

    /**
     * 入力の種別を設定します。
     * @param validateType 入力の種別
     */
    public void setValidateType(ValidateType validateType) {
        this.validateType = validateType;
    }

    /**
     * 最大文字数を取得します。
     * @return 最大文字数
     */
    public int getMaxLength() {
        // Defaults to 0, which makes every non-empty input fail with LENGTH_UNMATCH until a
        // maximum is set.
        return maxLength;
    }

    /**
     * 最大文字数を設定します。
     * @param maxLength 最大文字数
     */
    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }
    
    /**
     * 無視文字を取得します。
     * @return 無視文字
     */
    public char getIgnoreCharacter() {
        // When unset, this holds char's default value. Text starting with the ignore character
        // skips the accepted-value comparison.
        return ignoreCharacter;
    }

    /**
     * 無視文字を設定します。
     * ここで指定された文字で始まる場合、許可されている値との比較を行いません
     * @param ignoreCharacter 無視文字
     */
    public void setIgnoreCharacter(char ignoreCharacter) {
        this.ignoreCharacter = ignoreCharacter;
    }

    /**
     * 許可されている値をList<String>で取得します。
     * @return 許可されている値
     */
    public List<String> getAcceptedValueList() {
        return acceptedValueList;
    }

    /**
     * 許可されている値をList<String>で設定します。
     * @param acceptedValueList 許可されている値のList<String>
     */
    public void setAcceptedValueList(List<String> acceptedValueList) {
        // The list is stored as given, so later changes to it affect validation. A null list
        // disables the comparison.
        this.acceptedValueList = acceptedValueList;
    }
}
