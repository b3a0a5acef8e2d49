/*
 * Four platform constants that Gson reads and writes under the names "0" to "3", in declaration
 * order.
 */
package jp.co.valvilio.sdtd.ping.model;

import com.google.gson.annotations.SerializedName;

@Deprecated
public enum PingPlatformType {
    @SerializedName("0")
    ANDROID,
    @SerializedName("1")
    IOS,
    @SerializedName("2")
    WINDOWS,
    @SerializedName("3")
    MOBILE_WEB;

    private PingPlatformType() {
    }
}
