/*
 * Lists the LTV event kinds. Each kind carries a numeric value, an event token and a preference
 * key that stores whether the event was already sent. isFirstLtv reads that stored flag, and
 * updateFirstFlg sets it to true, so once updateFirstFlg is called, isFirstLtv returns false from
 * then on.
 */
package payment;

import app.charge.AppPrefs;

import android.content.Context;

/**
 * LTVの種類
 */
public enum LtvType {

    /**
     * 発行
     */
    ISSUE(6429, AppPrefs.PrefKey.ISSUE_LTV_ALREADY_SEND, "zenui6"),

    /**
     * RSP連動
     */
    RSP_LINKAGE(6430, AppPrefs.PrefKey.RSPLINKAGE_LTV_ALREADY_SEND, "rlb090"),

    /**
     * チャージ
     */
    CHARGE(6431, AppPrefs.PrefKey.CHARGE_LTV_ALREADY_SEND, "ov7xtr");

    LtvType(int value, AppPrefs.PrefKey preference, String eventToken) {
        this.value = value;
        this.preference = preference;
        this.eventToken = eventToken;
    }

    /**
     * イベントトークンを取得する。
     *
     * @return イベントトークン
     */
    public String getEventToken() {
        return eventToken;
    }

    /**
     * 値を取得する。
     *
     * @return 値
     */
    public int getValue() {
        return value;
    }

    /**
     * Returns the negation of the stored flag. The read result is cast to Boolean and unboxed, so
     * the manipulator must return a non-null Boolean.
     */
    public boolean isFirstLtv(Context appCtx) {
        AppPrefs prefs = AppPrefs.getInstance(appCtx);
        return !(Boolean) preference.getManipulator().read(prefs);
    }

    public void updateFirstFlg(Context appCtx) {
        AppPrefs prefs = AppPrefs.getInstance(appCtx);
        // Only ever writes true; no method here clears the flag again.
        preference.getManipulator().write(true, prefs);
    }

    /**
     * 値
     */
    private final int value;

    /**
     * イベントトークン
     */
    private final String eventToken;

    /**
     * 送信済みフラグを保持するプリファレンス
     */
    private final AppPrefs.PrefKey preference;
}
