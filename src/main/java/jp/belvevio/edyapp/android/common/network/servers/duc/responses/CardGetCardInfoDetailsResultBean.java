/*
 * Holds the parsed card-detail response. The JSON decoder calls each JSONHint-named setter, and
 * several setters convert raw values into enums as they go. The card and Osaifu-Keitai lists
 * arrive as JSON arrays but are stored in maps keyed by each entry's Edy number, so callers look
 * entries up by number. Nested classes are Serializable plain holders; absent keys leave numbers
 * at 0, booleans false and objects null.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.responses;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import payment.model.ChargeSetting;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse;
import jp.belvevio.edyapp.android.device.model.DeviceType;

import net.arnx.jsonic.JSONHint;

public class CardGetCardInfoDetailsResultBean extends ApiResponse {

    /**
     * The numeric "type" of an Edy number, matched by code from 0 to 3.
     */
    public enum EdyNoType {
        MOBILE(0), R_CARD_WITH_EDY(1), EDY_CARD_CAN_ADD_POINT(2), EDY_CARD_CANNOT_ADD_POINT(3);

        public final int code;

        EdyNoType(int code) {
            this.code = code;
        }

        /**
         * Performs a linear search by code. Any code outside 0 to 3, for example 4, throws
         * IllegalArgumentException, which propagates out of the setEdyNoType setters while the
         * response is being parsed.
         */
        public static EdyNoType getEdyNoType(int code) {
            for (EdyNoType t : values()) {
                if (t.code == code) {
                    return t;
                }
            }
            throw new IllegalArgumentException();
        }
    }

    /**
     * One card entry in card_info_list; edyNo is also its key in the outer map.
     */
    public static class CardInfo implements Serializable {
        private CardChargeSettings cardChargeSettings;
        private String edyNo;
        private EdyNoType edyNoType;
        private int giftCnt;
        private PointLinkageInfo pointLinkageInfo;
        private int specialGiftCnt;

        public CardChargeSettings getCardChargeSettings() {
            return cardChargeSettings;
        }

        public String getEdyNo() {
            return edyNo;
        }

        public EdyNoType getEdyNoType() {
            return edyNoType;
        }

        public int getGiftCnt() {
            return giftCnt;
        }

        public PointLinkageInfo getPointLinkageInfo() {
            return pointLinkageInfo;
        }

        public int getSpecialGiftCnt() {
            return specialGiftCnt;
        }

        @JSONHint(name = "charge_settings")
        public void setCardChargeSettings(CardChargeSettings cardChargeSettings) {
            this.cardChargeSettings = cardChargeSettings;
        }

        @JSONHint(name = "edyno")
        public void setEdyNo(String edyNo) {
            this.edyNo = edyNo;
        }

        /**
         * Receives the JSON integer and stores the matching enum, so an unknown code fails here
         * rather than later.
         */
        @JSONHint(name = "type")
        public void setEdyNoType(int edyNoType) {
            this.edyNoType = EdyNoType.getEdyNoType(edyNoType);
        }

        @JSONHint(name = "gift_cnt")
        public void setGiftCnt(int giftCnt) {
            this.giftCnt = giftCnt;
        }

        @JSONHint(name = "point_linkage_info")
        public void setPointLinkageInfo(PointLinkageInfo pointLinkageInfo) {
            this.pointLinkageInfo = pointLinkageInfo;
        }

        @JSONHint(name = "special_gift_cnt")
        public void setSpecialGiftCnt(int specialGiftCnt) {
            this.specialGiftCnt = specialGiftCnt;
        }
    }

    /**
     * Charge settings for a card: the linked Rakuten ID and the charge type, which
     * ChargeSetting.getEnum converts from a string.
     */
    public static class CardChargeSettings implements Serializable {
        private String rakutenId;
        private ChargeSetting type;

        public String getRakutenId() {
            return rakutenId;
        }

        public ChargeSetting getType() {
            return type;
        }

        @JSONHint(name = "rakuten_id")
        public void setRakutenId(String rakutenId) {
            this.rakutenId = rakutenId;
        }

        @JSONHint(name = "type")
        public void setType(String type) {
            this.type = ChargeSetting.getEnum(type);
        }
    }

    /**
     * One Osaifu-Keitai entry in osaifu_info_list, holding richer state than CardInfo, including
     * link status, point settings and auto-charge settings.
     */
    public static class OsaifuketaiInfo implements Serializable {
        private OsaifuKetaiChargeSettings chargeSettings;
        private String edyNo;
        private EdyNoType edyNoType;
        private EdyOnlineLinkStatus edyOnlineLinkStatus;
        private int giftCnt;
        private PointSettings pointSettings;
        private int specialGiftCnt;
        private boolean svcRegistered;

        public OsaifuKetaiChargeSettings getChargeSettings() {
            return chargeSettings;
        }

        public String getEdyNo() {
            return edyNo;
        }

        public EdyNoType getEdyNoType() {
            return edyNoType;
        }

        public EdyOnlineLinkStatus getEdyOnlineLinkStatus() {
            return edyOnlineLinkStatus;
        }

        public int getGiftCnt() {
            return giftCnt;
        }

        public PointSettings getPointSettings() {
            return pointSettings;
        }

        public int getSpecialGiftCnt() {

            return specialGiftCnt;
        }

        public boolean isSvcRegistered() {
            return svcRegistered;
        }

        @JSONHint(name = "charge_settings")
        public void setChargeSettings(OsaifuKetaiChargeSettings chargeSettings) {
            this.chargeSettings = chargeSettings;
        }

        @JSONHint(name = "edyno")
        public void setEdyNo(String edyNo) {
            this.edyNo = edyNo;
        }

        @JSONHint(name = "type")
        public void setEdyNoType(int edyNoType) {
            this.edyNoType = EdyNoType.getEdyNoType(edyNoType);
        }

        /**
         * A missing or unrecognised string becomes UNKNOWN instead of failing; see getByValue.
         */
        @JSONHint(name = "is_edy_online_linked")
        public void setEdyOnlineLinkStatus(String edyOnlineLinkStatus) {
            this.edyOnlineLinkStatus = EdyOnlineLinkStatus.getByValue(edyOnlineLinkStatus);
        }

        @JSONHint(name = "gift_cnt")
        public void setGiftCnt(int giftCnt) {
            this.giftCnt = giftCnt;
        }

        @JSONHint(name = "point_settings")
        public void setPointSettings(PointSettings pointSettings) {
            this.pointSettings = pointSettings;
        }

        @JSONHint(name = "special_gift_cnt")
        public void setSpecialGiftCnt(int specialGiftCnt) {
            this.specialGiftCnt = specialGiftCnt;
        }

        @JSONHint(name = "svc_registered")
        public void setSvcRegistered(boolean svcRegistered) {
            this.svcRegistered = svcRegistered;
        }
    }

    /**
     * Auto-charge settings: amount, limit, threshold, whether auto-charge is set, and the charge
     * type.
     */
    public static class OsaifuKetaiChargeSettings implements Serializable {
        private int acAmount;
        private int acLimitAmount;
        private int threshold;
        private ChargeSetting type;
        private boolean isAcSet;

        public int getAcAmount() {
            return acAmount;
        }

        public int getAcLimitAmount() {
            return acLimitAmount;
        }

        public int getThreshold() {
            return threshold;
        }

        public ChargeSetting getType() {
            return type;
        }

        public boolean isAcSet() {
            return isAcSet;
        }

        @JSONHint(name = "ac_amount")
        public void setAcAmount(int acAmount) {
            this.acAmount = acAmount;
        }

        @JSONHint(name = "ac_limit_amount")
        public void setAcLimitAmount(int acLimitAmount) {
            this.acLimitAmount = acLimitAmount;
        }

        @JSONHint(name = "is_ac_set")
        public void setAcSet(boolean isAcSet) {
            this.isAcSet = isAcSet;
        }

        @JSONHint(name = "threshold")
        public void setThreshold(int threshold) {
            this.threshold = threshold;
        }

        /**
         * Converted from the JSON string by ChargeSetting.getEnum.
         */
        @JSONHint(name = "type")
        public void setType(String type) {
            this.type = ChargeSetting.getEnum(type);
        }
    }

    /**
     * Point linkage flag for a card and the identifier of the point issuer.
     */
    public static class PointLinkageInfo implements Serializable {
        private boolean isLinkage;
        private String pointIssueId;

        public String getPointIssueId() {
            return pointIssueId;
        }

        public boolean isLinkage() {
            return isLinkage;
        }

        @JSONHint(name = "is_linkage")
        public void setLinkage(boolean isLinkage) {
            this.isLinkage = isLinkage;
        }

        @JSONHint(name = "point_issue_id")
        public void setPointIssueId(String pointIssueId) {
            this.pointIssueId = pointIssueId;
        }
    }

    /**
     * These maps are final and created empty, so the getters never return null. The getters return
     * the maps themselves, not copies.
     */
    private final Map<String, CardInfo> cardInfoList = new HashMap<>();
    private final Map<String, OsaifuketaiInfo> osaifuketaiInfoList = new HashMap<>();
    private DeviceType deviceType;
    private int tokenizationSupportedVersionCode;

    public Map<String, CardInfo> getCardInfoList() {
        return cardInfoList;
    }

    public DeviceType getDeviceType() {
        return this.deviceType;
    }

    public Map<String, OsaifuketaiInfo> getOsaifuketaiInfoList() {
        return osaifuketaiInfoList;
    }

    public int getTokenizationSupportedVersionCode() {
        return tokenizationSupportedVersionCode;
    }

    /**
     * Requires a non-null list. Each entry is put under its Edy number, so a later entry with the
     * same number replaces an earlier one: for input [A(edyno "1"), B(edyno "1")], the map holds
     * only B. The map is not cleared first, so a second call merges into the earlier contents.
     */
    @JSONHint(name = "card_info_list")
    public void setCardInfoList(List<CardInfo> cardInfoList) {
        for (CardInfo osaifu : cardInfoList) {
            this.cardInfoList.put(osaifu.getEdyNo(), osaifu);
        }
    }

    /**
     * DeviceType.fromValue converts the raw string.
     */
    @JSONHint(name = "device_type")
    public void setDeviceType(String deviceType) {
        this.deviceType = DeviceType.fromValue(deviceType);
    }

    /**
     * Uses the same keying as setCardInfoList: duplicate Edy numbers keep the last entry, and
     * earlier contents are kept.
     */
    @JSONHint(name = "osaifu_info_list")
    public void setOsaifuketaiInfoList(List<OsaifuketaiInfo> osaifuketaiInfoList) {
        for (OsaifuketaiInfo osaifu : osaifuketaiInfoList) {
            this.osaifuketaiInfoList.put(osaifu.getEdyNo(), osaifu);
        }
    }

    @JSONHint(name = "tokenization_supported_version")
    public void setTokenizationSupportedVersionCode(int tokenizationSupportedVersionCode) {
        this.tokenizationSupportedVersionCode = tokenizationSupportedVersionCode;
    }

    /**
     * Link state of an Osaifu-Keitai entry, matched by its exact lowercase string value.
     */
    public enum EdyOnlineLinkStatus {
        LINKED("linked"), NOT_LINKED("not_linked"), UNKNOWN("unknown");

        public final String value;

        EdyOnlineLinkStatus(String value) {
            this.value = value;
        }

        /**
         * Checks for exact, case-sensitive equality against each constant. A null input never
         * matches, because it is passed as the argument, so null or "Linked" both give UNKNOWN.
         */
        public static EdyOnlineLinkStatus getByValue(String value) {
            for (EdyOnlineLinkStatus status : values()) {
                if (status.value.equals(value)) {
                    return status;
                }
            }
            return UNKNOWN;
        }
    }

    /**
     * Point settings stored as raw strings; status is not converted to an enum.
     */
    public static class PointSettings implements Serializable {
        private String dispTxt;
        private String issuerId;
        private String issuerName;
        private String status;

        public String getDispTxt() {
            return dispTxt;
        }

        public String getIssuerId() {
            return issuerId;
        }

        public String getIssuerName() {
            return issuerName;
        }

        public String getStatus() {
            return status;
        }

        @JSONHint(name = "disp_txt")
        public void setDispTxt(String dispTxt) {
            this.dispTxt = dispTxt;
        }

        @JSONHint(name = "issuer_id")
        public void setIssuerId(String issuerId) {
            this.issuerId = issuerId;
        }

        @JSONHint(name = "issuer_name")
        public void setIssuerName(String issuerName) {
            this.issuerName = issuerName;
        }

        @JSONHint(name = "status")
        public void setStatus(String status) {
            this.status = status;
        }
    }
}
