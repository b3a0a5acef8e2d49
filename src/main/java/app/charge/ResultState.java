package app.charge;

/**
 * Task results.
 */
public enum ResultState {
	/** FeliCa successfully completed. */
	SUCCESS,
    /** FeliCa failed. */
    ERROR,
    /** FeliCa is not issued. */
    ERR_NOT_ISSUED,
    /**
     * SUCCESS and NO_STATE both lead to the generic message in FelicaHelper.buildErrorMessage.
     */
    NO_STATE;
}
