/*
 * When a dialog over the card confirmation screen is dismissed, starts TopPage with a default
 * transition and then finishes that screen. The screen is the one given to the constructor; the
 * activity and dialog passed to onDismiss are not read.
 */
package braroza;

import app.dialog2.SerializableDialogDismissListener;
import toppage.TopPageParams.TopPageTransition;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import java.io.Serializable;

import jp.belvevio.edyapp.android.view.charge.conf.card.ChargeConfigInfoConfirm;
import jp.belvevio.edyapp.android.view.top.TopPage;

public final class ChargeConfigInfoConfirmDialogListener implements SerializableDialogDismissListener, Serializable {

	public final ChargeConfigInfoConfirm chargeConfigInfoConfirm;

	@Override
	public final void onDismiss(FragmentActivity fragment, DialogInterface dialogInterface) {
		TopPage.startTopPage(chargeConfigInfoConfirm, new TopPageTransition(), false);
		chargeConfigInfoConfirm.finish();
	}

	/**
	 * ダイアログの通知を受け取るリスナーです。
	 */
	public ChargeConfigInfoConfirmDialogListener(final ChargeConfigInfoConfirm chargeConfigInfoConfirm) {
		this.chargeConfigInfoConfirm = chargeConfigInfoConfirm;
	}

}
