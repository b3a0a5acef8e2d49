/*
 * Maps each campaign to the merchant ID and promo code that are sent when a campaign gift is
 * created, with NONE carrying empty strings as the fallback.
 */
package app.gift;

/**
 * キャンペーン種別
 */
public enum CampaignType {
    RSP("99930010", "00000001"),
    NONE("", ""),
    ;

    private final String merchantId;
    private final String promoCode;

    /**
     * コンストラクタ
     */
    CampaignType(String merchantId, String promoCode) {
        this.merchantId = merchantId;
        this.promoCode = promoCode;
    }

    /**
     * 定数名からキャンペーンタイプを検索
     *
     * @param name 定数名
     * @return 一致したキャンペーンタイプ。無い場合はNONE
     */
    public static CampaignType getValue(String name) {
        // Compares against the exact constant name, so case differences, null and unknown names
        // all return NONE instead of throwing as valueOf would.
        for (CampaignType type : values()) {
            if (type.name().equals(name)) {
                return type;
            }
        }
        return NONE;
    }

    /**
     * キャンペーンのmerchantIdを返す
     *
     * @return merchant id
     */
    public String getMerchantId() {
        return merchantId;
    }

    /**
     * キャンペーンのpromoCodeを返す
     *
     * @return promo code
     */
    public String getPromoCode() {
        return promoCode;
    }
}
