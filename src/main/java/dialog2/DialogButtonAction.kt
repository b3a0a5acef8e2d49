package dialog2

import app.dialog2.SerializableDialogButtonListener

/**
 * A button action of the error dialogs (errordialog.ErrorDialogs): a serializable listener that is
 * handed the dialog's activity, whatever its screen type; DialogButtonClickAdapter wraps it for
 * DialogParams.
 */
typealias DialogButtonAction = SerializableDialogButtonListener<*>
