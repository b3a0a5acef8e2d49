/*
 * Links a point account directly by sending point_is_id and a caller-built list of InputValue
 * entries to the point_linkeddirectpoint URL. JSONIC writes the list as a JSON array of objects in
 * iteration order.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.requests;

import android.content.Context;

import java.io.Serializable;
import java.util.List;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiRequest;

import net.arnx.jsonic.JSONHint;

public class PointLinkDirectPointRequestBean extends ApiRequest {

	public PointLinkDirectPointRequestBean(Context context, String cifarubeKey, String appPrivKey,String pointSvcId, List<InputValue> inputValues) {
		super(context, cifarubeKey, appPrivKey);
		setUrl(context.getString(R.string.point_linkeddirectpoint));
		// The parameter pointSvcId is stored as pointIssuerId and written as point_is_id; these
		// three names refer to one value.
		this.pointIssuerId = pointSvcId;
		this.inputValues = inputValues;
		
	}

	private final String pointIssuerId;
	/**
	 * The list reference is assigned, not copied, so changes the caller makes before serialization
	 * appear in the sent body.
	 */
	private final List<InputValue> inputValues;

    @JSONHint(name="point_is_id")
	public String getPointIssuerId() {
		return pointIssuerId;
	}

	@JSONHint(name="input_values")
	public List<InputValue> getInputValues() {
		return inputValues;
	}

	/**
	 * Each entry becomes one object with two keys, so new InputValue("a", "b") is written as
	 * {"field_id":"a","value":"b"}.
	 */
	public static class InputValue implements Serializable{
		
		public InputValue(String id,String value) {
			this.id = id;
			this.value = value;
		}

		private final String id;
		private final String value;
		
		@JSONHint(name="field_id")
		public String getId() {
			return id;
		}
		@JSONHint(name="value")
		public String getValue() {
			return value;
		}
	}

}
