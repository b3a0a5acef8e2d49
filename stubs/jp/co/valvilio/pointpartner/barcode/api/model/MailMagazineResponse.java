/*
 * Stand-in for part of the point-card SDK (not served by any registry): the partner service's answer to the mail
 * magazine request.
 */
package jp.co.valvilio.pointpartner.barcode.api.model;

import com.google.gson.annotations.SerializedName;

/** "0" when the member takes the mail magazine. */
public final class MailMagazineResponse {
    @SerializedName("result_code")
    public String resultCode;
}
