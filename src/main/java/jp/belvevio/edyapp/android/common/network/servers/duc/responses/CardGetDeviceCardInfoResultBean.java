/*
 * Models the response that lists the cards held by a device: its device type, NFC cards,
 * Osaifu-Keitai entries, Rakuten point info and a tokenization version code. The JSON reader fills
 * it through the JSONHint-named setters, and several setters convert raw values as they arrive:
 * device_type becomes a ServiceMode, type codes become EdyNoType, rank strings become MemberRank
 * and charge type strings become ChargeSetting. The NFC setter keeps the received list and also
 * indexes each card by Edy number, while the Osaifu-Keitai setter keeps only such an index.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.responses;

import payment.model.ChargeSetting;

import app.charge2.MemberRank;

import app.edy.errors.ApplicationShareInfo.ServiceMode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse;

import net.arnx.jsonic.JSONHint;

/**
 * 端末所有カード情報取得 Api共通で利用するResponseBeanです。<br />
 */
public class CardGetDeviceCardInfoResultBean extends ApiResponse {

    /** デバイス種別. */
    private ServiceMode deviceType;

    /** NFCカード情報Map. Edy番号からのマッピング。 */
    private final Map<String, NfcCardInfo> nfcCardInfoMap = new HashMap<>();

    /** NFCカード情報のリスト. */
    private List<NfcCardInfo> nfcCardInfoList = new ArrayList<>();

    /** おサイフケータイ情報Map. Edy番号からのマッピング。 */
    private final Map<String, OsaifuketaiInfo> osaifuketaiInfoList = new HashMap<>();

    /** 楽天ポイント情報. */
    private RakutenPointInfo rakutenPointInfo;

    /** スマホコンビニ対応バージョン. */
    private int tokenizationSupportedVersionCode;

    /**
     * デバイス種別を取得します。<br />
     *
     * @return デバイス種別
     */
    public ServiceMode getDeviceType() {
        // Null until setDeviceType runs; after that it holds whatever ServiceMode.getType returned
        // for the received string.
        return deviceType;
    }

    /**
     * NFCカード情報のリストを取得します。<br />
     *
     * @return NFCカード情報のリスト
     */
    public List<NfcCardInfo> getNfcCardInfoList() {
        // Returns the stored list itself, an empty ArrayList before the setter runs; edits made
        // through it do not reach the Edy number map.
        return nfcCardInfoList;
    }

    /**
     * Edy番号からのマッピングを取得します。<br />
     *
     * @return Edy番号とNFCカード情報のマップ
     */
    public Map<String, NfcCardInfo> getNfcCardInfoMap() {
        // Returns the live HashMap, empty unless setNfcCardInfoMap has run; each card is filed
        // under its getEdyNo value.
        return nfcCardInfoMap;
    }

    /**
     * Edy番号からのマッピングを取得します。<br />
     *
     * @return Edy番号とおサイフケータイ情報のマップ
     */
    public Map<String, OsaifuketaiInfo> getOsaifuketaiInfoList() {
        // Returns the HashMap from Edy number to entry that setOsaifuketaiInfoList fills; the
        // received list itself is not kept, so the order of the entries is not available here.
        return osaifuketaiInfoList;
    }

    /**
     * 楽天ポイント情報を取得します。<br />
     *
     * @return 楽天ポイント情報
     */
    public RakutenPointInfo getRakutenPointInfo() {
        return rakutenPointInfo;
    }

    /**
     * スマホコンビニ対応バージョンコード を取得します。<br />
     *
     * @return スマホコンビニ対応バージョンコード
     */
    public int getTokenizationSupportedVersionCode() {
        return tokenizationSupportedVersionCode;
    }

    /**
     * デバイス種別を設定します。<br />
     *
     * @param deviceType デバイス種別
     */
    @JSONHint(name = "device_type")
    public void setDeviceType(final String deviceType) {
        // Only the converted ServiceMode is stored; the raw device_type string is dropped.
        this.deviceType = ServiceMode.getType(deviceType);
    }

    /**
     * NFCカード情報のリストを設定し、同時にEdy番号とNFCカード情報のマップの内容を更新します。<br />
     *
     * @param list NFCカード情報リスト
     */
    @JSONHint(name = "nfc_card_info_list")
    public void setNfcCardInfoMap(List<NfcCardInfo> list) {
        // The list is stored by reference before the loop runs, so if list is null this assignment
        // still happens and the loop below then throws NullPointerException.
        nfcCardInfoList = list;
        // The map is not cleared first, so on a repeated call entries from the earlier list stay
        // unless the same Edy number replaces them. If two cards share Edy number E, the later one
        // in list order ends up under E, while both stay in the list.
        for (NfcCardInfo data : list) {
            // A card whose Edy number is null goes under the null key, which HashMap allows; a
            // null element makes getEdyNo throw NullPointerException.
            nfcCardInfoMap.put(data.getEdyNo(), data);
        }
    }

    /**
     * Edy番号とおサイフケータイ情報のマップの内容を更新します。<br />
     *
     * @param list おサイフケータイ情報リスト
     */
    @JSONHint(name = "osaifu_info_list")
    public void setOsaifuketaiInfoList(List<OsaifuketaiInfo> list) {
        // Uses the same keying as the NFC setter: the last entry for a given Edy number wins, a
        // null list throws NullPointerException, and existing entries are not removed first.
        for (OsaifuketaiInfo data : list) {
            osaifuketaiInfoList.put(data.getEdyNo(), data);
        }
    }

    /**
     * 楽天ポイント情報を設定します。<br />
     *
     * @param rakutenPointInfo 楽天ポイント情報
     */
    @JSONHint(name = "rakuten_point_info")
    public void setRakutenPointInfo(RakutenPointInfo rakutenPointInfo) {
        this.rakutenPointInfo = rakutenPointInfo;
    }

    /**
     * スマホコンビニ対応バージョンコード を設定します。<br />
     *
     * @param tokenizationSupportedVersionCode スマホコンビニ対応バージョンコード
     */
    @JSONHint(name = "tokenization_supported_version")
    public void setTokenizationSupportedVersionCode(final int tokenizationSupportedVersionCode) {
        this.tokenizationSupportedVersionCode = tokenizationSupportedVersionCode;
    }

    /**
     * Edy番号種別.
     */
    public enum EdyNoType {
        /** モバイルEdy. */
        MOBILE(0),
        /** Rカード(Edy搭載済). */
        R_CARD_WITH_EDY(1),
        /** Edyカード(ポイント付与可). */
        EDY_CARD_CAN_ADD_POINT(2),
        /** Edyカード(ポイント付与不可). */EDY_CARD_CANNOT_ADD_POINT(3);

        /** 変換に使用する数値型の値. */
        public final int code;

        /**
         * コンストラクタ.<br />
         *
         * @param code 変換に使用する数値型の値
         */
        private EdyNoType(int code) {
            // Each code is the numeric wire value that getEdyNoType matches: MOBILE 0,
            // R_CARD_WITH_EDY 1, EDY_CARD_CAN_ADD_POINT 2, EDY_CARD_CANNOT_ADD_POINT 3.
            this.code = code;
        }

        /**
         * 対応するEnumを取得します。<br />
         *
         * @param code 変換に使用する数値型の値
         * @return EdyNoType
         */
        public static EdyNoType getEdyNoType(int code) {
            // A linear scan over the four constants, so code 2 returns EDY_CARD_CAN_ADD_POINT on
            // the third pass. Any value outside 0 to 3, such as 4 or -1, falls through to the
            // IllegalArgumentException after the loop, and that exception escapes both
            // setEdyNoType setters.
            for (EdyNoType type : values()) {
                if (type.code == code) {
                    return type;
                }
            }

            // 　ありえないのでIAEを投げる
            throw new IllegalArgumentException();
        }
    }

    /**
     * モバイルEdyオンライン残高連携ステータス.
     */
    public enum EdyOnlineLinkStatus {
        /** 連携済み. */
        LINKED("linked"),
        /** 未連携. */
        NOT_LINKED("not_linked"),
        /** 不明. */
        UNKNOWN("unknown");

        /** 変換に使用する文字列型の値. */
        public final String value;

        /**
         * コンストラクタ.<br />
         *
         * @param value 変換に使用する文字列型の値
         */
        private EdyOnlineLinkStatus(String value) {
            // The value strings are the exact spellings that getByValue compares against the
            // incoming JSON text.
            this.value = value;
        }

        /**
         * 文字列から対応するenumを取得する.<br />
         *
         * @param str 文字列型の値
         * @return enumを返す。該当するものがない場合は{@link #UNKNOWN}
         */
        public static EdyOnlineLinkStatus getByValue(String str) {
            // The comparison is case-sensitive and calls equals on the constant's value, so a null
            // str matches nothing instead of throwing.
            for (EdyOnlineLinkStatus status : EdyOnlineLinkStatus.values()) {
                if (status.value.equals(str)) {
                    return status;
                }
            }
            // Reached for null, unknown or differently cased input such as "LINKED", so this
            // method returns a constant for every input and never null.
            return UNKNOWN;
        }
    }

    /**
     * NFCカード情報.
     */
    public static class NfcCardInfo implements Serializable {

        /** FeliCa ID(カード固有ID). */
        private String idm;

        /** 楽天Edy番号/楽天EdyカードNo. */
        private String edyNo;

        /** Edy番号種別. */
        private EdyNoType edyNoType;

        /** FeliCaカード順番. */
        private int orderNo;

        /** おサイフケータイ管理フラグ. */
        private String osaifuFlg;

        /** クレジットカード利用可能フラグ. */
        private String creditAvailableFlg;

        /** 楽天Edyカードのポイント設定状態. */
        private String pointSettingStatus;

        /** Edyカードのデザイン. */
        private String designId;

        /** 楽天Edyカード関連メッセージ. */
        private String messageRelatedEdycard;

        /** NFCカードチャージ設定. */
        private CardChargeSettings cardChargeSettings;

        /** ポイント紐付け情報. */
        private PointLinkageInfo pointLinkageInfo;

        /** NFCカードギフト情報. このカードが保有しているギフトの情報。 */
        private NfcGiftInfo nfcGiftInfo;

        /**
         * FeliCa ID(カード固有ID)を取得します。<br />
         *
         * @return FeliCa ID(カード固有ID)
         */
        public String getIdm() {
            return idm;
        }

        /**
         * 楽天Edy番号/楽天EdyカードNoを取得します。<br />
         *
         * @return 楽天Edy番号/楽天EdyカードNo
         */
        public String getEdyNo() {
            return edyNo;
        }

        /**
         * Edy番号種別を取得します。<br />
         *
         * @return Edy番号種別
         */
        public EdyNoType getEdyNoType() {
            // Null until setEdyNoType succeeds; the JSON carries a numeric code that
            // EdyNoType.getEdyNoType converts.
            return edyNoType;
        }

        /**
         * FeliCaカード順番を取得します。<br />
         *
         * @return FeliCaカード順番
         */
        public int getOrderNo() {
            // Zero when order_no was not in the response, because the int field keeps its default.
            return orderNo;
        }

        /**
         * 楽天EdyアプリからみたFeliCaカードのおサイフケータイ管理フラグ取得します。<br />
         *
         * @return おサイフケータイ管理フラグ
         */
        public String getOsaifuFlg() {
            return osaifuFlg;
        }

        /**
         * クレジットカード利用可能フラグを取得します。<br />
         *
         * @return クレジットカード利用可能フラグ
         */
        public String getCreditAvailableFlg() {
            return creditAvailableFlg;
        }

        /**
         * 楽天Edyカードのポイント設定状態を取得します。<br />
         * 
         * @return 楽天Edyカードのポイント設定状態
         */
        public String getPointSettingStatus() {
            return pointSettingStatus;
        }

        /**
         * Edyカードのデザインを取得します。<br />
         *
         * @return Edyカードのデザイン
         */
        public String getDesignId() {
            return designId;
        }

        /**
         * 楽天Edyカード関連メッセージを取得します。<br />
         *
         * @return 楽天Edyカード関連メッセージ
         */
        public String getMessageRelatedEdycard() {
            return messageRelatedEdycard;
        }

        /**
         * NFCカードチャージ設定を取得します。<br />
         *
         * @return NFCカードチャージ設定
         */
        public CardChargeSettings getCardChargeSettings() {
            // Null when charge_settings was absent; otherwise the nested CardChargeSettings built
            // by the reader.
            return cardChargeSettings;
        }

        /**
         * ポイント紐付け情報を取得します。<br />
         *
         * @return ポイント紐付け情報
         */
        public PointLinkageInfo getPointLinkageInfo() {
            return pointLinkageInfo;
        }

        /**
         * NFCカードギフト情報を取得します。<br />
         *
         * @return NFCカードギフト情報
         */
        public NfcGiftInfo getNfcGiftInfo() {
            // Null for a card whose entry had no nfc_gift_info.
            return nfcGiftInfo;
        }

        /**
         * FeliCa ID(カード固有ID)を設定します。<br />
         *
         * @param idm FeliCa ID(カード固有ID)
         */
        @JSONHint(name = "card_idm")
        public void setIdm(String idm) {
            // Filled from the card_idm key, which does not match the field name.
            this.idm = idm;
        }

        /**
         * 楽天Edy番号/楽天EdyカードNoを設定します。<br />
         *
         * @param edyNo 楽天Edy番号/楽天EdyカードNo
         */
        @JSONHint(name = "edyno")
        public void setEdyNo(String edyNo) {
            // The enclosing bean reads this value in setNfcCardInfoMap and uses it as the map key
            // for this card.
            this.edyNo = edyNo;
        }

        /**
         * Edy番号種別を設定します。<br />
         *
         * @param edyNoTypeValue Edy番号種別値
         */
        @JSONHint(name = "type")
        public void setEdyNoType(int edyNoTypeValue) {
            // For a code outside 0 to 3 this throws IllegalArgumentException before the
            // assignment, so edyNoType keeps its previous value.
            this.edyNoType = EdyNoType.getEdyNoType(edyNoTypeValue);
        }

        /**
         * 楽天EdyアプリからみたFeliCaカードの順番を設定します。<br />
         *
         * @param orderNo FeliCaカードの順番
         */
        @JSONHint(name = "order_no")
        public void setOrderNo(int orderNo) {
            this.orderNo = orderNo;
        }

        /**
         * 楽天EdyアプリからみたFeliCaカードのおサイフケータイ管理フラグを設定します。<br />
         *
         * @param osaifuFlg おサイフケータイ管理フラグ
         */
        @JSONHint(name = "osaifu_flg")
        public void setOsaifuFlg(String osaifuFlg) {
            this.osaifuFlg = osaifuFlg;
        }

        /**
         * クレジットカード利用可能フラグを設定します。<br />
         *
         * @param creditAvailableFlg クレジットカード利用可能フラグ
         */
        @JSONHint(name = "credit_available_flg")
        public void setCreditAvailableFlg(String creditAvailableFlg) {
            this.creditAvailableFlg = creditAvailableFlg;
        }

        /**
         * 楽天Edyカードのポイント設定状態を設定します。<br />
         * 
         * @param pointSettingStatus 楽天Edyカードのポイント設定状態
         */
        @JSONHint(name = "point_setting_status")
        public void setPointSettingStatus(String pointSettingStatus) {
            this.pointSettingStatus = pointSettingStatus;
        }

        /**
         * Edyカードのデザインを設定します。<br />
         *
         * @param designId Edyカードのデザイン
         */
        @JSONHint(name = "design_id")
        public void setDesignId(String designId) {
            this.designId = designId;
        }

        /**
         * 楽天Edyカード関連メッセージ.<br />
         * 
         * @param messageRelatedEdycard 楽天Edyカード関連メッセージ
         */
        @JSONHint(name = "message_related_edycard")
        public void setMessageRelatedEdycard(String messageRelatedEdycard) {
            this.messageRelatedEdycard = messageRelatedEdycard;
        }

        /**
         * NFCカードチャージ設定を設定します。<br />
         *
         * @param cardChargeSettings NFCカードチャージ設定
         */
        @JSONHint(name = "charge_settings")
        public void setCardChargeSettings(CardChargeSettings cardChargeSettings) {
            this.cardChargeSettings = cardChargeSettings;
        }

        /**
         * ポイント紐付け情報を設定します。<br />
         *
         * @param pointLinkageInfo ポイント紐付け情報
         */
        @JSONHint(name = "point_linkage_info")
        public void setPointLinkageInfo(PointLinkageInfo pointLinkageInfo) {
            this.pointLinkageInfo = pointLinkageInfo;
        }

        /**
         * NFCカードギフト情報を設定します。<br />
         *
         * @param nfcGiftInfo NFCカードギフト情報
         */
        @JSONHint(name = "nfc_gift_info")
        public void setNfcGiftInfo(NfcGiftInfo nfcGiftInfo) {
            this.nfcGiftInfo = nfcGiftInfo;
        }
    }

    /**
     * NFCカードチャージ設定情報.
     */
    public static class CardChargeSettings implements Serializable {

        /** チャージタイプ. */
        private ChargeSetting type;

        /** 0入金通知先メールアドレス. */
        private String mailAddress;

        /**
         * チャージタイプを取得します。<br />
         *
         * @return チャージタイプ
         */
        public ChargeSetting getType() {
            // Null until setType runs; after that it holds what ChargeSetting.getEnum returned for
            // the type string.
            return type;
        }

        /**
         * ０入金通知先メールアドレスを取得します。<br />
         *
         * @return ０入金通知先メールアドレス
         */
        public String getMailAddress() {
            return mailAddress;
        }

        /**
         * チャージタイプを設定します。<br />
         *
         * @param type チャージタイプ
         */
        @JSONHint(name = "type")
        public void setType(String type) {
            // The raw type string is converted here and not kept.
            this.type = ChargeSetting.getEnum(type);
        }

        /**
         * ０入金通知先メールアドレスを設定します。<br />
         *
         * @param mailAddress ０入金通知先メールアドレス
         */
        @JSONHint(name = "mail_address")
        public void setMailAddress(String mailAddress) {
            this.mailAddress = mailAddress;
        }
    }

    /**
     * ポイント紐付け情報.
     */
    public static class PointLinkageInfo implements Serializable {

        /** 楽天ポイント紐付け状態. true：紐付け中、false：未紐付け。 */
        private boolean isLinkage;

        /** 紐付け楽天ポイント連携ＩＤ. */
        private String pointIssueId;

        /**
         * 楽天ポイントのリンク状態を取得します。<br />
         *
         * @return 楽天ポイント紐付け状態
         */
        public boolean isLinkage() {
            // False both for an unlinked card and when is_linkage was missing, since the primitive
            // field defaults to false.
            return isLinkage;
        }

        /**
         * 楽天ポイント連携IDを取得します。<br />
         *
         * @return 楽天ポイント連携ID
         */
        public String getPointIssueId() {
            return pointIssueId;
        }

        /**
         * 楽天ポイントのリンク状態を設定します。<br />
         *
         * @param isLinkage true：紐付け中、false：未紐付け
         */
        @JSONHint(name = "is_linkage")
        public void setLinkage(boolean isLinkage) {
            // The JSONHint binds the is_linkage key to this setter.
            this.isLinkage = isLinkage;
        }

        /**
         * 楽天ポイント連携IDを設定します。<br />
         *
         * @param pointIssueId 楽天ポイント連携ID
         */
        @JSONHint(name = "point_issue_id")
        public void setPointIssueId(String pointIssueId) {
            this.pointIssueId = pointIssueId;
        }

    }

    /**
     * NFCカードギフト情報.
     */
    public static class NfcGiftInfo implements Serializable {

        /** 紐付いているギフトの件数. */
        private int giftCnt;

        /** 通常ギフトの件数. */
        private int tsudoGiftCnt;

        /** 特殊ギフトの件数. */
        private int specialGiftCnt;

        /** いつでもギフトフラグ. */
        private String itsudemoGiftFlg;

        /** いつでもギフトの金額. */
        private int itsudemoGiftAmount;

        /** いつでもギフトの使用ロット番号. */
        private String itsudemoGiftLotNo;

        /** いつでもギフトのロットサブNo. */
        private String itsudemoGiftLotSubNo;

        /**
         * 紐付いているギフトの件数を取得します。<br />
         *
         * @return 紐付いているギフトの件数
         */
        public int getGiftCnt() {
            // Stored as received; the class does not derive it from tsudoGiftCnt and
            // specialGiftCnt or check it against them.
            return giftCnt;
        }

        /**
         * 通常ギフトの件数を取得します。<br />
         *
         * @return 通常ギフトの件数
         */
        public int getTsudoGiftCnt() {
            return tsudoGiftCnt;
        }

        /**
         * 特殊ギフトの件数を取得します。<br />
         *
         * @return 特殊ギフトの件数
         */
        public int getSpecialGiftCnt() {
            return specialGiftCnt;
        }

        /**
         * いつでもギフトの金額を取得します。<br />
         *
         * @return いつでもギフトの金額
         */
        public int getItsudemoGiftAmount() {
            // Zero when itsudemo_gift_amount was absent.
            return itsudemoGiftAmount;
        }

        /**
         * いつでもギフトフラグを取得します。<br />
         *
         * @return いつでもギフトフラグ
         */
        public String getItsudemoGiftFlg() {
            // Kept as the raw flag string; nothing here turns it into a boolean.
            return itsudemoGiftFlg;
        }

        /**
         * ロット番号を取得します。<br />
         *
         * @return ロット番号
         */
        public String getItsudemoGiftLotNo() {
            // Null unless itsudemo_gift_lot_no was present; this value and the lot sub number are
            // delivered as a separate pair of strings.
            return itsudemoGiftLotNo;
        }

        /**
         * ロットサブ番号を取得します。<br />
         *
         * @return ロットサブ番号
         */
        public String getItsudemoGiftLotSubNo() {
            return itsudemoGiftLotSubNo;
        }

        /**
         * 紐付いているギフトの件数を設定します。<br />
         *
         * @param giftCnt 紐付いているギフトの件数
         */
        @JSONHint(name = "gift_cnt")
        public void setGiftCnt(int giftCnt) {
            this.giftCnt = giftCnt;
        }

        /**
         * 通常ギフトの件数を設定します。<br />
         *
         * @param tsudoGiftCnt 通常ギフトの件数
         */
        @JSONHint(name = "tsudo_gift_cnt")
        public void setTsudoGiftCnt(int tsudoGiftCnt) {
            this.tsudoGiftCnt = tsudoGiftCnt;
        }

        /**
         * 特殊ギフトの件数を設定します。<br />
         *
         * @param specialGiftCnt 特殊ギフトの件数
         */
        @JSONHint(name = "special_gift_cnt")
        public void setSpecialGiftCnt(int specialGiftCnt) {
            this.specialGiftCnt = specialGiftCnt;
        }

        /**
         * いつでもギフトの金額を設定します。<br />
         *
         * @param itsudemoGiftAmount いつでもギフトの金額
         */
        @JSONHint(name = "itsudemo_gift_amount")
        public void setItsudemoGiftAmount(int itsudemoGiftAmount) {
            this.itsudemoGiftAmount = itsudemoGiftAmount;
        }

        /**
         * いつでもギフトフラグを設定します。<br />
         *
         * @param itsudemoGiftFlg いつでもギフトフラグ
         */
        @JSONHint(name = "itsudemo_gift_flg")
        public void setItsudemoGiftFlg(String itsudemoGiftFlg) {
            this.itsudemoGiftFlg = itsudemoGiftFlg;
        }

        /**
         * いつでもギフトで利用するロット番号を設定します。<br />
         *
         * @param itsudemoGiftLotNo ロット番号
         */
        @JSONHint(name = "itsudemo_gift_lot_no")
        public void setItsudemoGiftLotNo(String itsudemoGiftLotNo) {
            this.itsudemoGiftLotNo = itsudemoGiftLotNo;
        }

        /**
         * いつでもギフトで利用するロットサブ番号を設定します。<br />
         *
         * @param itsudemoGiftLotSubNo ロットサブ番号
         */
        @JSONHint(name = "itsudemo_gift_lot_sub_no")
        public void setItsudemoGiftLotSubNo(String itsudemoGiftLotSubNo) {
            this.itsudemoGiftLotSubNo = itsudemoGiftLotSubNo;
        }

    }

    /**
     * 楽天ポイント情報.
     */
    public static class RakutenPointInfo implements Serializable {

        /** 楽天ポイント利用可能ポイント. */
        private int normalPoint;

        /** 楽天ポイント限定ポイント. */
        private int limitedPoint;

        /** 楽天キャッシュ残額. */
        private int rakutenCash;

        /** 楽天ポイントランク. 初期値は不明。 */
        private MemberRank rakutenPointRank = MemberRank.UNKNOWN;

        /**
         * 楽天ポイント利用可能ポイントを取得します。<br />
         *
         * @return 利用可能ポイント
         */
        public int getNormalPoint() {
            // Zero when normal_point was absent; the same default applies to the limited point and
            // the cash amount.
            return normalPoint;
        }

        /**
         * 楽天ポイント限定ポイントを取得します。<br />
         *
         * @return 限定ポイント
         */
        public int getLimitedPoint() {
            return limitedPoint;
        }

        /**
         * 楽天キャッシュ残額を取得します。<br />
         *
         * @return 楽天キャッシュ残額
         */
        public int getRakutenCash() {
            return rakutenCash;
        }

        /**
         * 楽天ポイントランクを取得します。<br />
         *
         * @return 楽天ポイントランク
         */
        public MemberRank getRakutenPointRank() {
            // Returns UNKNOWN until setRakutenPointRank runs, because of the field initializer.
            return rakutenPointRank;
        }

        /**
         * 楽天ポイント利用可能ポイントを設定します。<br />
         *
         * @param normalPoint 利用可能ポイント
         */
        @JSONHint(name = "normal_point")
        public void setNormalPoint(int normalPoint) {
            this.normalPoint = normalPoint;
        }

        /**
         * 楽天ポイント限定ポイントを設定します。<br />
         *
         * @param limitedPoint 限定ポイント
         */
        @JSONHint(name = "limited_point")
        public void setLimitedPoint(int limitedPoint) {
            this.limitedPoint = limitedPoint;
        }

        /**
         * 楽天キャッシュ残額を設定します。<br />
         *
         * @param rakutenCash 楽天キャッシュ残額
         */
        @JSONHint(name = "rakuten_cash")
        public void setRakutenCash(int rakutenCash) {
            this.rakutenCash = rakutenCash;
        }

        /**
         * 楽天ポイントランクを設定します.<br />
         *
         * @param rakutenPointRank 楽天ポイントランク
         */
        @JSONHint(name = "rank")
        public void setRakutenPointRank(String rakutenPointRank) {
            // The rank arrives as a string and is parsed with Integer.parseInt, so a null, empty
            // or non-numeric value throws NumberFormatException and the previous rank, UNKNOWN by
            // default, stays. The input "3" reaches MemberRank.getEnum as the int 3.
            this.rakutenPointRank = MemberRank.getEnum(Integer.parseInt(rakutenPointRank));
        }

    }

    /**
     * おサイフケータイ情報.
     */
    public static class OsaifuketaiInfo implements Serializable {

        /** Edy番号/EdyカードNo. */
        private String edyNo;

        /** Edy番号種別. */
        private EdyNoType edyNoType;

        /** SVC登録状態. true：登録済み、false：未登録。 */
        private boolean svcRegistered;

        /** モバイルEdyオンライン残高連携ステータス. */
        private EdyOnlineLinkStatus edyOnlineLinkStatus;

        /** チャージ設定情報. */
        private OsaifuKetaiChargeSettings chargeSettings;

        /** ポイント設定情報. */
        private PointSettings pointSettings;

        /** ギフト件数. */
        private int giftCnt;

        /** 特殊ギフト件数. */
        private int specialGiftCnt;

        /**
         * Edy番号/EdyカードNoを取得します。<br />
         *
         * @return Edy番号/EdyカードNo
         */
        public String getEdyNo() {
            // The enclosing bean's setOsaifuketaiInfoList uses this value as the map key for this
            // entry.
            return edyNo;
        }

        /**
         * Edy番号種別を取得します。<br />
         *
         * @return Edy番号種別
         */
        public EdyNoType getEdyNoType() {
            // Null until setEdyNoType succeeds.
            return edyNoType;
        }

        /**
         * SVC登録状態を取得します。<br />
         *
         * @return SVC登録状態
         */
        public boolean isSvcRegistered() {
            // False both when the entry is unregistered and when svc_registered was absent.
            return svcRegistered;
        }

        /**
         * モバイルEdyオンライン残高連携ステータスを取得します。<br />
         *
         * @return モバイルEdyオンライン残高連携ステータス
         */
        public EdyOnlineLinkStatus getEdyOnlineLinkStatus() {
            // Returns null, not UNKNOWN, when is_edy_online_linked never arrived, because
            // getByValue runs only inside the setter. A caller that treats UNKNOWN as the missing
            // case must also check for null.
            return edyOnlineLinkStatus;
        }

        /**
         * チャージ設定情報を取得します。<br />
         *
         * @return チャージ設定情報
         */
        public OsaifuKetaiChargeSettings getChargeSettings() {
            return chargeSettings;
        }

        /**
         * ポイント設定情報を取得します。<br />
         *
         * @return ポイント設定情報
         */
        public PointSettings getPointSettings() {
            return pointSettings;
        }

        /**
         * ギフト件数を取得します。<br />
         *
         * @return ギフト件数
         */
        public int getGiftCnt() {
            // Zero when gift_cnt was absent; specialGiftCnt is stored separately and is not
            // subtracted from it here.
            return giftCnt;
        }

        /**
         * 特殊ギフト件数を取得します。<br />
         *
         * @return 特殊ギフト件数
         */
        public int getSpecialGiftCnt() {
            return specialGiftCnt;
        }

        /**
         * Edy番号/EdyカードNoを設定します。<br />
         *
         * @param edyNo Edy番号/EdyカードNo
         */
        @JSONHint(name = "edyno")
        public void setEdyNo(String edyNo) {
            this.edyNo = edyNo;
        }

        /**
         * Edy番号種別を設定します。<br />
         *
         * @param edyNoType Edy番号種別
         */
        @JSONHint(name = "type")
        public void setEdyNoType(int edyNoType) {
            // Uses the same conversion as NfcCardInfo.setEdyNoType: codes 0 to 3 map to constants
            // and any other code throws IllegalArgumentException.
            this.edyNoType = EdyNoType.getEdyNoType(edyNoType);
        }

        /**
         * SVC登録状態を設定します。<br />
         *
         * @param svcRegistered SVC登録状態
         */
        @JSONHint(name = "svc_registered")
        public void setSvcRegistered(boolean svcRegistered) {
            this.svcRegistered = svcRegistered;
        }

        /**
         * モバイルEdyオンライン残高連携ステータスを設定します。<br />
         *
         * @param edyOnlineLinkStatus モバイルEdyオンライン残高連携ステータス
         */
        @JSONHint(name = "is_edy_online_linked")
        public void setEdyOnlineLinkStatus(String edyOnlineLinkStatus) {
            // The is_edy_online_linked key arrives as a string; an unexpected value becomes
            // UNKNOWN instead of causing an error.
            this.edyOnlineLinkStatus = EdyOnlineLinkStatus.getByValue(edyOnlineLinkStatus);
        }

        /**
         * チャージ設定情報を設定します。<br />
         *
         * @param chargeSettings チャージ設定情報
         */
        @JSONHint(name = "charge_settings")
        public void setChargeSettings(OsaifuKetaiChargeSettings chargeSettings) {
            this.chargeSettings = chargeSettings;
        }

        /**
         * ポイント設定情報を設定します。<br />
         *
         * @param pointSettings ポイント設定情報
         */
        @JSONHint(name = "point_settings")
        public void setPointSettings(PointSettings pointSettings) {
            this.pointSettings = pointSettings;
        }

        /**
         * ギフト件数を設定します。<br />
         *
         * @param giftCnt ギフト件数
         */
        @JSONHint(name = "gift_cnt")
        public void setGiftCnt(int giftCnt) {
            this.giftCnt = giftCnt;
        }

        /**
         * 特殊ギフト件数を設定します。<br />
         *
         * @param specialGiftCnt 特殊ギフト件数
         */
        @JSONHint(name = "special_gift_cnt")
        public void setSpecialGiftCnt(int specialGiftCnt) {
            this.specialGiftCnt = specialGiftCnt;
        }
    }

    /**
     * おサイフケータイチャージ設定情報.
     */
    public static class OsaifuKetaiChargeSettings implements Serializable {

        /** チャージタイプ. */
        private ChargeSetting type;

        /** おサイフケータイオートチャージ設定値. true：設定中、false：未設定。 */
        private boolean isAcSet;

        /** おサイフケータイチャージ書き込み値. */
        private int acAmount;

        /** おサイフケータイチャージ書き込み上限値. */
        private int acLimitAmount;

        /** おサイフケータイチャージ閾値. */
        private int threshold;

        /**
         * チャージタイプを取得します。<br />
         *
         * @return チャージタイプ
         */
        public ChargeSetting getType() {
            // Null until setType runs.
            return type;
        }

        /**
         * おサイフケータイオートチャージ設定値を取得します。<br />
         *
         * @return おサイフケータイオートチャージ設定値
         */
        public boolean isAcSet() {
            // False when is_ac_set is false or missing.
            return isAcSet;
        }

        /**
         * おサイフケータイチャージ書き込み値を取得します。<br />
         *
         * @return おサイフケータイチャージ書き込み値
         */
        public int getAcAmount() {
            // The amount, the limit and the threshold are stored independently; none of these
            // setters checks one against another, and each is zero when its key is absent.
            return acAmount;
        }

        /**
         * おサイフケータイチャージ書き込み上限値を取得します。<br />
         *
         * @return おサイフケータイチャージ書き込み上限値
         */
        public int getAcLimitAmount() {
            return acLimitAmount;
        }

        /**
         * おサイフケータイチャージ閾値を取得します。<br />
         *
         * @return おサイフケータイチャージ閾値
         */
        public int getThreshold() {
            return threshold;
        }

        /**
         * チャージタイプを設定します。<br />
         * 
         * @param type チャージタイプ値
         */
        @JSONHint(name = "type")
        public void setType(String type) {
            // Converts the string through ChargeSetting.getEnum, the same call that
            // CardChargeSettings.setType makes.
            this.type = ChargeSetting.getEnum(type);
        }

        /**
         * おサイフケータイオートチャージ設定値を設定します。<br />
         * 
         * @param isAcSet
         */
        @JSONHint(name = "is_ac_set")
        public void setAcSet(boolean isAcSet) {
            this.isAcSet = isAcSet;
        }

        /**
         * おサイフケータイチャージ書き込み値を設定します。<br />
         * 
         * @param acAmount
         */
        @JSONHint(name = "ac_amount")
        public void setAcAmount(int acAmount) {
            this.acAmount = acAmount;
        }

        /**
         * おサイフケータイチャージ書き込み上限値を設定します。<br />
         * 
         * @param acLimitAmount
         */
        @JSONHint(name = "ac_limit_amount")
        public void setAcLimitAmount(int acLimitAmount) {
            this.acLimitAmount = acLimitAmount;
        }

        /**
         * おサイフケータイチャージ閾値を設定します。<br />
         * 
         * @param threshold
         */
        @JSONHint(name = "threshold")
        public void setThreshold(int threshold) {
            this.threshold = threshold;
        }
    }

    /**
     * ポイント設定情報.
     */
    public static class PointSettings implements Serializable {

        /** ポイント機能種別. */
        private String status;

        /** ポイント発行元ID. */
        private String issuerId;

        /** ポイント発行元名. */
        private String issuerName;

        /** 画面表示用ポイント名称. */
        private String dispTxt;

        /**
         * ポイント機能種別を取得します。<br />
         *
         * @return ポイント機能種別
         */
        public String getStatus() {
            // Kept as the raw string from the status key, with no conversion to an enum.
            return status;
        }

        /**
         * ポイント発行元IDを取得します。<br />
         *
         * @return ポイント発行元ID
         */
        public String getIssuerId() {
            return issuerId;
        }

        /**
         * ポイント発行元名を取得します。<br />
         *
         * @return ポイント発行元名
         */
        public String getIssuerName() {
            return issuerName;
        }

        /**
         * 画面表示用ポイント名称を取得します。<br />
         *
         * @return 画面表示用ポイント名称
         */
        public String getDispTxt() {
            // Null when disp_txt was absent.
            return dispTxt;
        }

        /**
         * ポイント機能種別を設定します。<br />
         *
         * @param status ポイント機能種別
         */
        @JSONHint(name = "status")
        public void setStatus(String status) {
            this.status = status;
        }

        /**
         * ポイント発行元IDを設定します。<br />
         *
         * @param issuerId ポイント発行元ID
         */
        @JSONHint(name = "issuer_id")
        public void setIssuerId(String issuerId) {
            this.issuerId = issuerId;
        }

        /**
         * ポイント発行元名を設定します。<br />
         *
         * @param issuerName ポイント発行元名
         */
        @JSONHint(name = "issuer_name")
        public void setIssuerName(String issuerName) {
            this.issuerName = issuerName;
        }

        /**
         * 画面表示用ポイント名称を設定します。<br />
         *
         * @param dispTxt 画面表示用ポイント名称
         */
        @JSONHint(name = "disp_txt")
        public void setDispTxt(String dispTxt) {
            this.dispTxt = dispTxt;
        }
    }
}
