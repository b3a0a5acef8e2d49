package amount;

import app.input.validation.ValidationConfig;

/**
 * Validation rules of the amount moved between the card balance and the online balance
 * (RppUpDownInput): the two balances, the limits of each direction and the highest card balance a
 * move onto the card may reach, next to the length and input-type rules of ValidationConfig.
 */
public class AmountValidationConfig extends ValidationConfig {

    /** Balance on the card (chip). */
    public long felicaBalance;

    /** Balance held online. */
    public long onlineBalance;

    /** Smallest and largest amount moved from the card to the online balance (UP). */
    public long minUpAmount;
    public long maxUpAmount;

    /** Smallest and largest amount moved from the online balance onto the card (DOWN). */
    public long minDownAmount;
    public long maxDownAmount;

    /** Highest card balance a move onto the card may give. */
    public long maxChargeBalance;
}
