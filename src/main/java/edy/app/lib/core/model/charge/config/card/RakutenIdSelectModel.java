package edy.app.lib.core.model.charge.config.card;

import java.io.Serializable;

import app.model2.EdyCardRef;

/**
 * State of the member-ID choice of the older card charge setting (ChargeConfigRakutenIdSelect), kept in its
 * saved state: what it was opened with.
 */
public class RakutenIdSelectModel implements Serializable {

    public Parameter parameter;

    /**
     * What the member-ID screens of the older card charge setting (ChargeConfigRakutenIdSelect,
     * ChargeConfigRakutenIdRegisteredInput) are opened with: the card whose charge method is set (a card the
     * app holds) and the member already known, by member ID and by the name greeted.
     */
    public static class Parameter extends EdyCardRef {
        public final String rakutenId;
        public final String userName;

        public Parameter(String edyNo, String rakutenId, String userName) {
            super(edyNo);
            this.rakutenId = rakutenId;
            this.userName = userName;
        }
    }
}
