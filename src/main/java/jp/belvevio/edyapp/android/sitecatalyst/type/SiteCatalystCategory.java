package jp.belvevio.edyapp.android.sitecatalyst.type;

/**
 * 送信パターンのカテゴリタイプ (when the tag send patterns of a ComplexSiteCatalyst happen): on showing a screen
 * ({@link #SCREEN}) or on a user operation ({@link #OPERATION}). Written for the project (the first commit only
 * imports it, in ComplexSiteCatalyst).
 */
public enum SiteCatalystCategory {
    /** not given */
    NONE,
    /** sent when a screen is shown */
    SCREEN,
    /** sent on a user operation (tap, selection) */
    OPERATION
}
