package app.input.validation;

/**
 * バリデーターに求められる最低限の要件です。
 */
public interface Validatable {

    /**
     * バリデーターにバリデートを指示します。
     * @param isNeedErrMsg エラーメッセージ表示が必要な場合はtrue
     * @return バリデート結果。バリデート対象がエラー状態の場合はfalse、それ以外はtrue
     */
    boolean isValid(boolean isNeedErrMsg);
}
