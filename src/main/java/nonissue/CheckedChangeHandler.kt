package nonissue

import android.widget.CompoundButton
import jp.belvevio.edyapp.android.view.initsetting.NonIssueTop
import java.lang.ref.WeakReference

/**
 * The terms check box of NonIssueTop: the start button can be pressed only while the terms are
 * agreed to.
 */
class CheckedChangeHandler(top: NonIssueTop) : CompoundButton.OnCheckedChangeListener {

    val topRef: WeakReference<NonIssueTop> = WeakReference(top)

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        val top = topRef.get() ?: return
        if (top.isFinishing) return
        top.binding.activateButton.isEnabled = isChecked
    }
}
