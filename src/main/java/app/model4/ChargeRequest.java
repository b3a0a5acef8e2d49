package app.model4;

import java.io.Serializable;

import app.input.validation.ValidationConfig;

public final class ChargeRequest implements Serializable {
    public final String requestId;

    public ChargeType type;
    public int amount;
    public int fee;
    public int points;
    public boolean saved;
    public long timestamp;
    public ValidationConfig validation;
    public String serviceName;
    public String cardNo;
    public String cardExpiry;
    public String message;
    public String edyNo;
    public int edyBalance;
    public int onceLimit;
    public int balanceLimit;
    public String creditCardLabel;
    public String creditCardType;
    public boolean passwordNotRequired;
    public String authKey;

    /**
     * Only requestId is fixed; amount, fee and points stay zero and type stays null until
     * assigned.
     */
    public ChargeRequest(String requestId) {
        this.requestId = requestId;
    }

    /** The kind of charge, under the name the member-ID charge screen sets. */
    public ChargeType getChargeType() {
        return type;
    }

    public void setChargeType(ChargeType chargeType) {
        this.type = chargeType;
    }

    /** Whether the input screen's confirmation step is skipped; the charge screens leave it off. */
    public boolean skipConfirm;

    /** The card's Edy number, under the name the bank and member-ID charge screens set. */
    public String getLabel() {
        return edyNo;
    }

    public void setLabel(String label) {
        this.edyNo = label;
    }

    /** The card's balance (the record's priority slot), under the name the charge screens set. */
    public int getPriority() {
        return edyBalance;
    }

    public void setPriority(int balance) {
        this.edyBalance = balance;
    }

    /** The once-per-charge limit (the record's start-time slot), as the charge screens set it. */
    public int getStartTime() {
        return onceLimit;
    }

    public void setStartTime(int limit) {
        this.onceLimit = limit;
    }

    /** The balance limit (the record's end-time slot), as the charge screens set it. */
    public long getEndTime() {
        return balanceLimit;
    }

    public void setEndTime(long limit) {
        this.balanceLimit = (int) limit;
    }

    /** The bank account's last digits, shown where a card's label is shown. */
    public String getAccountNumber() {
        return creditCardLabel;
    }

    public void setAccountNumber(String accountNumber) {
        this.creditCardLabel = accountNumber;
    }

    /**
     * The signed-in member's credentials a member-ID (card token) charge is sent with, stored on the
     * charge screen's model between the sign-in and the charge request (once request.HistoryRequest).
     */
    public String idToken;

    /** The exchange token of the sign-in. */
    public String token;

    /** The RA cookie (artifact) of the sign-in. */
    public String raCookie;

    /** A request that carries only the sign-in credentials above (no card token id). */
    public ChargeRequest() {
        this(null);
    }

    /** The card's description shown on the input screen, under the name the member-ID charge screens set. */
    public String getDescription() {
        return message;
    }

    public void setDescription(String description) {
        this.message = description;
    }

    /** Whether the confirmation step is skipped, under the names the member-ID charge screens set. */
    public boolean isAuto() {
        return skipConfirm;
    }

    public void setAuto(boolean auto) {
        this.skipConfirm = auto;
    }

    public boolean isAutoCharge() {
        return skipConfirm;
    }

    public void setAutoCharge(boolean auto) {
        this.skipConfirm = auto;
    }

    /** The card's last digits (shown where a card's label is shown), as the member-ID charge screens set it. */
    public String getOrderId() {
        return creditCardLabel;
    }

    public void setOrderId(String orderId) {
        this.creditCardLabel = orderId;
    }

    public String getProductName() {
        return creditCardLabel;
    }

    public void setProductName(String productName) {
        this.creditCardLabel = productName;
    }

    /** The card's brand (picks the card icon), as the member-ID charge screens set it. */
    public String getNote() {
        return creditCardType;
    }

    public void setNote(String note) {
        this.creditCardType = note;
    }

    public String getLabelText() {
        return creditCardType;
    }

    public void setLabelText(String labelText) {
        this.creditCardType = labelText;
    }

    public enum ChargeType {
        SERVICE_CREDIT_CARD_CHARGE,
        RAKUTEN_CREDIT_CARD_CHARGE,
        RAKUTEN_CREDIT_CARD_CHARGE_EXTERNAL,
        BANK_CHARGE
    }
}
