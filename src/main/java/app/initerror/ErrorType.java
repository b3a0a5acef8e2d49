package app.initerror;

/**
 * Which failure of the initial setting InitialSettingError explains (title and message per type).
 * A: the issue on the chip failed; B, C: the online account step failed (C without a message);
 * D: the online account could not be read; E, F: further setting failures.
 */
public enum ErrorType {
    ERROR_TYPE_A,
    ERROR_TYPE_B,
    ERROR_TYPE_C,
    ERROR_TYPE_D,
    ERROR_TYPE_E,
    ERROR_TYPE_F
}
