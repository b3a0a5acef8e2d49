package jp.belvevio.edyapp.android.model.charge.config.card;

import java.io.Serializable;

import app.model2.EdyCardRef;

/**
 * State of the member ID and password input of the older card charge setting (ChargeConfigRakutenIdInput),
 * kept in its saved state: the card whose charge method is set, the password typed and the member's
 * registered card once the server has told it.
 */
public class RakutenIdInputState implements Serializable {

    public final EdyCardRef commonParam;

    public String password;

    public String creditCardNo;

    public String userName;

    public String kanaName;

    public int code;

    public RakutenIdInputState(EdyCardRef commonParam) {
        this.commonParam = commonParam;
    }
}
