/*
 * Dismiss callback for a dialog on the charge-method selection screen. When the dialog closes, it
 * casts the dismissing activity to SelectChargeMethod and copies its model detail into a new
 * ChargeConfirmDetail. It then opens the charge configuration screen through
 * ChargeConfiguration.start.
 */
package app.charge.listeners;

import android.content.DialogInterface;

import java.io.Serializable;

import app.dialog2.SerializableDialogDismissListener;
import app.model2.BaseRecord;
import charge.state.ChargeConfirm;
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfiguration;
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.SelectChargeMethod;
import reflect.signature.Invocation;

public final class SelectChargeMethodDialogListener
        implements SerializableDialogDismissListener, Serializable {

    /**
     * Marked transient, so the field is not written when the listener is serialized and is null
     * after deserialization. onDismiss uses its activity argument instead of this field.
     */
    public final transient SelectChargeMethod selectMethod;

    public SelectChargeMethodDialogListener(SelectChargeMethod selectMethod) {
        this.selectMethod = selectMethod;
    }

    @Override
    public final void onDismiss(androidx.fragment.app.FragmentActivity screen, DialogInterface dialog) {
        Invocation.InvocationTarget unusedTarget = SelectChargeMethod.onCreateStaticPart;
        // Throws ClassCastException if the dialog is dismissed from an activity that is not a
        // SelectChargeMethod.
        SelectChargeMethod this_ = (SelectChargeMethod) screen;
        ChargeConfirm.ChargeConfirmDetail callActivity = new ChargeConfirm.ChargeConfirmDetail();
        BaseRecord.copyFrom(this_.model.detail, callActivity);
        ChargeConfiguration.start(this_, callActivity);
    }
}
