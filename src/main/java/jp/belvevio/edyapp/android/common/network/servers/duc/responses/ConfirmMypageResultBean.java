/*
 * Turns the "registration_status" code of the reply into a RegistrationStatus. The setter passes
 * the raw text through of(), so the field holds an enum value and is never null.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.responses;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse;

import net.arnx.jsonic.JSONHint;

import proguard.annotation.KeepClassMembers;

/**
 * マイページ登録確認レスポンス: whether the card is registered on the member's page.
 */
@KeepClassMembers
public class ConfirmMypageResultBean extends ApiResponse {

    public enum RegistrationStatus {
        REGISTERED("1"),
        UNREGISTERED("0"),
        UNKNOWN(null);

        private final String value;

        RegistrationStatus(String value) {
            this.value = value;
        }

        /**
         * A null or unrecognised code gives UNKNOWN.
         */
        public static RegistrationStatus of(String value) {
            // UNKNOWN is skipped because its value is null, so a null code never matches and falls
            // through to UNKNOWN. For example, "1" gives REGISTERED, while "2" gives UNKNOWN.
            for (RegistrationStatus status : values()) {
                if (status.value != null && status.value.equals(value)) {
                    return status;
                }
            }
            return UNKNOWN;
        }
    }

    /**
     * A reply without the key leaves UNKNOWN here rather than null.
     */
    private RegistrationStatus registrationStatus = RegistrationStatus.UNKNOWN;

    public RegistrationStatus getRegistrationStatus() {
        return registrationStatus;
    }

    @JSONHint(name = "registration_status")
    public void setRegistrationStatus(String registrationStatus) {
        this.registrationStatus = RegistrationStatus.of(registrationStatus);
    }
}
