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

    public enum ChargeType {
        SERVICE_CREDIT_CARD_CHARGE,
        RAKUTEN_CREDIT_CARD_CHARGE,
        RAKUTEN_CREDIT_CARD_CHARGE_EXTERNAL,
        BANK_CHARGE
    }
}
