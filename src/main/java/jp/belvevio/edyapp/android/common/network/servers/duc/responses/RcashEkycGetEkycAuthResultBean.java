/*
 * Holds an eKYC status response and turns its code strings into enums during parsing. Each coded
 * setter finds the matching enum constant by comparing the raw string with each constant's value.
 * When nothing matches, including when the input is null, it falls back to UNKNOWN. The three enum
 * fields start as UNKNOWN, so a key missing from the response also reads as UNKNOWN. graceDeadline
 * stays a raw string and is null when missing.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.responses;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse;

import net.arnx.jsonic.JSONHint;

public class RcashEkycGetEkycAuthResultBean extends ApiResponse {

    /**
     * Defaults to UNKNOWN, and every lookup returns a constant, so getEkycAuthStatus never returns
     * null.
     */
    private EkycAuthStatus ekycAuthStatus = EkycAuthStatus.UNKNOWN;
    /**
     * Kept as the raw string from grace_deadline; no date parsing is done here.
     */
    private String graceDeadline;
    private IsAcBankCharge isAcBankCharge = IsAcBankCharge.UNKNOWN;
    private IsEkycCompletedDevice isEkycCompletedDevice = IsEkycCompletedDevice.UNKNOWN;

    public EkycAuthStatus getEkycAuthStatus() {
        return ekycAuthStatus;
    }

    public String getGraceDeadline() {
        return graceDeadline;
    }

    public IsAcBankCharge getIsAcBankCharge() {
        return isAcBankCharge;
    }

    public IsEkycCompletedDevice getIsEkycCompletedDevice() {
        return isEkycCompletedDevice;
    }

    // JSON解析用setter。

    @JSONHint(name = "ac_bank_charge_result")
    public void setAcBankChargeResult(String acBankChargeResult) {
        // For example, "1" matches IS_BANK, while "2" matches nothing, so UNKNOWN is stored.
        this.isAcBankCharge = IsAcBankCharge.getIsAcBankCharge(acBankChargeResult);
    }

    @JSONHint(name = "ekyc_auth")
    public void setEkycAuthStatus(String ekycAuthStatus) {
        this.ekycAuthStatus = EkycAuthStatus.getEkycAuthStatus(ekycAuthStatus);
    }

    @JSONHint(name = "ekyc_completed_device_flg")
    public void setEkycCompletedDeviceFlg(String ekycCompletedDeviceFlg) {
        // ekyc_completed_device_flg feeds the device enum. The field name leaves out the Flg
        // suffix.
        this.isEkycCompletedDevice = IsEkycCompletedDevice.getIsEkycCompletedDevice(ekycCompletedDeviceFlg);
    }

    @JSONHint(name = "grace_deadline")
    public void setGraceDeadline(String graceDeadline) {
        this.graceDeadline = graceDeadline;
    }
    /** 登録状況コード */
    public enum EkycAuthStatus {
        /** 未申込 */
        UNAPPLIED("0"),
        /** Device未確認 */
        DEVICE_UNCONFIRMED("1"),
        /** 再確認要(未実施) */
        RECONFIRMATION_REQUIRED("2"),
        /** 申込中 */
        APPLYING("3"),
        /** 完了 */
        COMPLETED("4"),
        /** 依頼書否認 */
        REJECTED("5"),
        /** 再確認ブロック中 */
        BLOCKED("9"),
        /** 不明 */
        UNKNOWN("z"),
        ;

        /**
         * The code string the server sends. getEkycAuthStatus compares incoming values against it.
         */
        public final String value;

        EkycAuthStatus(String value) {
            this.value = value;
        }


        /**
         * Scans values() in order with an exact, case-sensitive equals. For example, "3" gives
         * APPLYING, while "6" or null gives UNKNOWN. UNKNOWN is itself a constant with value "z",
         * so a literal "z" also reaches UNKNOWN through the loop.
         */
        public static EkycAuthStatus getEkycAuthStatus(String value) {
            for (EkycAuthStatus entry : EkycAuthStatus.values()) {
                // equals is called on the constant's value, not on the argument, so a null
                // argument just fails to match instead of throwing.
                if (entry.value.equals(value)) {
                    return entry;
                }
            }
            return UNKNOWN;
        }
    }

    /** 銀行口座引落可否結果 */
    public enum IsAcBankCharge {
        /** 不可 */
        IS_NOT_BANK("0"),
        /** 可 */
        IS_BANK("1"),
        /** 不明 */
        UNKNOWN("z"),
        ;

        public final String value;

        IsAcBankCharge(String value) {
            this.value = value;
        }


        /**
         * Same lookup as getEkycAuthStatus: "0" gives IS_NOT_BANK, "1" gives IS_BANK, and anything
         * else gives UNKNOWN.
         */
        public static IsAcBankCharge getIsAcBankCharge(String value) {
            for (IsAcBankCharge entry : IsAcBankCharge.values()) {
                if (entry.value.equals(value)) {
                    return entry;
                }
            }
            return UNKNOWN;
        }
    }

    /** eKYC登録済みデバイス結果 */
    public enum IsEkycCompletedDevice {
        /** 未登録 */
        NOT_COMPLETED_DEVICE("0"),
        /** 登録済 */
        COMPLETED_DEVICE("1"),
        /** 不明 */
        UNKNOWN("z"),
        ;

        public final String value;

        IsEkycCompletedDevice(String value) {
            this.value = value;
        }


        public static IsEkycCompletedDevice getIsEkycCompletedDevice(String value) {
            // The fully qualified type names this same enum. "0" gives NOT_COMPLETED_DEVICE, "1"
            // gives COMPLETED_DEVICE, and anything else gives UNKNOWN.
            for (RcashEkycGetEkycAuthResultBean.IsEkycCompletedDevice entry : RcashEkycGetEkycAuthResultBean.IsEkycCompletedDevice.values()) {
                if (entry.value.equals(value)) {
                    return entry;
                }
            }
            return UNKNOWN;
        }
    }
}
