/*
 * Answers a start intent carrying a nonce and a config map by requesting a Play Integrity token
 * for that nonce, then broadcasting the resulting client assertion only to this app's package.
 * Each request runs in a coroutine on the service scope that suspends on a continuation. That
 * continuation is wrapped in one callback shared by a separately launched awaiting job and by the
 * token task's success and failure listeners, together with one AtomicBoolean cancel flag. A tick
 * flow built from the configured timeout is handed to the awaiting job. Once the continuation
 * resumes, the assertion, or null, is sent in the response broadcast.
 */
package r10.one.auth.assertions.playintegrity

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.google.android.play.core.integrity.IntegrityManagerFactory
import com.google.android.play.core.integrity.IntegrityTokenRequest
import app.auth.callback.AssertionContinuationCallback
import app.auth.callback.AssertionParams
import app.auth.callback.AssertionTokenHandler
import app.auth.callback.awaitAssertion
import app.auth.callback.CancelOnFailureListener
import app.auth.callback.delayCoroutine
import app.auth.callback.FunctionSuccessListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.cancellable
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import r10.one.auth.ClientAssertion
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.suspendCoroutine

/**
 * Service answering Play Integrity client assertion requests with a broadcast
 * restricted to this app's package.
 */
public class PlayIntegrityClientAssertionService : Service(), CoroutineScope {
    /**
     * Service Scope Encapsulated to be used as a parent all Service coroutines.
     */
    private val scope = CoroutineScope(Dispatchers.IO)

    /**
     * Cancelling here cancels the service scope, so request coroutines still suspended from
     * onStartCommand are cancelled and never broadcast.
     */
    override fun onDestroy() {
        super.onDestroy()
        cancel()
    }

    /**
     * Only the request action is handled; any other or null action does nothing and still returns
     * START_NOT_STICKY.
     */
    override fun onStartCommand(intent: Intent? , flags: Int , startId: Int): Int {
        when (intent?.action) {
            "r10.one.auth.assertions.playintegrity.action.request" -> {
                // The cast is unchecked, so the map's keys and values are not verified as strings
                // at this point.
                @Suppress("UNCHECKED_CAST")
                val playIntegrityConfig = intent.getSerializableExtra("r10.one.auth.assertions.playintegrity.extra.config") as Map<String, String>
                // Negative or non-numeric values fail toUIntOrNull and fall back to 0, for example
                // "-5" or "abc" gives 0, while "30" gives 30.
                val timeout = playIntegrityConfig["timeout"]?.toUIntOrNull()?.toInt() ?: 0

                // Runs on the service scope, whose context uses Dispatchers.IO, so onStartCommand
                // returns at once.
                launch {
                    // Without a nonce extra no token is requested and clientAssertion is null, but
                    // a response is still broadcast.
                    val clientAssertion = intent.getStringExtra("nonce")?.let { nonce ->
                        suspendCoroutine<ClientAssertion?> { continuation ->
                            playIntegrityConfig["cloud_project_number"]?.toLongOrNull().let { cloudProjectNumber ->
                                /**
                                 * Assertion params encapsulated and passed below to another coroutine
                                 */
                                val params = AssertionParams(
                                    this@PlayIntegrityClientAssertionService,
                                    nonce,
                                    cloudProjectNumber,
                                    timeout,
                                )
                                /**
                                 * Continuation callback encapsulated as a closure to be used by the coroutine below to await then resume this coroutine.
                                 */
                                val continuationCallback = AssertionContinuationCallback(
                                    continuation
                                )

                                /**
                                 * Preemptive value to be used for [IntegrityManager.requestIntegrityToken]
                                 */
                                val standardIntegrityTokenRequest = if (cloudProjectNumber != null) {
                                    // With a parsed project number the request names that Cloud
                                    // project.
                                    IntegrityTokenRequest.builder()
                                        .setNonce(nonce)
                                        .setCloudProjectNumber(cloudProjectNumber)
                                        .build()
                                } else {
                                    // Without one, only the nonce is set on the request.
                                    IntegrityTokenRequest.builder()
                                        .setNonce(nonce)
                                        .build()
                                }

                                /**
                                 * Pending integrity token request
                                 */
                                val standardIntegrityTokenResponse = IntegrityManagerFactory
                                    .create(this@PlayIntegrityClientAssertionService)
                                    .requestIntegrityToken(
                                        standardIntegrityTokenRequest
                                    )

                                /**
                                 * An internal atomic boolean set to true / false if this parent coroutine is canceled.
                                 */
                                val canceled = AtomicBoolean(false)

                                /**
                                 * Ticks counting up to the timeout, starting at 1 unless no timeout is given.
                                 */
                                val firstTick = if (timeout == 0) 0 else 1
                                // For timeout 0 the range is 0..0, giving a single tick. For
                                // timeout 5 it is 1..5, giving five ticks, each preceded by
                                // delayCoroutine().
                                val delayedTicks = (firstTick..timeout).asSequence().asFlow().onEach { delayCoroutine() }
                                // cancellable() makes the flow check for cancellation on each
                                // emission, so a cancelled collector stops between ticks.
                                val ticks: Flow<Int> = delayedTicks.cancellable()

                                /**
                                 * An internal job awaiting the assertion over the ticks above, this is cancel-able.
                                 */
                                val assertionTask: suspend CoroutineScope.() -> Unit = {
                                    awaitAssertion(ticks, params, standardIntegrityTokenResponse, canceled, continuationCallback)
                                }

                                /**
                                 * Launched await job separate scope to be used as a parent
                                 */
                                val assertionTaskLaunched = CoroutineScope(Dispatchers.IO).launch(
                                    block = assertionTask
                                )

                                /**
                                 * Assertion token handler that encapsulates all logics of whether when canceled / resumed
                                 * the parent / current coroutine.
                                 */
                                val assertionTokenHandler = AssertionTokenHandler(
                                    assertionTaskLaunched ,
                                    canceled ,
                                    continuationCallback
                                )

                                // The listeners are attached after the awaiting job is launched,
                                // and both are given the same job, flag and callback.
                                standardIntegrityTokenResponse.apply {
                                    // On success the handler receives the job, the cancel flag and
                                    // the continuation callback.
                                    addOnSuccessListener(
                                        FunctionSuccessListener(
                                            assertionTokenHandler
                                        ))
                                    // On failure the listener receives the same job, flag and
                                    // callback as the success handler.
                                    addOnFailureListener(
                                        CancelOnFailureListener(
                                            assertionTaskLaunched ,
                                            canceled ,
                                            continuationCallback
                                        ))
                                }
                            }
                        }
                    }

                    /**
                     * Sends the result as a broadcast restricted to this app's package.
                     */
                    val broadcastIntent = Intent("r10.one.auth.assertions.playintegrity.action.response")

                    // The extra is set even when clientAssertion is null.
                    broadcastIntent.putExtra(
                        "r10.one.auth.assertions.playintegrity.extra.client_assertion",
                        clientAssertion
                    )
                    // Setting the package limits delivery to receivers in this app.
                    broadcastIntent.setPackage(packageName)

                    // Sent only after suspendCoroutine returns, that is, after the continuation
                    // has been resumed.
                    sendBroadcast(broadcastIntent)
                }
            }
        }
        // The system will not recreate the service after it is killed unless start intents are
        // still pending.
        return Service.START_NOT_STICKY
    }

    /**
     * Returning null makes the service start-only; it cannot be bound.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    /**
     * Delegating to scope ties launch and cancel on this service to that one scope; the awaiting
     * job uses its own CoroutineScope and is not a child of it.
     */
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

}
