/*
 * Checks a text amount against four long bounds. The outcome goes into a mutable error field,
 * which getError reads after validate.
 */
package app.flow2;

import app.input.validation.ValidationError;
import app.input.validation.ValidationRule;

public final class AmountValidator implements ValidationRule {

	private final long onlineLimit;

	private final long maxDown;

	private final long minDown;

	private final long maxCharge;
	
	/**
	 * Holds the result of the latest validate call and starts as NO_ERROR.
	 */
	private ValidationError error;

	public AmountValidator(long onlineLimit, long maxDown, long minDown, long maxCharge) {
		super();
		
		this.error = ValidationError.NO_ERROR;
		this.onlineLimit = onlineLimit;
		this.maxDown = maxDown;
		this.minDown = minDown;
		this.maxCharge = maxCharge;
	}

	@Override
	public final ValidationError getError() {
		return this.error;
	}

	@Override
	public final boolean validate(String input) {
		try {
			// Null, blank, non-numeric or out-of-long-range input throws here and is reported as
			// VALIDATE_TYPE_ERROR.
			long parsed = Long.parseLong(input);

			// The first failed test wins; e.g. with minDown 1000, maxDown 50000, maxCharge 30000
			// and onlineLimit 20000, input 40000 gives MAX_CHARGE and 25000 gives ONLINE_MORE.
			if (parsed < this.minDown) {
				this.error = ValidationError.MIN_DOWN;
			}
			else if (parsed > this.maxDown) {
				this.error = ValidationError.MAX_DOWN;
			}
			else if (parsed > this.maxCharge) {
				this.error = ValidationError.MAX_CHARGE;
			}
			else if (parsed > this.onlineLimit) {
				this.error = ValidationError.ONLINE_MORE;
			}
			else {
				this.error = ValidationError.NO_ERROR;
				return true;
			}
		}
		catch (NumberFormatException e) {
			this.error = ValidationError.VALIDATE_TYPE_ERROR;
		}
		return false;
	}
}
