package errordialog

import androidx.fragment.app.FragmentActivity
import app.dialog2.SerializableDialogCancelListener
import app.dialog2.TypedDialogClickListener
import app.error.AppError
import dialog2.DialogButtonAction

/**
 * [ErrorDialogs.showErrorWithActions] with the buttons named by what they do on the online-account
 * screens: sign in again when the session expired ([onUnlinkConfirm]), sign in with another ID
 * ([onDialogAction]), retry ([onRetry]), the two buttons of an error that needs an action
 * ([onUnlinkRequest] positive, [onPointSelect] negative) and the cancel of the dialog ([onFinish]).
 */
fun FragmentActivity.showErrorWithActions(
    error: AppError,
    onUnlinkConfirm: DialogButtonAction,
    onDialogAction: TypedDialogClickListener<*>,
    onPointSelect: DialogButtonAction,
    onRetry: DialogButtonAction,
    onUnlinkRequest: DialogButtonAction,
    onFinish: SerializableDialogCancelListener<*>?
) = ErrorDialogs.showErrorWithActions(
    this, error, onRetry, onDialogAction, onPointSelect, onUnlinkRequest, onUnlinkConfirm, onFinish
)
