/*
 * Shows the terms screen. It inflates the layout, builds the binding by hand from required child
 * views, and wires the terms text, the agree button and the number view. TermsViewModel is scoped
 * to the activity, so the click listeners and SessionRequestRunnable reach the same instance
 * through viewModelLazy.
 */
package app.auth2

import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelLazy
import app.charge.ViewHelpers
import app.databinding.FragmentTermsBinding
import analytics.AnalyticsTracker
import jp.belvevio.edyapp.R

class TermsFragment : Fragment() {
    var binding: FragmentTermsBinding? = null
    /**
     * Scoping to the activity's ViewModelStore lets the model and its saved-state values outlive
     * this fragment's view.
     */
    val viewModelLazy = ViewModelLazy(TermsViewModel::class, { requireActivity().viewModelStore }, { requireActivity().defaultViewModelProviderFactory })

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.fragment_terms, container, false)
        // Id reported when a required child view is missing
        var missingId = R.id.btnAgreeAndNext
        val btnAgreeAndNext = AnalyticsTracker.findChildViewById(view, R.id.btnAgreeAndNext) as Button?
        if(btnAgreeAndNext != null) {
            missingId = R.id.currentEdyNo
            val currentEdyNo = AnalyticsTracker.findChildViewById(view, R.id.currentEdyNo) as TextView?
            if(currentEdyNo != null) {
                missingId = R.id.screen
                val screen = AnalyticsTracker.findChildViewById(view, R.id.screen) as LinearLayout?
                if(screen != null) {
                    missingId = R.id.termsWarning
                    val termsWarning = AnalyticsTracker.findChildViewById(view, R.id.termsWarning) as TextView?
                    if(termsWarning != null) {
                        missingId = R.id.termsMessage
                        val termsMessage = AnalyticsTracker.findChildViewById(view, R.id.termsMessage) as TextView?
                        if(termsMessage != null) {
                            val termsViewModel = FragmentTermsBinding(view as LinearLayout, btnAgreeAndNext, currentEdyNo, termsMessage)
                            binding = termsViewModel
                            val linkMovement = ViewHelpers.ActivityLinkTarget(activity, 0)
                            // Flag 0 is the legacy HTML mode; the link movement method set next
                            // makes links in the text respond to taps.
                            binding!!.termsMessage.setText(Html.fromHtml(getString(2131756271), 0))
                            binding!!.termsMessage.setMovementMethod(linkMovement)
                            // Kind 0 selects the TermsFragment branch: agree shows progress and
                            // requests the session after a 200 ms delay, and a tap on the number
                            // posts sessionFinished.
                            binding!!.btnAgreeAndNext.setOnClickListener(ActionClickListener(this, 0))
                            binding!!.currentEdyNo.setOnClickListener(CopyEdyNoClickListener(this, 0))
                            // The number view shows only when ALLOW_PROCEED_WITHOUT_LOGIN was true
                            // in the saved state; a missing key counts as false.
                            binding!!.currentEdyNo.setVisibility(if ((viewModelLazy.value as TermsViewModel).allowProceedWithoutLogin) View.VISIBLE else View.GONE)
                            return binding!!.root
                        }
                    }
                }
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: ".plus(resourceName))
    }
}
