/*
 * Implements the DialogStep callbacks: three of them post fixed progress values (20, 30 and 80) to
 * ProgressDialogFragment, and showError opens a confirm dialog with retry progress and two
 * updaters. The static helpers log a response code, with its message, to EventMatchingLogger and
 * to AnalyticsSdk's optional handler, and reduce a code to 0 or 1.
 */
package com.google.firebase.crashlytics.internal.common

import androidx.fragment.app.FragmentActivity
import app.charge.ErrorHandler
import params.ConfirmDialogParams
import app.dialog.ProgressDialogFragment
import app.iam.events.EventMatchingLogger
import app.dialog3.DialogStep
import messages.LogMessage
import messaging.AnalyticsSdk
import app.steps.ProgressValueUpdater as ProgressAction
import app.steps.ProgressMessageUpdater

class NfcCardStep : DialogStep {
    companion object {
        @JvmStatic
        fun logResponseCode(
            code: Int,
            tag: String,
            message: String?,
        ) {
            // A null message is written as a placeholder, so code 404 with no message gives
            // "Response Code 404: no error message".
            val text = "Response Code $code: ${message ?: "no error message"}"
            EventMatchingLogger(tag).log(text)
            // The analytics copy is prefixed with the tag and is skipped entirely when no handler
            // is installed.
            AnalyticsSdk.logHandler?.invoke(LogMessage("$tag: $text", null))
        }

        /**
         * Returns 0 for 200–299 and 400–499 and 1 for everything else: f(204)=0, f(302)=1,
         * f(404)=0, and both f(500) and f(-1) give 1.
         */
        @JvmStatic
        fun f(code: Int): Int =
            when (code) {
                in 200..299 -> 0
                in 300..399 -> 1
                in 400..499 -> 0
                else -> 1
            }
    }

    override fun showNotice(fragment: FragmentActivity) {
        ProgressDialogFragment.postProgress(false, fragment, 20)
    }

    override fun showCaution(fragment: FragmentActivity) {
        ProgressDialogFragment.postProgress(false, fragment, 30, fragment.getString(2131756243, fragment.getString(2131755528)))
    }

    override fun showError(fragment: FragmentActivity) {
        ProgressDialogFragment.show(
            fragment,
            ConfirmDialogParams().apply {
                ErrorHandler.setRetryProgress(this, fragment)
                updater = ProgressAction()
                fallbackUpdater = ProgressMessageUpdater()
                // The message is built the same way as in showCaution: one string resource
                // formatted with another string resource as its argument.
                message = fragment.getString(2131756244, fragment.getString(2131755528))
            },
        )
    }

    override fun showInfo(fragment: FragmentActivity) {
        ProgressDialogFragment.postProgress(false, fragment, 80)
    }
}
