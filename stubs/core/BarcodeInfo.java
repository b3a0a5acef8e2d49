/*
 * Stand-in for part of the point-card SDK (not served by any registry): the partner service's answer to the barcode
 * request (PointCardManager.createBarcodeRequest), as SdkState keeps it.
 */
package core;

import com.google.gson.annotations.SerializedName;

/** The member's card: 1 with its barcode number, 2 when the member holds no point card; the rank; points usable. */
public final class BarcodeInfo {
    @SerializedName("status")
    public int status;
    @SerializedName("barcode")
    public String barcode;
    @SerializedName("rank")
    public int rank;
    @SerializedName("points_usable")
    public boolean pointsUsable;
}
