/*
 * Holds the state behind the confirm screen: the card it was opened for and the user-authorization
 * view model that the activity attaches. resolveCardBean is how callers get the card. When the
 * transition parameter is missing, it reports an error and falls back to an empty CardDetails
 * rather than throwing.
 */
package jp.belvevio.edyapp.android.view.cardregistration

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.SavedStateHandle
import app.auth3.UserAuthorizationViewModel
import app.crash.ErrorReporter
import app.error.ContextError
import felica.model.CardDetails
import java.io.Serializable

class CardRegistrationViewModel(application: Application, state: SavedStateHandle) :
    AndroidViewModel(application) {

    lateinit var userAuthorizationViewModel: UserAuthorizationViewModel

    /**
     * Read once, when the view model is built; null when no parameter was stored under this key.
     */
    val transitionParameter: TransitionParameter? =
        state.get<TransitionParameter>("TRANSITION_PARAMETER")

    class TransitionParameter(feliCaBean: CardDetails) : Serializable {
        val cardBean: CardDetails = feliCaBean
    }

    companion object {
        @JvmStatic
        fun resolveCardBean(param: CardRegistrationViewModel): CardDetails {
            val transitionParam = param.transitionParameter
            if (transitionParam != null) {
                val carrier = transitionParam.cardBean
                if (carrier != null) {
                    return carrier
                }
            }
            // Fallback path: an UnexpectedContextError is reported to ErrorReporter, and each call
            // returns a new default CardDetails.
            val app = param.getApplication<Application>()
            val errorReason = ContextError.UnexpectedContextError(app)
            errorReason.stackTraceToString()
            ErrorReporter.getInstance().report(errorReason)
            return CardDetails()
        }
    }
}
