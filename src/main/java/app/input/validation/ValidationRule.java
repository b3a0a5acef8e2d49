package app.input.validation;

/**
 * 入力検証を行うカスタムバリデーションルールです。
 */
public interface ValidationRule {
    /**
     * バリデーションを開始し、その結果を取得します。
     * @param target 入力された文字列
     * @return 検証が通ればtrueが返ります。
     */
    boolean validate(String target);
    
    /**
     * 現在のバリデーションでのエラーを取得します。
     * @return エラーの種別
     */
    ValidationError getError();
}
