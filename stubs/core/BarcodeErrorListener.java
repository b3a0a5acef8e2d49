/*
 * Stand-in for part of the point-card SDK (not served by any registry): RPCInitActivity's failed barcode request.
 */
package core;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import jp.belvevio.edyapp.R;
import jp.co.valvilio.sdtd.pointcard.sdk.RPCInitActivity;

/** Without the barcode there is no card to show: the member is told and the SDK's screens end. */
public final class BarcodeErrorListener implements Response.ErrorListener {
    private final RPCInitActivity activity;

    public BarcodeErrorListener(RPCInitActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Toast.makeText(activity, R.string.rpcsdk_barcode_failed, Toast.LENGTH_LONG).show();
        activity.finish();
    }
}
