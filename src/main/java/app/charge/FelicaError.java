package app.charge;

/**
 * Library errors.
 */
public enum FelicaError {
	/** FeliCa not found */
	NO_FELICA_EXIST,
	MFC_INVALID,
	WPS_INVALID,
	INTERNAL_BOOKING,
	EXTERNAL_BOOKING,
	/** Edy No can not be gotten */
	ERR_EDY_NO,
	FELICA_PERMIT_CHECK_ERROR,
	ERR_USING,
	/**
	 * In FelicaHelper.buildErrorMessage only ERR_TIMEOUT, ERR_FELICA_LOCKED, UNKNOWN_ERROR,
	 * ERR_OPERATION_STOPPED and ERR_ACCESS_BY_EXTERNAL get specific text under ERROR. Every other
	 * constant gets the generic message.
	 */
	ERR_FELICA_LOCKED,
	/** Unexpected FeliCa error  */
	UNKNOWN_ERROR,
	/** Edy is not issued */
	NOT_ISSUED,
	/** FeliCa is not formatted */
	NOT_FORMATTED,
	/** FeliCa communication time out. */
	ERR_TIMEOUT,
	/** FeliCa operation is not supported. */
	ERR_UNSUPPORTED_OPERATION,
	/** FeliCa operation is stopped  */
	ERR_OPERATION_STOPPED,
	/** FeliCa operation is cancelled  */
	ERR_CANCELLED,
	/** FeliCa operation is blocked by an external access  */
	ERR_ACCESS_BY_EXTERNAL,
	/** Issue operation is running  */
	ERR_IS_ISSUING,
	/** Deletion operation is running  */
	ERR_IS_DELETING,
	/** Internal FeliCa is not initialized yet */
	NOT_INITIALIZED,
	/** no nfc */
	NO_NFC_EXIST,
	/** nfc disabled */
	NFC_DISABLED,
	/** Cannot get Edy No */
	ERR_NFC_EDY_NO,
	/** NFC operation is not supported. */
	ERR_NFC_UNSUPPORTED_OPERATION,
	/** NFC tag was lost */
	NFC_TAG_LOST,
	NO_ADDED_INFO;
}
