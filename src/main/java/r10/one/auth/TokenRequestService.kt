/*
 * Runs the token exchange step of a sign-in as a started Android service and reports the outcome
 * through a PendingIntent taken from the start intent. onStartCommand reads the authorization
 * response, the "key_client_id" and ephemeral key id extras and a JSON SessionRequest, then
 * launches a coroutine on the IO scope. If an input is missing, an error intent is sent. Otherwise
 * an optional client assertion is fetched over a broadcast round trip, a token request is built
 * and TokenRequestTask runs it. Results go under "r10.pendingSession" or "r10.error", and after
 * replying the service stops itself.
 */
package r10.one.auth

import android.app.PendingIntent
import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.IBinder
import android.os.Parcelable
import app.auth.request.AssertionReceiver
import app.auth.request.AuthError
import app.auth.request.AuthException
import app.auth.request.CancelledAuthError
import app.auth.request.ErrorException
import app.auth.request.HttpStatusAuthError
import app.auth.request.InvalidRequestException
import app.auth.request.PendingIntentBundle
import app.auth.request.FallbackNotifications
import app.auth.request.ServiceException
import app.auth.request.SessionException
import app.auth.request.SignatureAuthError
import app.auth.request.TimeoutAuthError
import app.codec.Base64Codec
import java.io.Serializable
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.json.JSONException
import r10.one.auth.idtoken.IDToken
import r10.one.auth.internal.AuthKeyStore as AuthInternalDefaults
import r10.one.auth.internal.Ed25519KeyPair
import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationResponse
import app.logging.TelemetryTracer
import app.auth.request2.AuthCallback
import app.auth.request2.ResponseEnvelope
import app.auth.request2.TokenRequestTask

class TokenRequestService : Service(), CoroutineScope {

    companion object {
        /**
         * Shared across instances. Its container is read when the token request runs, and
         * onDestroy resets it to null.
         */
        @JvmField
        internal val atomicTelemetryTracer = AtomicReference<TelemetryTracer>(null)
    }

    /**
     * Delegates to scope, so launch uses the IO dispatcher and cancel in onDestroy cancels the
     * scope's job.
     */
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext
    @JvmField
    val scope = CoroutineScope(Dispatchers.IO)

    /**
     * Resets the shared tracer and cancels the scope, so an exchange coroutine that is still
     * running is cancelled when the service is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        atomicTelemetryTracer.set(null)
        cancel(null)
    }

    /**
     * Parsing runs on the calling thread before any coroutine starts. A malformed response throws
     * IllegalArgumentException from here, and a missing "json" extra fails the cast. The ephemeral
     * key pair is loaded only when a key id is given.
     */
    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        val authResponse: AuthorizationResponse? = try {
            intent.getStringExtra(AuthorizationResponse.EXTRA_RESPONSE)
                ?.let { AuthorizationResponse.jsonDeserialize(it) }
        } catch (ex: JSONException) {
            throw IllegalArgumentException("Intent contains malformed auth response", ex)
        }
        // Holds the "key_client_id" extra. Below, it is only checked for null.
        val mediaType = intent.getStringExtra("key_client_id")
        val ephemeralKid = intent.getStringExtra("key_ephemeral_kid")
        val jsonArg = intent.getStringExtra("json") as String
        val error = intent.extras?.getString(AuthorizationException.EXTRA_EXCEPTION)
        val sessionRequest = Json.decodeFromString(SessionRequest.serializer(), jsonArg)
        val ephemeralKeys: Ed25519KeyPair? =
            ephemeralKid?.let { AuthInternalDefaults.loadKeyPair(applicationContext, it) }
        launch {
            // If any input is missing, nothing is sent to the token endpoint. The result is the
            // error extra's error, or without one an AuthException for the missing input.
            if (authResponse == null || authResponse.code == null || mediaType == null || ephemeralKeys == null) {
                val errorIntent = Intent()
                if (error != null) {
                    // The error extra is JSON, and absent fields fall back to defaults, with code
                    // falling back to -1. Branches are tried in order: with error "invalid_scope"
                    // and errorDescription "bad", no earlier case matches, so
                    // ErrorException("invalid_scope: bad") is sent.
                    val errorMap = Json.parseToJsonElement(error)
                    val description = errorMap.jsonObject["errorDescription"]?.jsonPrimitive?.content ?: "Unknown Description"
                    val errorString = errorMap.jsonObject["error"]?.jsonPrimitive?.content ?: "Unknown Error"
                    val code = errorMap.jsonObject["code"]?.jsonPrimitive?.int ?: -1
                    when {
                        code == AuthorizationException.GeneralErrors.USER_CANCELED_AUTH_FLOW.code -> {
                            errorIntent.putErrorExtra(InvalidRequestException(description))
                        }
                        errorString == "server_error" -> {
                            errorIntent.putErrorExtra(HttpStatusAuthError(500, null,
                                    "$errorString: $description", 0))
                        }
                        errorString == "temporarily_unavailable" -> {
                            errorIntent.putErrorExtra(HttpStatusAuthError(503, null,
                                    "$errorString: $description", 0))
                        }
                        errorString == "access_denied" -> {
                            errorIntent.putErrorExtra(CancelledAuthError("$errorString: $description", null))
                        }
                        errorString == "login_required" || errorString == "interaction_required" || errorString == "consent_required" || errorString == "account_selection_required" -> {
                            errorIntent.putErrorExtra(ServiceException("$errorString: $description", null))
                        }
                        errorString.startsWith("invalid_")
                                || errorString.endsWith("_not_supported")
                                || errorString.startsWith("unsupported_") -> {
                            errorIntent.putErrorExtra(ErrorException("$errorString: $description"))
                        }
                        errorString == "guest_login" -> {
                            errorIntent.putErrorExtra(SignatureAuthError("$errorString: $description", null))
                        }
                        else -> {
                            errorIntent.putErrorExtra(AuthException("$errorString: $description", null))
                        }
                    }
                } else {
                    errorIntent.putErrorExtra(AuthException("Intent contains no auth response, client id or key pair", null))
                }
                // The reply target comes from PendingIntentBundle on API 33 and up, and otherwise
                // from the "key_pending_intent" parcelable. Without one the error is dropped, but
                // the service still stops.
                intent.extras?.let { extras ->
                    val pendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        PendingIntentBundle.getPendingIntent(extras) as PendingIntent?
                    } else {
                        extras.getParcelable<Parcelable>("key_pending_intent") as? PendingIntent
                    }
                    pendingIntent?.send(this@TokenRequestService, 0, errorIntent)
                }
                stopSelf()
            } else {
                // cepk is the bytes of spk, then one zero byte, then the decoded ephemeral public
                // key, all Base64-encoded again. It is sent as r10_cepk in both request forms.
                val spk = "1a".toByteArray()
                val cepk =
                    Base64Codec.encode(spk + 0 + Base64Codec.decode(ephemeralKeys.publicKey))

                // Suspends the coroutine until the continuation is resumed. It resumes with null
                // at once when no provider is configured or the provider fails to start; otherwise
                // it resumes through the continuation handed to AssertionReceiver.
                val assertion = suspendCoroutine<ClientAssertion?> { continuation ->
                    val receiverRef = Ref.ObjectRef<android.content.BroadcastReceiver>()
                    val request = sessionRequest.assertionProvider
                    if (request != null) {
                        // The explicit component targets the provider's service, and the nonce
                        // from the authorization response is forwarded when present.
                        val assertionIntent = Intent(request.action).apply {
                            setComponent(ComponentName(request.packageName, request.className))
                            putExtra(request.extraKey, request.extras as Serializable)
                            authResponse.nonce?.let { putExtra("nonce", it) }
                        }
                        val assertionReceiver =
                            AssertionReceiver(sessionRequest, continuation, this@TokenRequestService, receiverRef)
                        // Set after construction so that the reference handed to the receiver
                        // points at this same instance.
                        receiverRef.element = assertionReceiver
                        // The receiver is registered before the provider is started, so a reply
                        // broadcast sent right away is not missed. On API 33 and up, registration
                        // goes through FallbackNotifications.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            FallbackNotifications.registerFallbackReceiver(
                                this@TokenRequestService,
                                assertionReceiver,
                                IntentFilter(request.receiverAction),
                            )
                        } else {
                            registerReceiver(assertionReceiver, IntentFilter(request.receiverAction))
                        }
                        try {
                            // startService throws IllegalStateException when the provider cannot
                            // be started; the exchange then goes on without client assertion
                            // fields, as when the provider answers with none.
                            startService(assertionIntent)
                        } catch (ex: IllegalStateException) {
                            // The provider never started, so the receiver is removed before
                            // resuming with null.
                            unregisterReceiver(assertionReceiver)
                            continuation.resume(null)
                        }
                    } else {
                        continuation.resume(null)
                    }
                }
                // With an assertion, the request carries client_assertion_type and
                // client_assertion alongside r10_cepk. Otherwise only r10_cepk is added.
                val tokenRequest = when {
                    assertion != null -> authResponse.toTokenRequest(
                        mapOf(
                            "client_assertion_type" to assertion.type,
                            "client_assertion" to assertion.value,
                            "r10_cepk" to cepk,
                        )
                    )
                    else -> {
                        authResponse.toTokenRequest(mapOf("r10_cepk" to cepk))
                    }
                }
                // onComplete builds the reply intent, sends it through the start intent's
                // PendingIntent and stops the service. The task gets the tracer's container as
                // read at this moment.
                TokenRequestTask(tokenRequest, object : AuthCallback {
                    @Throws(PendingIntent.CanceledException::class)
                    override fun onComplete(
                        response: ResponseEnvelope?,
                        ex: AuthorizationException?,
                    ) {
                        val responseIntent = Intent()
                        // Only an exception with a non-null error code is mapped here. For
                        // example, invalid_grant with an empty description gives
                        // SessionException("invalid_grant: Invalid session"). An exception without
                        // an error code falls through to the success branch.
                        if (ex != null && ex.error != null) {
                            val errorObject = when (ex.error) {
                                "invalid_client", "unauthorized_client" -> TimeoutAuthError(
                                    buildErrorMessage(ex.error, ex.errorDescription,
                                            "Invalid client"), null)
                                "invalid_grant" -> SessionException(buildErrorMessage(ex.error,
                                        ex.errorDescription, "Invalid session"), null)
                                else -> AuthException(buildErrorMessage(ex.error,
                                        ex.errorDescription, "Invalid server response"), null)
                            }
                            responseIntent.putErrorExtra(errorObject)
                        } else {
                            val idToken = response?.idToken
                            if (idToken != null) {
                                // Checks that the ID token can be parsed
                                IDToken(idToken)
                                // The response must then carry an access token and an expiry, or
                                // the !! calls throw. The pending session bundles the original
                                // request, the token, the raw ID token and the ephemeral key id.
                                responseIntent.putExtra(
                                    "r10.pendingSession",
                                    PendingSession(
                                        sessionRequest,
                                        Token(response.accessToken!!, response.expiresAt!!),
                                        idToken,
                                        ephemeralKeys.kid,
                                    )
                                )
                            } else {
                                // Uses the same key as putErrorExtra, so receivers read every
                                // failure from one extra.
                                responseIntent.putExtra("r10.error",
                                    AuthException("Server couldn't respond with an access token", null))
                            }
                        }
                        intent.extras?.let { extras ->
                            val pendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                PendingIntentBundle.getPendingIntent(extras) as PendingIntent?
                            } else {
                                extras.getParcelable<Parcelable>("key_pending_intent") as? PendingIntent
                            }
                            pendingIntent?.send(this@TokenRequestService,
                                0,
                                responseIntent)
                        }
                        stopSelf()
                    }
                }, atomicTelemetryTracer.get().container).execute()
            }
        }
        // If the process dies before stopSelf, the system restarts the service and redelivers this
        // intent, so the exchange runs again from the start.
        return START_REDELIVER_INTENT
    }

    /**
     * Prefers a non-empty description: ("invalid_client", null, "Invalid client") gives
     * "invalid_client: Invalid client". A null errorText prints as "null".
     */
    private fun buildErrorMessage(
        errorText: String?,
        errorDescription: String?,
        defaultMessage: String,
    ): String {
        val message = when {
            errorDescription?.isNotEmpty() == true -> errorDescription
            else -> defaultMessage
        }
        return "$errorText: $message"
    }

    /**
     * Error intents built in this class store their AuthError under "r10.error".
     */
    private fun Intent.putErrorExtra(authError: AuthError): Intent = putExtra("r10.error", authError)

    /**
     * Binding is not supported, so the service only works through startService.
     */
    override fun onBind(intent: Intent?): IBinder? = null

}
