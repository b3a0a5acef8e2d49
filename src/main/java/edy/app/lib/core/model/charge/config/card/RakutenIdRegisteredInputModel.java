package edy.app.lib.core.model.charge.config.card;

import java.io.Serializable;

/**
 * State of the password input for a known member ID (ChargeConfigRakutenIdRegisteredInput), kept in its
 * saved state: what it was opened with, the password typed and the member's registered card once the
 * server has told it.
 */
public class RakutenIdRegisteredInputModel implements Serializable {

    public final RakutenIdSelectModel.Parameter parameter;

    public String password;

    public String creditCardNo;

    public String uuCardKey;

    public String uuCardToken;

    public int uuCardType;

    public RakutenIdRegisteredInputModel(RakutenIdSelectModel.Parameter parameter) {
        this.parameter = parameter;
    }
}
