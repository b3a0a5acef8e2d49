/*
 * Shows a second error screen built the same way, from a hand-inflated layout whose required views
 * are checked one by one. The first missing view raises a NullPointerException that names its
 * resource. When every view is found, a binding wraps them and the message shows the formatted
 * label from CommonIssuedStateViewModel. The icon, back and action buttons each get their own
 * click listener. Back press goes to the top page and finishes this activity.
 */
package jp.belvevio.edyapp.android.view.charge

import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.activity.viewModels
import auth.CopyNumberClickListener
import base.BaseActivity
import binding.BlackListUserErrorRakutenIdBinding
import chargeview.IdErrorActionClickListener
import app.charge.callback.RakutenIdErrorClickListener as IdErrorBackClickListener
import app.charge.AppUtils
import jp.belvevio.edyapp.android.view.top.TopPage
import toppage.TopPageParams

class BlackListUserErrorRakutenId : BaseActivity() {

    /**
     * Created lazily on first access and scoped to this activity; it is read only once, in
     * onCreate.
     */
    private val viewModel: CommonIssuedStateViewModel by viewModels()

    lateinit var binding: BlackListUserErrorRakutenIdBinding

    override fun onBackPressed() {
        TopPage.startTopPage(this, TopPageParams.TopPageTransition(), false)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflate the layout and look up every required child view
        val view = layoutInflater.inflate(2131492946, null, false)
        // Tracks the ID of the lookup in progress, so the exception after the chain can name
        // exactly the view that was null.
        var id = 2131296261
        if (view.findViewById<LinearLayout>(2131296261) != null) {
            id = 2131296391
            val message = view.findViewById<TextView>(2131296391)
            if (message != null) {
                id = 2131296392
                val icon = view.findViewById<ImageView>(2131296392)
                if (icon != null) {
                    id = 2131297044
                    val backButton = view.findViewById<Button>(2131297044)
                    if (backButton != null) {
                        id = 2131297045
                        val actionButton = view.findViewById<Button>(2131297045)
                        if (actionButton != null) {
                            id = 2131297248
                            if (view.findViewById<ScrollView>(2131297248) != null) {
                                val root = view as LinearLayout
                                binding = BlackListUserErrorRakutenIdBinding(root, message, icon, backButton, actionButton)
                                setContentView(root)
                                // Reads commonIssuedParameter from the state view model; a null
                                // parameter or label is shown as formatted empty text.
                                val commonIssuedStateParameter = viewModel.commonIssuedParameter
                                binding.message.text = AppUtils.formatWithSpaces(commonIssuedStateParameter?.label ?: "")
                                binding.icon.setOnClickListener(CopyNumberClickListener(this, 1))
                                binding.backButton.setOnClickListener(IdErrorBackClickListener(this))
                                binding.actionButton.setOnClickListener(IdErrorActionClickListener(this))
                                return
                            }
                        }
                    }
                }
            }
        }
        // Reached only when one lookup returned null; getResourceName throws
        // Resources.NotFoundException if the ID is not known to the resources.
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }
}
