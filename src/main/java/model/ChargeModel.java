package model;

import java.io.Serializable;

import entity.CardInfo;
import jp.belvevio.edyapp.android.view.charge.ChargeAuthTypeSelectActivity;
import point.PointInfo;

/** State of the point charge screen (PointCharge), saved under "SAVED_KEY_MODEL". */
public class ChargeModel implements Serializable {
    private static final long serialVersionUID = 1L;

    public TransitionParameter params;
    /** How the member confirms the charge (none chosen yet, the device's lock or the password). */
    public ChargeAuthTypeSelectActivity.AuthType authType = ChargeAuthTypeSelectActivity.AuthType.AUTH_TYPE_NONE;
    /** No confirmation was ever stored on this phone. */
    public boolean firstTime;

    /** What opens the point charge ("TRANSITION_PARAMETER"): the card and the member's points. */
    public static class TransitionParameter implements Serializable {
        private static final long serialVersionUID = 1L;

        public CardInfo cardInfo;
        public PointInfo pointInfo;
    }
}
