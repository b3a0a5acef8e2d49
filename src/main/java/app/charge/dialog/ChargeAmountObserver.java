/*
 * Writes each observed charge amount into the charge text with digit grouping, so 12000 shows as
 * "12,000" under a comma-grouping default locale.
 */
package app.charge.dialog;

import androidx.lifecycle.Observer;

import jp.belvevio.edyapp.android.view.charge.fragment.ChargeInputFragment;

public final class ChargeAmountObserver implements Observer {
	
	public final ChargeInputFragment fragment;
	
	public ChargeAmountObserver(ChargeInputFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onChanged(Object value) {
		// The observed value is cast straight to Integer, so the watched data must hold Integers.
		Integer it = ((Integer) value);
		fragment.getBinding().body.chargeText.setText(String.format("%,d", it));
	}
}
