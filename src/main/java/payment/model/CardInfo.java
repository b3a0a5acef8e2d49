/*
 * Carries a card's tokens, brand, type, expiry and partial number as plain strings. Getters and
 * setters are annotated with different JSON names. The setters read camelCase keys such as
 * "cardToken", while the getters write snake_case keys such as "card_token", so an object read in
 * one format is written out in the other. Only iin uses the same key in both directions.
 */
package payment.model;

import java.io.Serializable;

import net.arnx.jsonic.JSONHint;

import proguard.annotation.KeepClassMembers;

@KeepClassMembers
public final class CardInfo implements Serializable {
    
    private String brandCode;
    private String cardToken;
    private String cardType;
    private String cvvToken;
    private String expirationMonth;
    private String expirationYear;
    private String iin;
    private String issuerCode;
    private String last4digits;
    
    public CardInfo() {
    }
    
    @JSONHint(name = "brand_code")
    public String getBrandCode() {
        return brandCode;
    }
    
    @JSONHint(name = "card_token")
    public String getCardToken() {
        return cardToken;
    }
    
    @JSONHint(name = "card_type")
    public String getCardType() {
        return cardType;
    }
    
    @JSONHint(name = "cvv_token")
    public String getCvvToken() {
        return cvvToken;
    }
    
    /**
     * Written out as credit_period_month, although the setter reads expirationMonth; the year
     * works the same way.
     */
    @JSONHint(name = "credit_period_month")
    public String getExpirationMonth() {
        return expirationMonth;
    }
    
    @JSONHint(name = "credit_period_year")
    public String getExpirationYear() {
        return expirationYear;
    }
    
    @JSONHint(name = "iin")
    public String getIin() {
        return iin;
    }
    
    @JSONHint(name = "issuer_code")
    public String getIssuerCode() {
        return issuerCode;
    }
    
    /**
     * The output key spells out "four", while the input key is "last4digits".
     */
    @JSONHint(name = "last_four_digits")
    public String getLast4digits() {
        return last4digits;
    }
    
    @JSONHint(name = "brandCode")
    public void setBrandCode(String arg) {
        brandCode = arg;
    }
    
    @JSONHint(name = "cardToken")
    public void setCardToken(String arg) {
        cardToken = arg;
    }
    
    @JSONHint(name = "cardType")
    public void setCardType(String arg) {
        cardType = arg;
    }
    
    @JSONHint(name = "cvvToken")
    public void setCvvToken(String arg) {
        cvvToken = arg;
    }
    
    /**
     * Stored as given, with no parsing or checks, so "07" stays "07" and null stays null.
     */
    @JSONHint(name = "expirationMonth")
    public void setExpirationMonth(String arg) {
        expirationMonth = arg;
    }
    
    @JSONHint(name = "expirationYear")
    public void setExpirationYear(String arg) {
        expirationYear = arg;
    }
    
    @JSONHint(name = "iin")
    public void setIin(String arg) {
        iin = arg;
    }
    
    @JSONHint(name = "issuerCode")
    public void setIssuerCode(String arg) {
        issuerCode = arg;
    }
    
    @JSONHint(name = "last4digits")
    public void setLast4digits(String arg) {
        last4digits = arg;
    }
    
}
