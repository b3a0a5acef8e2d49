package app.input.validation;

/**
 * バリデーション実行時に渡される、実行結果を受け取るリスナです。
 */
public interface ValidationCallback {

    /**
     * バリデーション終了時に呼び出されます。
     * @param isSuccess バリデーション成功時にtrueが渡されます。
     * @param error エラーが発生した場合は、エラーの種別が渡されます。
     * @param rules Listenerを登録したViewのバリデーションルールが引数で渡されます。
     * @param value バリデーション対象の値が渡されます。
     */
    void onValidated(boolean isSuccess, ValidationError error, ValidationConfig rules, String value);
}
