package app.input.validation;

/**
 * バリデーション結果を受け取る用のリスナです。
 */
public interface ResultListener {

    /**
     * バリデーション実行結果を通知します。
     * @param validateResult バリデーションの結果。チェックが正常に通ればtrue
     * @param err エラーの種別
     */
    void onResult(boolean validateResult, ValidationError err);
}
