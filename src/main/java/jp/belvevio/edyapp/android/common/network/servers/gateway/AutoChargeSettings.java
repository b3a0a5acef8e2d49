/*
 * Bean holding auto-charge settings: amounts, threshold, limit, credit number, agreement, text and
 * a first-time flag. It is used as an ApiBody. Unlike the gateway request and response classes, it
 * has no JSONHint names on its members.
 */
package jp.belvevio.edyapp.android.common.network.servers.gateway;

import proguard.annotation.KeepClassMembers;

@KeepClassMembers
public class AutoChargeSettings extends ApiBody {
    private String agreement;
    /**
     * The amount, limit and threshold are Integer, so they stay null until set. firstTime is a
     * primitive and defaults to false.
     */
    private Integer chargeamount;
    private String creditNo;
    private boolean firstTime;
    private Integer limitamount;
    private String text;
    private Integer threshold;

    public String getAgreement() {
        return this.agreement;
    }

    public Integer getChargeamount() {
        return this.chargeamount;
    }

    public String getCreditNo() {
        return this.creditNo;
    }

    public boolean getFirstTime() {
        return this.firstTime;
    }

    public Integer getLimitamount() {
        return this.limitamount;
    }

    public String getText() {
        return this.text;
    }

    public Integer getThreshold() {
        return this.threshold;
    }

    public void setAgreement(String agreement) {
        this.agreement = agreement;
    }

    public void setChargeamount(Integer chargeamount) {
        this.chargeamount = chargeamount;
    }

    public void setCreditNo(String creditNo) {
        this.creditNo = creditNo;
    }

    public void setFirstTime(boolean firstTime) {
        this.firstTime = firstTime;
    }

    public void setLimitamount(Integer limitamount) {
        this.limitamount = limitamount;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setThreshold(Integer threshold) {
        this.threshold = threshold;
    }
}
