/*
 * Treats the charge input as valid exactly when the view model's current charge amount is nonzero,
 * whatever the button-pressed flag says.
 */
package app.charge.dialog;

import app.input.validation.Validatable;
import jp.belvevio.edyapp.android.view.charge.fragment.ChargeInputFragment;

public final class ChargeEnabledPredicate implements Validatable {
	
	public final ChargeInputFragment fragment;
	
	public ChargeEnabledPredicate(ChargeInputFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public boolean isValid(boolean isButtonPressed) {
		// A null amount would throw here rather than count as zero.
		return fragment.viewModel.getChargeAmount().getValue().intValue() != 0;
	}
}
