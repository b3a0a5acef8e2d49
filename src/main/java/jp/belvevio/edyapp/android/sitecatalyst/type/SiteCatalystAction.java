package jp.belvevio.edyapp.android.sitecatalyst.type;

/**
 * 計測タグの出力タイプ (what one tag send pattern sends): a page view ({@link #STATE}, as
 * SiteCatalystTracker.trackState) or an action on a page ({@link #ACTION}, as SiteCatalystTracker.trackAction).
 * Written for the project (the first commit only imports it, in IdentifiableSiteCatalyst).
 */
public enum SiteCatalystAction {
    /** not given */
    NONE,
    /** a page view */
    STATE,
    /** an action on a page */
    ACTION
}
