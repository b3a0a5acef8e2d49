package jp.belvevio.edyapp.android.common.network.servers.duc.requests;

import android.content.Context;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiRequest;

import net.arnx.jsonic.JSONHint;

/**
 * Request of ポイント切替: moves the card's link to the point programme pointIssuerId (one linked
 * through the programme's own site, so no input values are sent).
 */
public class PointChangeIndirectPointRequestBean extends ApiRequest {

	private final String pointIssuerId;

	public PointChangeIndirectPointRequestBean(Context context, String cifarubeKey, String appPrivKey, String pointIssuerId) {
		super(context, cifarubeKey, appPrivKey);
		setUrl(context.getString(R.string.point_changeindirectpoint));
		this.pointIssuerId = pointIssuerId;
	}

	@JSONHint(name = "point_is_id")
	public String getPointIssuerId() {
		return pointIssuerId;
	}
}
