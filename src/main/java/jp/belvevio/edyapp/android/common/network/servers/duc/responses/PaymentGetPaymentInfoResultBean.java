/*
 * Holds an end URI, a payment amount and a transition flag decoded from a response. The amount
 * arrives under pym_amt and is kept as a string, with no numeric parsing here. The flag defaults
 * to false when absent.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.responses;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse;

import net.arnx.jsonic.JSONHint;

public class PaymentGetPaymentInfoResultBean extends ApiResponse {

    /**
     * The fields are public as well as having accessors, so other code may read or write them
     * directly without going through the setters.
     */
    public String endUri;

    public String paymentAmount;

    public boolean needsDecidingMerchantTransition;

    public String getEndUri() {
        return endUri;
    }

    public String getPaymentAmount() {
        return paymentAmount;
    }

    public boolean isNeedsDecidingMerchantTransition() {
        return needsDecidingMerchantTransition;
    }

    @JSONHint(name = "end_uri")
    public void setEndUri(String endUri) {
        this.endUri = endUri;
    }

    @JSONHint(name = "needs_deciding_merchant_transition")
    public void setNeedsDecidingMerchantTransition(boolean needsDecidingMerchantTransition) {
        this.needsDecidingMerchantTransition = needsDecidingMerchantTransition;
    }

    @JSONHint(name = "pym_amt")
    public void setPaymentAmount(String paymentAmount) {
        this.paymentAmount = paymentAmount;
    }

}
