/*
 * Stand-in for part of the point-card SDK (not served by any registry): RPCInitActivity's barcode answer.
 */
package core;

import com.android.volley.Response;

import jp.co.valvilio.sdtd.pointcard.sdk.RPCInitActivity;

/** Keeps the member's barcode and opens the card screen. */
public final class BarcodeResponseListener implements Response.Listener<BarcodeInfo> {
    private final RPCInitActivity activity;

    public BarcodeResponseListener(RPCInitActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(BarcodeInfo response) {
        SdkState.storeBarcode(activity, response);
        activity.openBarcodeScreen();
    }
}
