/*
 * Shows an error screen whose layout is inflated by hand. Each required child view is looked up in
 * a fixed order, and the first one not found ends onCreate with a NullPointerException naming its
 * resource. Once all views are present, a binding is built and the message text comes from the
 * view model's parameter label. The icon and both buttons then get their click listeners. Pressing
 * back opens the top page and closes this screen instead of returning to the previous one.
 */
package jp.belvevio.edyapp.android.view.charge

import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.activity.viewModels
import app.auth2.ActionClickListener
import base.BaseActivity
import binding.BlackListUserErrorBankBinding
import app.charge.callback.BankErrorClickListener
import app.charge.callback.ClickActionListener
import app.charge.AppUtils
import jp.belvevio.edyapp.android.view.top.TopPage
import toppage.TopPageParams

class BlackListUserErrorBank : BaseActivity() {

    private val viewModel: CommonIssuedViewModel by viewModels()

    /**
     * Set only on the success path of onCreate; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: BlackListUserErrorBankBinding

    override fun onBackPressed() {
        TopPage.startTopPage(this, TopPageParams.TopPageTransition(), false)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflate the layout and look up every required child view
        val view = layoutInflater.inflate(2131492944, null, false)
        // Holds the ID being checked and is moved forward before each lookup, so after a null
        // result it still names the view that failed; if the icon lookup fails, id is 2131296392
        // when the exception is built.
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
                                // The cast needs the inflated root itself to be a LinearLayout;
                                // otherwise it throws ClassCastException.
                                val root = view as LinearLayout
                                binding = BlackListUserErrorBankBinding(root, message, icon, backButton, actionButton)
                                setContentView(root)
                                val commonIssuedParameter = viewModel.commonIssuedParameter
                                // A missing parameter or label becomes an empty string before
                                // formatting.
                                binding.message.text = AppUtils.formatWithSpaces(commonIssuedParameter?.label ?: "")
                                binding.icon.setOnClickListener(ClickActionListener(this, 0))
                                binding.backButton.setOnClickListener(BankErrorClickListener(this))
                                binding.actionButton.setOnClickListener(ActionClickListener(this, 1))
                                return
                            }
                        }
                    }
                }
            }
        }
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }
}
