package jp.belvevio.edyapp.android.common.network.servers.duc.requests;

import payment.model.ChargeLimit;

import android.content.Context;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiRequest;

import net.arnx.jsonic.JSONHint;

/**
 * 未登録カードギフトの処理を開始する Api共通で利用するRequestBeanです。<br />
 */
public class UnregisteredCardGiftStartRequestBean extends ApiRequest {

    /** 使用ロット番号. */
    private final String lotNo;

    /** ロットサブNo. */
    private final String lotSubNo;

    /** 現在値. */
    private final int currentValue;

    /** FeliCa発行情報. */
    private final ChargeLimit feliCaIssueInfo;

    /** 実行ID. */
    private final String executionId;

    /**
     * 未登録カードギフト開始API RequestBeanを生成します。<br />
     * 
     * @param context アプリケーションのコンテキスト
     * @param edyNo EdyNo
     * @param token セッショントークン
     * @param lotNo 使用ロット番号
     * @param lotSubNo ロットサブNo
     * @param currentValue 現在値
     * @param feliCaIssueInfo FeliCa発行情報
     * @param executionId 実行ID
     */
    public UnregisteredCardGiftStartRequestBean(final Context context, final String edyNo, final String token,
            final String lotNo, final String lotSubNo, final int currentValue, final ChargeLimit feliCaIssueInfo,
            final String executionId) {

        // The edyNo and token are only passed to ApiRequest. This class keeps no field for them,
        // and the last argument also goes to the superclass as given.
        super(context, edyNo, token, "AndNFC");
        // The endpoint is read from a string resource, so the given context must be able to
        // resolve R.string.url_uri_unregisteredcard_gift_start.
        super.setUrl(context.getString(R.string.url_uri_unregisteredcard_gift_start));

        // These fields are final and are set only here. The getters' JSONHint names (lot_no,
        // lot_sub_no, current_value, felica_issue_info, execution_id) set the request keys, so
        // renaming a getter leaves the key unchanged.
        this.lotNo = lotNo;
        this.lotSubNo = lotSubNo;
        this.currentValue = currentValue;
        this.feliCaIssueInfo = feliCaIssueInfo;
        this.executionId = executionId;

    }

    /**
     * 現在値を取得します。<br />
     * 
     * @return 現在値
     */
    @JSONHint(name = "current_value")
    public int getCurrentValue() {
        return currentValue;
    }

    /**
     * 実行IDを取得します。<br />
     * 
     * @return 実行ID
     */
    @JSONHint(name = "execution_id")
    public String getExecutionId() {
        return executionId;
    }

    /**
     * FeliCa発行情報を取得します。<br />
     * 
     * @return FeliCa発行情報
     */
    @JSONHint(name = "felica_issue_info")
    public ChargeLimit getFeliCaIssueInfo() {
        return feliCaIssueInfo;
    }

    /**
     * 使用ロット番号を取得します。<br />
     * 
     * @return 使用ロット番号
     */
    @JSONHint(name = "lot_no")
    public String getLotNo() {
        return lotNo;
    }

    /**
     * ロットサブNoを取得します。<br />
     * 
     * @return ロットサブNo
     */
    @JSONHint(name = "lot_sub_no")
    public String getLotSubNo() {
        return lotSubNo;
    }
}
