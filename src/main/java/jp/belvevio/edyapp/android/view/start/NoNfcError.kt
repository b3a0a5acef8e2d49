/*
 * Inflates a layout, requires three views in it, binds two of them, and attaches a finish listener
 * to the button and a message listener to the text. A missing view ends onCreate with a
 * NullPointerException that names that view's resource. A back press finishes the activity and
 * removes its task.
 */
package jp.belvevio.edyapp.android.view.start

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import base.BaseActivity
import databinding.NoNfcBinding
import app.start.cardcheck.NoNfcFinishListener
import app.start.cardcheck.NoNfcMessageListener

/**
 * NFCが無い場合のエラーメッセージ表示.
 */
class NoNfcError : BaseActivity() {

    companion object {
        const val defaultValue: Int = 0
    }

    lateinit var binding: NoNfcBinding

    /**
     * Replaces the default back handling, so the task is removed along with the activity.
     */
    override fun onBackPressed() {
        finishAndRemoveTask()
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = layoutInflater.inflate(2131493046, null, false)
        // Id of the view that is checked next; reported when it is missing.
        var missingId = 2131296406
        val finishButton = view.findViewById<Button>(2131296406)
        if (finishButton != null) {
            missingId = 2131296725
            val messageText = view.findViewById<TextView>(2131296725)
            if (messageText != null) {
                missingId = 2131296747
                // This third view is only checked for presence; the binding receives just the
                // button and the first text view.
                if (view.findViewById<TextView>(2131296747) != null) {
                    val layout = view as ConstraintLayout
                    binding = NoNfcBinding(layout, finishButton, messageText)
                    setContentView(layout)
                    binding.finishButton.setOnClickListener(NoNfcFinishListener(this))
                    binding.messageText.setOnClickListener(NoNfcMessageListener(this))
                    return
                }
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }
}
