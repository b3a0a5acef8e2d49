package app.input.validation;

/**
 * バリデーションエラーの種類を定義する列挙体です。
 */
public enum ValidationError {
    /** 必須入力 */
    REQUIRED,

    /** 文字数不一致 */
    LENGTH_UNMATCH,

    /** 無効な値を入力している */
    INVALID_VALUE_ERROR,

    /** 入力種別に合わない文字列が混入 */
    VALIDATE_TYPE_ERROR,

    /** エラーなし */
    NO_ERROR,

    /** 日付/時刻以外 */
    NOT_DATETIME,

    /** 現在より未来の値を入力 */
    AFTER_NOWDATE,

    /** メールアドレス以外 */
    NOT_MAIL_ADDRESS,

    /** 差分のある文字列 */
    DIFFERENCE_STR,

    /**
     * EditTextValidator treats every constant other than NO_ERROR as a failure, including errors
     * returned by custom rules.
     */
    FELICA_MORE,

    MIN_UP,

    MAX_UP,

    ONLINE_MORE,

    MIN_DOWN,

    MAX_DOWN,

    /** 最大チャージ金額を超過 */
    MAX_CHARGE,

    /** 最小チャージ金額未満 */
    MIN_CHARGE,

    DAILY_LIMIT_ERROR
}
