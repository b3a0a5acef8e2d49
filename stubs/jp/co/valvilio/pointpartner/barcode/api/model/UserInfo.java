/*
 * Stand-in for part of the point-card SDK (not served by any registry): the partner service's member information.
 */
package jp.co.valvilio.pointpartner.barcode.api.model;

import com.google.gson.annotations.SerializedName;

/** Whether the member's registration at the partner is complete. */
public final class UserInfo {
    @SerializedName("registration_complete")
    public boolean registrationComplete;

    public boolean isRegistrationComplete() {
        return registrationComplete;
    }
}
