/*
 * Builds the request for the nega_startnega URL, which sends two values: the existed_area flag and
 * an int key version, both stored as given.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.requests;

import android.content.Context;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiRequest;

import net.arnx.jsonic.JSONHint;

public class NegaStartNegaRequestBean extends ApiRequest {

	public NegaStartNegaRequestBean(Context context, String cifarubeKey, String appPrivKey, boolean isExistedArea,int tradeCondKeyver) {
		super(context, cifarubeKey, appPrivKey);
		setUrl(context.getString(R.string.nega_startnega));
		this.existedArea = isExistedArea;
		this.tradeCondAreaKeyver = tradeCondKeyver;
	}

	private final boolean existedArea;
	/**
	 * The field and its getter are named tradeCondAreaKeyver, but the hint writes
	 * trade_control_area_key_ver. Only the hint decides the key the server receives.
	 */
	private final int tradeCondAreaKeyver;

	@JSONHint(name="trade_control_area_key_ver")
	public int getTradeCondAreaKeyver() {
		return tradeCondAreaKeyver;
	}
	
	@JSONHint(name="existed_area")
	public boolean isExistedArea() {
		return existedArea;
	}
}
