/*
 * Adapts a Task success listener to AssertionTokenHandler, so a token response from the integrity
 * task goes straight to that handler.
 */
package app.auth.callback

import com.google.android.play.core.integrity.IntegrityTokenResponse
import com.google.android.gms.tasks.OnSuccessListener

class FunctionSuccessListener(private val handler: AssertionTokenHandler) :
    OnSuccessListener<IntegrityTokenResponse> {
    override fun onSuccess(response: IntegrityTokenResponse) {
        handler.invoke(response)
    }
}
