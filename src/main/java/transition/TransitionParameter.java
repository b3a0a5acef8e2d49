package transition;

import java.io.Serializable;

/**
 * Launch parameters of the move of an old credit-card auto-charge (MigrateAutoChargeSetting): the
 * member whose card list is asked, the password typed, and the member's session on this device.
 */
public class TransitionParameter implements Serializable {
    private static final long serialVersionUID = 1L;

    public String memberId;

    public String password;

    public String accessToken;

    public String sessionId;

    public String deviceId;
}
