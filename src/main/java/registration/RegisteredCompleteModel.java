package registration;

import java.io.Serializable;

import app.model2.EdyCardRef;

/**
 * State of the charge-setting complete screen (ChargeConfigRakutenIdRegisteredComplete): the card whose charge
 * method was set, which its charge button charges next. Kept across re-creation.
 */
public final class RegisteredCompleteModel implements Serializable {

    private static final long serialVersionUID = 1L;

    public final EdyCardRef cardInfo;

    public RegisteredCompleteModel(EdyCardRef cardInfo) {
        this.cardInfo = cardInfo;
    }
}
