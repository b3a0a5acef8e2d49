/*
 * Receives card information from a response. During JSON decoding the annotated setters fill the
 * fields, and callers read the values through the plain getters.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.responses;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse;

import net.arnx.jsonic.JSONHint;

public class ChargeGetUuCardInfoResultBean extends ApiResponse {
    private String creditCardNo;
    private String periodDate;
    /**
     * This field stays false when first_auth_information is missing from the response, because a
     * boolean field defaults to false.
     */
    private boolean firstAuthInformation;

    public String getCreditCardNo() {
        return creditCardNo;
    }

    public String getPeriodDate() {
        return periodDate;
    }

    public boolean isFirstAuthInformation() {
        return firstAuthInformation;
    }

    @JSONHint(name = "credit_card_no")
    public void setCreditCardNo(String creditCardNo) {
        this.creditCardNo = creditCardNo;
    }

    @JSONHint(name = "first_auth_information")
    public void setFirstAuthInformation(boolean firstAuthInformation) {
        this.firstAuthInformation = firstAuthInformation;
    }

    @JSONHint(name = "period_date")
    public void setPeriodDate(String periodDate) {
        this.periodDate = periodDate;
    }
}
