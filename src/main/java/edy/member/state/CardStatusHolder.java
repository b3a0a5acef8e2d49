package edy.member.state;

import payment.model.ChargeSetting;

import app.model2.EdyCardRef;

import java.io.Serializable;

import jp.belvevio.edyapp.android.common.network.servers.duc.responses.CardGetDeviceCardInfoResultBean;

/**
 * Serializing the holder also serializes everything the fields reference, so those types must be
 * serializable too.
 */
public final class CardStatusHolder implements Serializable {
    public final CardStatus info;
    /** The same card status; the details menu items read it under this name. */
    public final CardStatus cardInfo;
    public CardStatusHolder(CardStatus cardstatus){
        info = cardstatus;
        cardInfo = cardstatus;
    }

    public static final class CardStatus extends EdyCardRef {

        /**
         * These two texts are mutable, while every other field is fixed at construction.
         */
        public String primaryText;
        public String secondaryText;
        public final CardGetDeviceCardInfoResultBean.EdyNoType edyNoType;
        public final EdyNoHolder edyNoHolder;
        public final LinkState linkState;
        public final CardGetDeviceCardInfoResultBean.EdyOnlineLinkStatus onlineLinkStatus;
        public final boolean osaifuEnabled;
        /** The Edy number (the same as edyNo); the details menu items read it under this name. */
        public final String edyNumber;
        /**
         * The card's credit-card availability (the device card info's credit_available_flg, a CreditCardAvailability
         * value; "" when not known) and the server's message why it is unavailable; the charge-setting row reads them.
         */
        public String creditAvailableFlg = "";
        public String messageRelatedEdycard;

        public CardStatus(String s, CardGetDeviceCardInfoResultBean.EdyNoType edyNoType, EdyNoHolder edyNoHolder, LinkState linkState, CardGetDeviceCardInfoResultBean.EdyOnlineLinkStatus edyOnlineLinkStatus, boolean osaifuEnabled) {
            super(s);
            this.edyNoType = edyNoType;
            this.edyNoHolder = edyNoHolder;
            this.linkState = linkState;
            onlineLinkStatus = edyOnlineLinkStatus;
            this.osaifuEnabled = osaifuEnabled;
            this.edyNumber = s;
        }
    }

    public static final class EdyNoHolder implements Serializable {

        public final ChargeSetting edyNo;

        public EdyNoHolder(ChargeSetting chargesetting) {
            edyNo = chargesetting;
        }
    }

    public static final class LinkState implements Serializable {

        public final boolean registered;
        public final String displayHtml;

        /**
         * The name comes first and the flag second, which is the reverse of the field order.
         */
        public LinkState(String fileName, boolean flag){
            registered = flag;
            displayHtml = fileName;
        }
    }
}
