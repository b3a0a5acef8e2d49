/*
 * Starts a payment by sending receipt_no, balance and execution_id to the payment_startpayment
 * URL. The client type passed to the base class depends on the payment path the caller picks.
 * @KeepClassMembers stops ProGuard from removing or renaming the members, which matters because
 * JSONIC finds the getters by reflection.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.requests;

import android.content.Context;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiRequest;

import net.arnx.jsonic.JSONHint;

import proguard.annotation.KeepClassMembers;

@KeepClassMembers
public class PaymentStartRequestBean extends ApiRequest {

    public PaymentStartRequestBean(Context context, boolean useAndroidPay, String cifarubeKey, String appPrivKey, String receiptNo, int Balance, String executionId) {
		// useAndroidPay true sends "Android" as the client type and false sends "AndNFC". The
		// choice is made inline because nothing may run before the super call.
		super(context, cifarubeKey, appPrivKey, useAndroidPay ? "Android" : "AndNFC");

		setUrl(context.getString(R.string.payment_startpayment));
		this.receiptNo = receiptNo;
		this.balance = Balance;
		this.executionId = executionId;
	}

	private final String receiptNo;
	private final int balance;
	private final String executionId;

	@JSONHint(name="receipt_no")
	public String getReceiptNo() {
		return receiptNo;
	}

    @JSONHint(name = "balance")
    public int getBalance() {
        return balance;
    }

    @JSONHint(name = "execution_id")
    public String getExecutionId() { return executionId; }
}
