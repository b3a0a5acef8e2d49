/*
 * On dismissal, starts the top page from the activity stored at construction; the onDismiss
 * argument is ignored.
 */
package app.charge.callback

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import base.BaseActivity
import app.dialog2.SerializableDialogDismissListener
import toppage.TopPageParams.TopPageTransition
import jp.belvevio.edyapp.android.view.top.TopPage
import java.io.Serializable

class TopPageDialogListener(private val activity: FragmentActivity) :
	SerializableDialogDismissListener, Serializable {

	/**
	 * Lets a BaseActivity be passed directly; it delegates after widening to FragmentActivity.
	 */
	constructor(activity: BaseActivity) : this(activity as FragmentActivity)

	override fun onDismiss(activity: FragmentActivity, di: DialogInterface) {
		TopPage.startTopPage(this.activity, TopPageTransition(), false)
	}
}
