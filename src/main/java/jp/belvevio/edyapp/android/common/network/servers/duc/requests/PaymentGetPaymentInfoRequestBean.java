/*
 * Sends the caller's receipt number as receipt_no to the payment_getpaymentinfo URL; the value is
 * stored unchanged, with no check for null or an empty string.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.requests;

import android.content.Context;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiRequest;

import net.arnx.jsonic.JSONHint;

public class PaymentGetPaymentInfoRequestBean extends ApiRequest {

	public PaymentGetPaymentInfoRequestBean(Context context,
			String cifarubeKey, String appPrivKey,String receiptNo) {
		super(context, cifarubeKey, appPrivKey);
		
		setUrl(context.getString(R.string.payment_getpaymentinfo));
		this.receiptNo = receiptNo;
	}

	private final String receiptNo;
	
	@JSONHint(name="receipt_no")
	public String getReceiptNo() {
		return receiptNo;
	}
}
