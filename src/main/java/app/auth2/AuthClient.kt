/*
 * Wraps the auth library's SessionManager to log a user in, cache the resulting session and
 * exchange it for artifacts, returning RawDataWithError values instead of throwing on auth errors.
 * Configuration is read lazily from resources and provider functions, and authService is built on
 * first use. Authenticator fetches a session or runs mediated login in an activity, and on service
 * or session errors launches PreLoginScreen. AuthScope exchanges the session for an artifact,
 * either as a suspend call or as a ListenableFuture. The mutable artifact field is the shared
 * state: it is set by a successful fetch and cleared by failures so that later calls request
 * again.
 */
package app.auth2

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Looper
import androidx.activity.result.ActivityResultLauncher
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.fragment.app.FragmentActivity
import app.auth.callback.usePlayIntegrity
import app.auth.request.ArtifactJsonBuilder
import app.auth.request.AuthError
import app.auth.request.AuthPrompt
import app.auth.request.AuthSession
import app.auth.request.ClientCredentials
import app.auth.request.ServiceException
import app.auth.request.SessionClient
import app.auth.request.SessionException
import app.auth.request.performMediatedRequest as requestSessionWith
import app.auth.token.ClaimType
import app.cancel.ErrorChecker
import app.error.ContextError
import com.google.common.util.concurrent.ListenableFuture
import jp.belvevio.edyapp.R
import jp.belvevio.edyapp.android.common.livedata.DataWithError
import jp.belvevio.edyapp.android.common.livedata.RawDataWithError
import jp.belvevio.edyapp.android.common.livedata.ResultDataWhenSuccess
import jp.belvevio.edyapp.android.common.userauthorization.PreLoginScreen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import r10.one.auth.ArtifactResponse
import r10.one.auth.AuthSettings
import r10.one.auth.SessionManager
import r10.one.auth.ServiceConfigSource
import r10.one.auth.SessionRequest
import r10.one.auth.internal.AuthKeyStore as AuthInternalDefaults
import java.lang.ref.WeakReference
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref

class AuthClient(val context: Context) : CoroutineScope {

    /**
     * Read once and passed, with clientNumber, to usePlayIntegrity whenever credentials are built.
     */
    private val packageName: String by lazy {
        context.packageName
    }

    /**
     * Nullable because ClientNumberProvider yields null for an unparseable value; that null is
     * handed to usePlayIntegrity as is.
     */
    private val clientNumber: Long? by lazy {
        ClientNumberProvider()
    }

    /**
     * These scopes go into each SessionRequest; they are separate from scopeList
     * (R.array.scope_list), which is appended to the service settings instead.
     */
    private val scopes: Array<String> by lazy {
        context.resources.getStringArray(R.array.scopes)
    }

    /**
     * Built once on first use and shared by startLogin when no preferred account is given and by
     * loadSessionRequest; its login hint comes from the credentials rather than from a caller.
     */
    private val sessionRequest: SessionRequest by lazy {
        val credentials = ClientCredentials()
        credentials.usePlayIntegrity(packageName, clientNumber)
        val scopeSet = scopes.toSet()
        SessionRequest(
            null,
            credentials.assertionProvider,
            scopeSet,
            credentials.loginHint,
            null,
            null,
            null,
            null,
        )
    }

    /**
     * These are Lazy objects rather than delegated properties, so readers go through .value; each
     * is computed at most once, at the latest when authService is first built.
     */
    internal val productTag = lazy {
        ProductTagProvider()
    }

    internal val scopeList = lazy {
        context.resources.getStringArray(R.array.scope_list)
    }

    internal val serviceName = lazy {
        context.getString(R.string.service_name)
    }

    internal val clientId = lazy {
        ClientIdProvider()
    }

    internal val appName = lazy {
        context.getString(R.string.app_name)
    }

    /**
     * Built on the first authService.value access from authenticate or fetchArtifact, so any
     * exception thrown here, such as a missing service URL, surfaces in those calls.
     */
    internal val authService: Lazy<SessionClient> = lazy {
        // Order matters: ClientConfigurer runs first, then product tag and app name are set over
        // it, and scopeList is appended with += to whatever scopes the configurer left.
        val configure: AuthSettings.() -> Unit = {
            // service URL, client ID and security policy
            ClientConfigurer(this@AuthClient)(this)
            productTag = this@AuthClient.productTag.value
            scopes += scopeList.value
            appName = this@AuthClient.appName.value
        }
        val settings = AuthSettings()
        settings.configure()
        val serviceUrl = settings.serviceUrl
        // Only the service URL route is handled: with no URL the configuration is null and the
        // requireNotNull below throws IllegalArgumentException.
        val serviceConfiguration = if (serviceUrl != null) {
            ServiceConfigSource.WrappedFromUrl(serviceUrl, settings.telemetryTracer)
        } else {
            null
        }
        requireNotNull(serviceConfiguration) { "Either env, serviceUrl or serviceConfiguration must be set" }
        // Client ID, timeout and storage come from the configured settings; the settings' tracer
        // is wrapped in app.logging.TelemetryTracer before it is passed on.
        SessionManager(
            context,
            settings.clientId,
            settings.timeout,
            serviceConfiguration,
            settings.storage,
            AuthSettings.defaults,
            app.logging.TelemetryTracer(settings.telemetryTracer),
            AuthInternalDefaults,
        )
    }

    /**
     * Main dispatcher, so the launch in startLogin and the default AuthScope context both run on
     * the main thread.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main

    /**
     * Session cache shared by the inner classes. fetchArtifact sets it on success and clears it on
     * failure, requestArtifact clears it for errors ErrorChecker flags, and handleLoginResult
     * clears it before mediation; null makes the next fetch call requestSession.
     */
    var artifact: AuthSession? = null

    val authenticator = Authenticator()

    val loginLauncher = LoginLauncher()

    /**
     * Captures the Main context at construction.
     */
    val authScope = AuthScope(coroutineContext)

    inner class LoginLauncher {

        /** The AuthClient this launcher belongs to. */
        val client: AuthClient
            get() = this@AuthClient

        // Neither launcher nor onResult is read inside this class; callers assign and use them.
        var launcher: ActivityResultLauncher<Intent>? = null

        var onResult: ((auth: DataWithError<ResultDataWhenSuccess>, needCheckTermsAndConditions: Boolean) -> Unit)? = null

        fun startLogin(
            activityForMediation: WeakReference<FragmentActivity>,
            needCheckTermsAndConditions: Boolean                  ,
            preferredAccount: String?,
            errorHandler: (app.error.AppError) -> Unit,
        ) {
            // A preferred account gets fresh credentials and a new request whose login hint is
            // that account; otherwise the cached default request is reused.
            val request: SessionRequest = if (preferredAccount == null) {
                sessionRequest
            } else {
                val credentials = ClientCredentials()
                credentials.usePlayIntegrity(packageName, clientNumber)
                val scopeSet = scopes.toSet()
                credentials.loginHint = preferredAccount
                SessionRequest(
                    null,
                    credentials.assertionProvider,
                    scopeSet,
                    preferredAccount,
                    null,
                    null,
                    null,
                    null,
                )
            }

            // Example: a true terms check gives {LOGIN}, which PromptSessionConfigurator appends
            // to the session's prompts; false adds none.
            val prompts: Set<AuthPrompt> = if (needCheckTermsAndConditions) {
                setOf(AuthPrompt.LOGIN)
            } else {
                emptySet()
            }

            // If the activity has already been collected, nothing is launched.
            val requestRef = Ref.ObjectRef<SessionRequest>().apply { element = request }
            // Runs on Main and returns immediately; failures are reported through
            // SessionRequestLambda and errorHandler, not to the caller of startLogin.
            launch {
                SessionRequestLambda(this@AuthClient, activityForMediation, requestRef, PreLoginScreen::class.java, prompts, errorHandler)()
            }
        }
    }

    inner class AuthScope(
        override val coroutineContext: CoroutineContext,
    ) : CoroutineScope {
        @JvmOverloads
        fun authenticateAsync(
            block: (RawDataWithError<ArtifactResponse?>) -> Unit,
        ): ListenableFuture<*> {
            // On the main thread the scope's own context (Main) is used, on any other thread
            // Dispatchers.IO; the choice is handed to CompleterCallback.
            val context: CoroutineContext = if (Looper.myLooper() == Looper.getMainLooper()) {
                coroutineContext
            } else {
                Dispatchers.IO
            }

            // getFuture hands a completer to CompleterCallback, and the returned future completes
            // when that callback resolves it.
            return CompleterCallback(this, context, this@AuthClient, block).let {
                CallbackToFutureAdapter.getFuture(it)
            }
        }

        /**
         * Exceptions are always returned wrapped, never thrown.
         */
        suspend fun requestArtifact(session: AuthSession): RawDataWithError<ArtifactResponse> {
            return try {
                // ArtifactsConfigurer fills the JSON builder before the exchange.
                val body: ArtifactJsonBuilder.() -> Unit = ArtifactsConfigurer(this@AuthClient)
                val maybeArtifact: Any = session.exchangeArtifact(
                    ArtifactJsonBuilder().apply(body)
                )
                // Any result that is not an ArtifactResponse fails this cast and ends in the
                // generic Exception branch below.
                RawDataWithError(maybeArtifact as ArtifactResponse, null)
            } catch (authError: AuthError) {
                val error = AuthErrorInfo(context, authError)
                // Only errors ErrorChecker flags drop the cached session, so the next
                // fetchArtifact requests a new one; other auth errors keep it.
                if (ErrorChecker.shouldClearSession(error)) {
                    authError.toString()
                    artifact = null
                }
                RawDataWithError(error)
            } catch (e: Exception) {
                // Non-auth failures become a ContextError and leave the cache as it is.
                RawDataWithError(ContextError(context, e))
            }
        }
    }

    /**
     * Inputs for handleLoginResult; all fields but the activity become PreLoginScreen extras.
     */
    class MediationOptions(
        val activityForMediation: FragmentActivity,
        val preferredAccount: String?,
        val needToCheckTermsAndConditions: Boolean,
        val needInputPassword: Boolean,
        val allowProceedWithoutLogin: Boolean,
    ) {
        /**
         * The activity is left out of the text.
         */
        override fun toString(): String =
            "MediationOptions\nneedToCheckTermsAndConditions: $needToCheckTermsAndConditions" +
            "\nneedInputPassword: $needInputPassword" +
            "\npreferredAccount: $preferredAccount" +
            "\nallowProceedWithoutLogin: $allowProceedWithoutLogin\n"
    }

    inner class Authenticator {
        /**
         * Success yields SUCCESS and AuthError yields AuthErrorInfo; other exceptions propagate,
         * and the artifact cache is not touched here.
         */
        suspend fun authenticate(
            sessionRequest: SessionRequest,
            activity: FragmentActivity,
            screenClass: Class<*>,
            prompts: Set<AuthPrompt>
        ): RawDataWithError<ResultDataWhenSuccess> {
            return try {
                val sessionConfigurator = PromptSessionConfigurator(
                    authClient = this@AuthClient,
                    clazz = screenClass,
                    flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        PendingIntent.FLAG_MUTABLE
                    } else {
                        0
                    },
                    prompts = prompts
                )
                authService.value.requestSessionWith(
                    sessionRequest,
                    activity,
                    sessionConfigurator,
                )
                RawDataWithError(ResultDataWhenSuccess.SUCCESS, null)
            } catch (authError: AuthError) {
                authError.toString()
                RawDataWithError(AuthErrorInfo(context, authError))
            }
        }

        /**
         * Returns the cached session if any, otherwise requests one with the default request.
         */
        suspend fun loadSessionRequest(): RawDataWithError<AuthSession> {
            return fetchArtifact(sessionRequest)
        }

        suspend fun handleLoginResult(
            options: MediationOptions,
            launcher: ActivityResultLauncher<Intent>,
        ): Pair<RawDataWithError<AuthSession>, Boolean> {
            // needInputPassword skips the lookup and creates a ServiceException error, so the
            // branch below always clears the cache and launches PreLoginScreen.
            var dataWithError: RawDataWithError<AuthSession> = if (options.needInputPassword) {
                RawDataWithError(AuthErrorInfo(context, ServiceException("", null)))
            } else {
                loadSessionRequest()
            }

            val isNeededAction: Boolean

            if (dataWithError.data != null) {
                isNeededAction = false
            } else {
                val error = dataWithError.toAppError(context)
                val cause = error.cause
                // Only service or session errors start mediation; any other error is returned with
                // false.
                if (cause is ServiceException || cause is SessionException) {
                    // Cleared so that the session after login is fetched again rather than taken
                    // from the cache.
                    this@AuthClient.artifact = null

                    val needToCheckTermsAndConditions = options.needToCheckTermsAndConditions
                    // Options travel to PreLoginScreen as extras under these keys.
                    Intent(options.activityForMediation, PreLoginScreen::class.java).apply {
                        putExtra("NEED_TO_CHECK_TERMS_AND_CONDITIONS", needToCheckTermsAndConditions)
                        putExtra("NEED_INPUT_PASSWORD", options.needInputPassword)
                        putExtra("PREFERRED_ACCOUNT", options.preferredAccount)
                        putExtra("ALLOW_PROCEED_WITHOUT_LOGIN", options.allowProceedWithoutLogin)
                    }.also {
                        launcher.launch(it)
                    }

                    isNeededAction = true
                } else {
                    error.toString()
                    isNeededAction = false
                }
            }

            // The flag is true only when PreLoginScreen was launched; the data then still holds
            // the error, and the caller awaits the launcher's result.
            return dataWithError to isNeededAction
        }

        suspend fun fetchArtifact(
            sessionRequest: SessionRequest   ,
        ): RawDataWithError<AuthSession> {

            val artifact: AuthSession? = this@AuthClient.artifact

            // A cached session is returned without contacting the service.
            if (artifact != null) {
                artifact.getIdToken().claims[ClaimType.SUBJECT.toString()].toString()
                return RawDataWithError(artifact, null)
            }
            // Only AuthError is caught; other exceptions reach the caller with the cache
            // unchanged.
            return try {
                authService.value
                    .requestSession(sessionRequest)
                    .also {
                        it.getIdToken().claims[ClaimType.SUBJECT.toString()].toString()
                    }.also {
                        // Cached only after the subject claim has been read.
                        this@AuthClient.artifact = it
                    }.let {
                        RawDataWithError(it, null)
                    }
            } catch (authError: AuthError) {
                authError.toString()
                // A failed fetch clears any cached session.
                this@AuthClient.artifact = null
                val error = AuthErrorInfo(context, authError)
                RawDataWithError(error)
            }
        }
    }
}
