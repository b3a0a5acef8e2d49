package app.transition;

import java.io.Serializable;

import app.model2.EdyCardRef;

/** Launch parameters of the charge-setting change screen (ChargeConfigRakutenIdModifySelect). */
public final class TransitionParameters {

    private TransitionParameters() {
    }

    /** The card whose charge setting is changed or deleted (a card the app holds). */
    public static final class TransitionParametersData implements Serializable {
        private static final long serialVersionUID = 1L;

        public final EdyCardRef cardInfo;

        public TransitionParametersData(String edyNo) {
            this.cardInfo = new EdyCardRef(edyNo);
        }
    }
}
