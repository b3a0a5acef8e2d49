/*
 * Resumes a suspended caller with the client assertion from the first broadcast it receives, then
 * unregisters itself from the service. The caller gets null when the intent is missing or holds no
 * assertion. The receiver reference is read only at unregister time, so the registering code must
 * set receiverRef.element before a broadcast can arrive.
 */
package app.auth.request

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Parcelable
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref
import r10.one.auth.ClientAssertion
import r10.one.auth.SessionRequest
import r10.one.auth.TokenRequestService

internal class AssertionReceiver(
    private val request: SessionRequest,
    private val continuation: Continuation<ClientAssertion?>,
    private val service: TokenRequestService,
    private val receiverRef: Ref.ObjectRef<BroadcastReceiver>
) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        continuation.resume(
            intent?.let {
                // The request must carry an assertion provider; the non-null assertion throws here
                // otherwise.
                val extraKey: String = request.assertionProvider!!.clientAssertionExtraKey
                when {
                    // The typed lookup is used from API 33 on. Older versions use the untyped
                    // getter with a safe cast, so an extra of another type yields null.
                    Build.VERSION.SDK_INT >= 33 ->
                        ClientAssertionIntents.getClientAssertion(it, extraKey) as ClientAssertion?

                    else -> @Suppress("DEPRECATION") it.getParcelableExtra<Parcelable>(
                        extraKey
                    ) as? ClientAssertion
                }
            }
        )
        service.unregisterReceiver(receiverRef.element)
    }
}
