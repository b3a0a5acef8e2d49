/*
 * Holds the response to a cash conversion. It adds no fields or setters to ApiResponse, and
 * declares only a set of error-code strings that callers can compare against.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.responses;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse;

/**
 * キャッシュ変換APIのレスポンスを格納するクラス。
 */
public class ExchangeRcashRcashGrantResultBean extends ApiResponse {

    //
    // エラーコード
    //
    public static final String RCASH_ERROR_START_RETRY_BATCH = "14200012003"; //キャッシュチャージ回復バッチ待ち
    /**
     * Kept as Strings rather than numbers, so comparisons must use equals and not ==. Each code is
     * 11 characters long and must match the response exactly.
     */
    public static final String RCASH_ERROR_RDC_FAILS = "14200012004";            //RDC上のキャッシュ残高取得失敗
    public static final String RCASH_ERROR_EDY_SUBTRACTION_FAILS = "14200012006";    //残高減算失敗
    public static final String RCASH_ERROR_CANCEL_MEMBERSHIP = "14200012007";        //退会済み
    public static final String RCASH_ERROR_MAINTENANCE = "14200012008";                //定期メンテ中
    /**
     * The trailing comment says this code is the one that sends the user to a separate my-page
     * screen.
     */
    public static final String RCASH_ERROR_MYPAGE = "14200012013";                        //マイページに退避させる画面

}
