package ekyc

import android.content.Context
import app.dialog2.SerializableDialogButtonClickListener
import jp.belvevio.edyapp.R
import params.DialogParams

/**
 * Fills the dialogs a charge shows for the eKYC (identity verification) state the server reports.
 * Each only fills params; the caller shows them.
 */
object EkycDialogFiller {

    /** Verification applied for on another device and still under review. */
    @JvmStatic
    fun fillApplyingDialog(params: DialogParams, context: Context) {
        params.title = context.getString(R.string.bank_charge_ekyc_title)
        params.message = context.getString(R.string.bank_charge_ekyc_applying)
        params.positiveText = context.getString(R.string.bc_button_ok)
    }

    /** The member is blocked from the service. */
    @JvmStatic
    fun fillBlockedDialog(params: DialogParams, context: Context) {
        params.title = context.getString(R.string.bank_charge_ekyc_title)
        params.message = context.getString(R.string.bank_charge_ekyc_blocked)
        params.positiveText = context.getString(R.string.bc_button_ok)
    }

    /** A state the app does not know: the positive button runs retry. */
    @JvmStatic
    fun fillUnknownStatusDialog(params: DialogParams, context: Context, retry: SerializableDialogButtonClickListener?) {
        params.title = context.getString(R.string.bank_charge_ekyc_title)
        params.message = context.getString(R.string.bank_charge_ekyc_unknown)
        params.positiveText = context.getString(R.string.bank_charge_ekyc_retry)
        params.positiveListener = retry
        params.negativeText = context.getString(R.string.b_cancel)
    }

    /** The server refused the verification registration. */
    @JvmStatic
    fun fillRegistrationErrorDialog(params: DialogParams, context: Context) {
        params.title = context.getString(R.string.bank_charge_ekyc_title)
        params.message = context.getString(R.string.bank_charge_ekyc_registration_error)
        params.positiveText = context.getString(R.string.bc_button_ok)
    }

    /** A refusal whose text comes from the server. */
    @JvmStatic
    fun fillErrorMessageDialog(context: Context, message: String?, params: DialogParams) {
        params.title = context.getString(R.string.bank_charge_ekyc_title)
        params.message = message
        params.positiveText = context.getString(R.string.bc_button_ok)
    }
}
