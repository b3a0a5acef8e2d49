/*
 * Reacts to each balance value by showing it with digit grouping, switching the input area between
 * a zero-balance look and a normal look, and then rerunning the fragment's input validation. A
 * zero balance grays the label and balance with gray7, hides the hint, shrinks the amount
 * container to dimen64 and paints it gray4. Any other balance restores the digit and blue colors,
 * the hint, the dimen80 height and the gray2 background.
 */
package app.charge.dialog;

import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Observer;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.charge.fragment.ChargeInputFragment;

public final class ChargeBalanceObserver implements Observer {
	
	public final ChargeInputFragment fragment;
	
	public ChargeBalanceObserver(ChargeInputFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onChanged(Object value) {
		Integer it = ((Integer) value);
		
		ChargeInputFragment requireActivity = fragment;
		requireActivity.getBinding().body.balanceText.setText(String.format("%,d", it));
		
		// Either branch edits this same params object and then sets it back, which is what makes
		// the new height take effect.
		ViewGroup.LayoutParams layoutParams = fragment.getBinding().body.amountContainer.getLayoutParams();
		
		// The balance is unboxed here, so a null value would throw instead of choosing a look.
		if (it == 0) {
			requireActivity.getBinding().body.messageText.setText(R.string.charge_dialog_input_label_zero_balance);
			requireActivity.getBinding().body.labelText.setTextColor(fragment.getResources().getColor(R.color.gray7));
			requireActivity.getBinding().body.balanceText.setTextColor(fragment.getResources().getColor(R.color.gray7));
			requireActivity.getBinding().body.hintView.setVisibility(View.GONE);
			layoutParams.height = (int)fragment.getResources().getDimension(R.dimen.dimen64);
			requireActivity.getBinding().body.amountContainer.setLayoutParams(layoutParams);
			requireActivity.getBinding().body.amountContainer.setBackgroundColor(fragment.getResources().getColor(R.color.gray4));
		} else {
			requireActivity.getBinding().body.messageText.setText(R.string.charge_dialog_input_label);
			requireActivity.getBinding().body.labelText.setTextColor(fragment.getResources().getColor(R.color.digit));
			requireActivity.getBinding().body.balanceText.setTextColor(fragment.getResources().getColor(R.color.blue));
			requireActivity.getBinding().body.hintView.setVisibility(View.VISIBLE);
			layoutParams.height = (int)fragment.getResources().getDimension(R.dimen.dimen80);
			requireActivity.getBinding().body.amountContainer.setLayoutParams(layoutParams);
			requireActivity.getBinding().body.amountContainer.setBackgroundColor(fragment.getResources().getColor(R.color.gray2));
		}
		
		// This runs after either branch, so every balance change, zero or not, triggers validation
		// with the fragment's pendingTask.
		requireActivity.inputController.validate(requireActivity.pendingTask);
	}
}
