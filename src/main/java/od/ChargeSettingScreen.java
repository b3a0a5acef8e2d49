package od;

/** The charge-setting screens opened by bd.ChargeSettingNavigator. */
public enum ChargeSettingScreen {
    /** ChargeConfiguration, the card's charge settings. */
    CHARGE_SETTING
}
