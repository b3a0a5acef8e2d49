package jp.belvevio.edyapp.android.common.network.servers.duc.responses;

import java.io.Serializable;
import java.util.ArrayList;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse;

import net.arnx.jsonic.JSONHint;

import proguard.annotation.KeepClassMembers;

/**
 * 会員カードトークン一覧取得レスポンス. Each entry is sent back unchanged as "card_info" by the
 * requests that charge with or register the chosen card, so every field is both read and written
 * under the same JSON name.
 */
@KeepClassMembers
public class ChargeGetCardTokenListResultBean extends ApiResponse {

    @KeepClassMembers
    public static class UucCardInfo implements Serializable {
        private String cardToken;
        private String last4Digits;
        private String brandCode;
        private boolean rakutenCard;
        private boolean usable;
        private String reason4Unusable;
        private boolean firstAuthInfo;
        private boolean selectedforCharge;

        @JSONHint(name = "card_token")
        public String getCardToken() {
            return cardToken;
        }

        @JSONHint(name = "last4_digits")
        public String getLast4Digits() {
            return last4Digits;
        }

        @JSONHint(name = "brand_code")
        public String getBrandCode() {
            return brandCode;
        }

        @JSONHint(name = "is_rakuten_card")
        public boolean isRakutenCard() {
            return rakutenCard;
        }

        @JSONHint(name = "is_usable")
        public boolean isUsable() {
            return usable;
        }

        @JSONHint(name = "reason4_unusable")
        public String getReason4Unusable() {
            return reason4Unusable;
        }

        /**
         * True when the card's first authentication (security code) was done; false when the security code is
         * asked for before the card is used.
         */
        @JSONHint(name = "is_first_auth_info")
        public boolean isFirstAuthInfo() {
            return firstAuthInfo;
        }

        /**
         * Same flag as {@link #isFirstAuthInfo()}; not written a second time.
         */
        @JSONHint(ignore = true)
        public boolean isFirstAuthInformation() {
            return firstAuthInfo;
        }

        @JSONHint(name = "is_selected_for_charge")
        public boolean isSelectedforCharge() {
            return selectedforCharge;
        }

        @JSONHint(name = "card_token")
        public void setCardToken(String cardToken) {
            this.cardToken = cardToken;
        }

        @JSONHint(name = "last4_digits")
        public void setLast4Digits(String last4Digits) {
            this.last4Digits = last4Digits;
        }

        @JSONHint(name = "brand_code")
        public void setBrandCode(String brandCode) {
            this.brandCode = brandCode;
        }

        @JSONHint(name = "is_rakuten_card")
        public void setRakutenCard(boolean rakutenCard) {
            this.rakutenCard = rakutenCard;
        }

        @JSONHint(name = "is_usable")
        public void setUsable(boolean usable) {
            this.usable = usable;
        }

        @JSONHint(name = "reason4_unusable")
        public void setReason4Unusable(String reason4Unusable) {
            this.reason4Unusable = reason4Unusable;
        }

        @JSONHint(name = "is_first_auth_info")
        public void setFirstAuthInfo(boolean firstAuthInfo) {
            this.firstAuthInfo = firstAuthInfo;
        }

        @JSONHint(name = "is_selected_for_charge")
        public void setSelectedforCharge(boolean selectedforCharge) {
            this.selectedforCharge = selectedforCharge;
        }
    }

    private ArrayList<UucCardInfo> uucCardList = new ArrayList<>();

    /**
     * Never null: an absent list reads as empty. Kept in the server's order.
     */
    public ArrayList<UucCardInfo> getUucCardList() {
        return uucCardList;
    }

    /** Which credit cards the Edy card may be charged from ("0" none, "1" all, "2" member cards only). */
    private String edyCardCreditType;

    @JSONHint(name = "edy_card_credit_type")
    public void setEdyCardCreditType(String edyCardCreditType) {
        this.edyCardCreditType = edyCardCreditType;
    }

    /** The code as an availability; a missing or unknown code reads as NONE. */
    public payment.model.CreditCardAvailability getEdyCardCreditType() {
        return payment.model.CreditCardAvailability.getEnum(edyCardCreditType);
    }

    @JSONHint(name = "uuc_card_list")
    public void setUucCardList(ArrayList<UucCardInfo> uucCardList) {
        this.uucCardList = uucCardList == null ? new ArrayList<UucCardInfo>() : uucCardList;
    }
}
