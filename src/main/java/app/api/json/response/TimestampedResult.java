package app.api.json.response;

import net.arnx.jsonic.JSONHint;

import app.api.json.ServiceResponse;
import payment.model.CardInfo;
import proguard.annotation.KeepClassMembers;

/**
 * The card-token service's answer to a TimestampedRequest: the card token information, whose CVV
 * token the charge request then carries.
 */
@KeepClassMembers
public class TimestampedResult extends ServiceResponse {

    private CardInfo cardTokenInfo;

    public CardInfo getCardTokenInfo() {
        return cardTokenInfo;
    }

    @JSONHint(name = "cardTokenInfo")
    public void setCardTokenInfo(CardInfo cardTokenInfo) {
        this.cardTokenInfo = cardTokenInfo;
    }
}
