/*
 * Maps each ChargeResult onto the error area: CHARGE_OK hides it, while TOTAL_LIMIT_OVER and
 * ONCE_LIMIT_OVER show it, each with its own message string.
 */
package app.charge.dialog;

import android.view.View;

import androidx.lifecycle.Observer;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.charge.fragment.ChargeInputFragment;
import jp.belvevio.edyapp.android.view.charge.fragment.ChargeInputViewModel;

public final class ChargeResultObserver implements Observer {
	
	public final ChargeInputFragment fragment;
	
	public ChargeResultObserver(ChargeInputFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onChanged(Object value) {
		ChargeInputViewModel.ChargeResult it = ((ChargeInputViewModel.ChargeResult) value);
		
		ChargeInputFragment chargeInputFragment = fragment;
		
		// Reference comparison suits enum constants. Any other constant, or a null value, matches
		// no branch and leaves the error view exactly as it was.
		if (it == ChargeInputViewModel.ChargeResult.CHARGE_OK) {
			chargeInputFragment.getBinding().body.errorView.setVisibility(View.GONE);
		} else if (it == ChargeInputViewModel.ChargeResult.TOTAL_LIMIT_OVER) {
			chargeInputFragment.getBinding().body.errorView.setVisibility(View.VISIBLE);
			chargeInputFragment.getBinding().body.errorText.setText(R.string.charge_dialog_input_limit_error);
		} else if (it == ChargeInputViewModel.ChargeResult.ONCE_LIMIT_OVER) {
			chargeInputFragment.getBinding().body.errorView.setVisibility(View.VISIBLE);
			chargeInputFragment.getBinding().body.errorText.setText(R.string.charge_dialog_input_once_limit_error);
		}
	}
	
}
