/*
 * Holds the card-registration screen's state as public fields: a kind, a selected index, and a
 * detail record with the card list, a token and an availability type.
 */
package charge.state;

import java.io.Serializable;
import java.util.ArrayList;

import app.model2.BaseRecord;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetCardTokenListResultBean;
import payment.model.CreditCardAvailability;

/**
 * クレカ登録画面の状態
 */
public final class TokenListState implements Serializable {

    public static final class TokenListDetail extends BaseRecord {
        public CreditCardAvailability type;

        public ArrayList<ChargeGetCardTokenListResultBean.UucCardInfo> cards;

        /**
         * クレカトークン
         */
        public String token;

        /**
         * Lets callers set type from raw text; the field gets whatever
         * CreditCardAvailability.getEnum maps param to.
         */
        public final void setType(final String param) {
            this.type = CreditCardAvailability.getEnum(param);
        }
    }

    public TokenListDetail detail;

    public int kind;

    /** The card chosen in the list while the member's first authorization runs (ChargeConfigSelectCard). */
    public int selectedIndex;
}
