package model;

import java.io.Serializable;

/**
 * State of the charge completion screen (ChargeComplete): the amount just charged and the card it
 * went to, handed over by the charge flow under "TRANSITION_PARAMETER".
 */
public class ChargeCompleteModel implements Serializable {

    private static final long serialVersionUID = 1L;

    public ChargeCompleteParameter parameter;

    public static class ChargeCompleteParameter implements Serializable {

        private static final long serialVersionUID = 1L;

        /** Amount charged, in yen. */
        public int chargeAmount;

        /** Edy number of the charged card; selects its cached balance. */
        public String cardId;
    }
}
