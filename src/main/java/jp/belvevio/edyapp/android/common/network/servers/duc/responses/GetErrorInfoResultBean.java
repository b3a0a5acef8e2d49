/*
 * Holds the error-display information returned by the error-info API. Unlike the other response
 * beans, it extends ApiBody and its setters carry no JSONHint, so key binding follows the property
 * names alone. The fields describe an error dialog: its message, notice text, handling type, the
 * positive and negative button labels and actions, an extension string for each button, and a
 * back-key flag. The nested Extension enum turns an extension string into a constant, falling back
 * to NONE, and @KeepClassMembers keeps the members through ProGuard.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.responses;

import app.charge.AppUtils;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiBody;

import proguard.annotation.KeepClassMembers;

/**
 * エラー情報取得APIのレスポンスを格納するクラス
 */
@KeepClassMembers
public class GetErrorInfoResultBean extends ApiBody {

    /**
     * Every field is a String, including the back-key flag, so callers compare text rather than
     * test a boolean.
     */
    private String posiBtnTxt;
    private String posiBtnAct;
    /**
     * The raw extension string. Extension.getEnum turns it into a constant.
     */
    private String posiBtnActExt;
    private String negaBtnTxt;
    private String negaBtnAct;
    private String negaBtnActExt;
    /**
     * Stored and returned as text. Nothing here restricts it to a fixed set of values.
     */
    private String handlingType;
    private String errMsg;
    private String noticeMsg;
    /**
     * A String flag. A null value or any unexpected text has to be handled by whoever reads it.
     */
    private String disableBackFlg;

    /**
     * 表示するエラーのポジティブボタンラベル文字列を設定した場合に呼び出されます。
     *
     * @param posiBtnTxt 表示するエラーのポジティブボタンラベル文字列
     */
    public void setPosiBtnTxt(String posiBtnTxt) {
        this.posiBtnTxt = posiBtnTxt;
    }

    /**
     * 表示するエラーのポジティブボタン押下時のアクション名を設定した場合に呼び出されます。
     *
     * @param posiBtnAct 表示するエラーのポジティブボタン押下アクション名
     */
    public void setPosiBtnAct(String posiBtnAct) {
        this.posiBtnAct = posiBtnAct;
    }

    /**
     * ポジティブボタン押下アクションの拡張設定を追加した場合に呼び出されます。
     *
     * @param posiBtnActExt ポジティブボタン押下アクションの拡張設定
     */
    public void setPosiBtnActExt(String posiBtnActExt) {
        this.posiBtnActExt = posiBtnActExt;
    }

    /**
     * 表示するエラーのネガティブボタンラベル文字列を設定した場合に呼び出されます。
     *
     * @param negaBtnTxt 表示するエラーのネガティブボタンラベル文字列
     */
    public void setNegaBtnTxt(String negaBtnTxt) {
        this.negaBtnTxt = negaBtnTxt;
    }

    /**
     * 表示するエラーのネガティブボタン押下時のアクション名を設定した場合に呼び出されます。
     *
     * @param negaBtnAct 表示するエラーのネガティブボタン押下アクション文字列
     */
    public void setNegaBtnAct(String negaBtnAct) {
        this.negaBtnAct = negaBtnAct;
    }

    /**
     * ネガティブボタン押下アクションの拡張設定を追加した場合に呼び出されます。
     *
     * @param negaBtnActExt ネガティブボタン押下アクションの拡張設定
     */
    public void setNegaBtnActExt(String negaBtnActExt) {
        this.negaBtnActExt = negaBtnActExt;
    }

    /**
     * 表示するエラーの処理区分を設定した場合に呼び出されます。
     *
     * @param handlingType 表示するエラーの処理区分
     */
    public void setHandlingType(String handlingType) {
        this.handlingType = handlingType;
    }

    /**
     * 表示するエラーの本文(ダイアログ本文)を設定した場合に呼び出されます。
     *
     * @param errMsg 表示するダイアログの本文
     */
    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    /**
     * エラーではないが、ユーザーに通知したい情報を格納した場合に呼び出されます。
     *
     * @param noticeMsg エラーではないが、ユーザーに通知したい情報
     */
    public void setNoticeMsg(String noticeMsg) {
        this.noticeMsg = noticeMsg;
    }

    /**
     * バックキーを無効にするフラグをセットした場合に呼ばれます。
     *
     * @param disableBackFlg バックキーを無効にするフラグ
     */
    public void setDisableBackFlg(String disableBackFlg) {
        this.disableBackFlg = disableBackFlg;
    }

    /**
     * 表示するエラーのポジティブボタンラベル文字列を取得するメソッド。
     *
     * @return 表示するエラーのポジティブボタンラベル文字列
     */
    public String getPosiBtnTxt() {
        return posiBtnTxt;
    }

    /**
     * 表示するエラーのポジティブボタン押下時のアクション名を取得するメソッド。
     *
     * @return 表示するエラーのポジティブボタン押下アクション名
     */
    public String getPosiBtnAct() {
        return posiBtnAct;
    }

    /**
     * ポジティブボタン押下アクションの拡張設定を取得するメソッド。
     *
     * @return ポジティブボタン押下アクションの拡張設定
     */
    public String getPosiBtnActExt() {
        return posiBtnActExt;
    }

    /**
     * 表示するエラーのネガティブボタンラベル文字列を取得するメソッド。
     *
     * @return 表示するエラーのネガティブボタンラベル文字列
     */
    public String getNegaBtnTxt() {
        return negaBtnTxt;
    }

    /**
     * 表示するエラーのネガティブボタン押下時のアクション名を取得するメソッド。
     *
     * @return 表示するエラーのネガティブボタン押下アクション文字列
     */
    public String getNegaBtnAct() {
        return negaBtnAct;
    }

    /**
     * ネガティブボタン押下アクションの拡張設定を取得するメソッド。
     *
     * @return ネガティブボタン押下アクションの拡張設定
     */
    public String getNegaBtnActExt() {
        return negaBtnActExt;
    }

    /**
     * 表示するエラーの処理区分を取得するメソッド。
     *
     * @return 表示するエラーの処理区分
     */
    public String getHandlingType() {
        return handlingType;
    }

    /**
     * 表示するエラーの本文(ダイアログ本文)を取得するメソッド。
     *
     * @return 表示するダイアログの本文
     */
    public String getErrMsg() {
        return errMsg;
    }

    /**
     * エラーではないが、ユーザーに通知したい情報を取得するメソッド。
     *
     * @return エラーではないが、ユーザーに通知したい情報
     */
    public String getNoticeMsg() {
        return noticeMsg;
    }

    /**
     * バックキーを無効にするフラグを取得するメソッド。
     *
     * @return バックキーを無効にするフラグ
     */
    public String getDisableBackFlg() {
        return disableBackFlg;
    }

    /**
     * ボタンに拡張する処理を識別するためのenum
     */
    public enum Extension {
        /**
         * Each constant pairs with the exact extension string that must appear in the response, so
         * renaming a string changes which response text matches.
         */
        MIGRATE_AUTO_CHARGE_SET("migrateAutoChargeSetting"), // 自動チャージ設定画面へ遷移
        MOVE_AUTO_CHARGE_TOP("moveAutoChargeTop"), // 自動チャージTop画面へ遷移
        MOVE_CHARGE_SETTING("moveChargeSetting"), // チャージ設定画面へ遷移
        MOVE_SERVICE_REGISTRATION_STATUS("moveServiceRegistrationStatus"), // サービス登録状況画面へ遷移
        MOVE_LOGOUT("logout"), // ログアウト
        CLEAR_BANK_AC_STS("clearBankAcSts"), // 銀行口座の状態をクリアする
        /**
         * The fallback that getEnum returns when nothing else matches. It also matches the literal
         * "none".
         */
        NONE("none");

        /**
         * Case-sensitive text matched by getEnum.
         */
        private final String str;

        Extension(String str) {
            this.str = str;
        }

        /**
         * 文字列が適合する Extension を取得するメソッド。
         *
         * @param str Extension を取得するための文字列
         * @return 適合するものがなければNONE
         */
        public static Extension getEnum(String str) {
            // Checks the constants in declaration order and returns the first match. NONE comes
            // last, so "none" still resolves to NONE.
            for (Extension extension : values()) {
                // Compares through AppUtils.equalsNullSafe, so a null str is never dereferenced in
                // this method.
                if (AppUtils.equalsNullSafe(str, extension.str)) {
                    return extension;
                }
            }
            // Any text that matches no constant, such as "foo", resolves to NONE, so callers get a
            // constant instead of null or an exception.
            return NONE;
        }

        /**
         * 当 Extension の文字列を取得するメソッド。
         *
         * @return 当 Extension の文字列
         */
        public String getStr() {
            // Returns the wire string, which is the inverse of getEnum for every constant.
            return str;
        }
    }
}
