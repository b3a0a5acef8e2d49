package app.charge.callback

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import app.dialog2.SerializableDialogEventListener
import java.io.Serializable
import jp.belvevio.edyapp.android.view.charge.EdyToCashChargeViewModel

class NativeAuthResultListener(private val viewModel: EdyToCashChargeViewModel) : SerializableDialogEventListener, Serializable {
    /**
     * Any dialog event sends false as the native auth result, whichever event occurred.
     */
    override fun onDialogEvent(fragment: FragmentActivity, di: DialogInterface) {
        viewModel.sendNativeAuthResult(false)
    }
}
