/*
 * Sends the caller's targetPointIsId under the target_point_is_id key to the point_getnextview
 * URL.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.requests;

import android.content.Context;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiRequest;

import net.arnx.jsonic.JSONHint;

public class PointGetNextViewRequestBean extends ApiRequest {

	public PointGetNextViewRequestBean(Context context, String cifarubeKey, String appPrivKey, String targetPointIsId) {
		super(context, cifarubeKey, appPrivKey);
		setUrl(context.getString(R.string.point_getnextview));
		this.targetPointIsId = targetPointIsId;
	}
	
    /**
     * The value is kept as a String and never parsed, so leading zeros or non-numeric values are
     * sent exactly as the caller typed them.
     */
    private final String targetPointIsId;

    @JSONHint(name="target_point_is_id")
    public String getTargetPointIsId() {
        return targetPointIsId;
    }
}
