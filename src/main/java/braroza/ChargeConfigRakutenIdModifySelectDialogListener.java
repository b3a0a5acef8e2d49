/*
 * When a dialog on the modify-select screen is dismissed, starts TopPage with a default transition
 * and then finishes that screen, so back does not return to it. Only the screen passed to the
 * constructor is used; neither onDismiss argument is read. The class implements Serializable as
 * well as the dismiss listener type.
 */
package braroza;

import app.dialog2.SerializableDialogDismissListener;
import toppage.TopPageParams.TopPageTransition;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import java.io.Serializable;

import jp.belvevio.edyapp.android.view.charge.conf.card.ChargeConfigRakutenIdModifySelect;
import jp.belvevio.edyapp.android.view.top.TopPage;

public final class ChargeConfigRakutenIdModifySelectDialogListener implements SerializableDialogDismissListener, Serializable {

    /**
     * The screen that is navigated away from and closed on dismissal.
     */
    public final ChargeConfigRakutenIdModifySelect chargeConfigRakutenIdModifySelect;
    
    public ChargeConfigRakutenIdModifySelectDialogListener(final ChargeConfigRakutenIdModifySelect chargeConfigRakutenIdModifySelect) {
    	this.chargeConfigRakutenIdModifySelect = chargeConfigRakutenIdModifySelect;
    }
    
    @Override
    public final void onDismiss(final FragmentActivity dialog, final DialogInterface dialogInterface) {
        TopPage.startTopPage(chargeConfigRakutenIdModifySelect, new TopPageTransition(), false);
        chargeConfigRakutenIdModifySelect.finish();
    }
}
