package app.coroutines

import app.charge.callback.ChargeShowCoroutine
import app.charge.callback.UserAuthorizationCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/**
 * Starts the charge web views' coroutine steps on a scope. The flags are the start options of the
 * launch call the steps were written for (2 = default start); only the default start is used.
 */
object CoroutineLauncher {

    /** Shows the charge confirm dialog from [context] (the main dispatcher) within [scope]. */
    fun launch(scope: CoroutineScope, context: CoroutineContext, step: ChargeShowCoroutine, flags: Int = 2): Job =
        scope.launch(context, CoroutineStart.DEFAULT) { step.show() }

    /** Runs the credential request of [step] from [context] within [scope]. */
    fun launch(scope: CoroutineScope, context: CoroutineContext, step: UserAuthorizationCoroutine, flags: Int = 2): Job =
        scope.launch(context, CoroutineStart.DEFAULT) { step.execute() }
}
