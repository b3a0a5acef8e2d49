/*
 * Request body for ending a point link: the constructor points it at the point_cancellinkage
 * endpoint, and the serializer reads the issuer id through the getter.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.requests;

import android.content.Context;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiRequest;

import net.arnx.jsonic.JSONHint;

/**
 * Request of ポイント連携解除: ends the card's link to the point programme pointIssuerId.
 */
public class PointCancelLinkageRequestBean extends ApiRequest {

	private final String pointIssuerId;

	public PointCancelLinkageRequestBean(Context context, String cifarubeKey, String appPrivKey, String pointIssuerId) {
		super(context, cifarubeKey, appPrivKey);
		setUrl(context.getString(R.string.point_cancellinkage));
		this.pointIssuerId = pointIssuerId;
	}

	/**
	 * The key is point_is_id, not the field name, so this spelling must stay as the server expects
	 * it.
	 */
	@JSONHint(name = "point_is_id")
	public String getPointIssuerId() {
		return pointIssuerId;
	}
}
