/*
 * Holds one signed-in session (token, ID token, key pair and persisted metadata) and performs
 * exchange, refresh and logout for it. exchangeArtifact checks invalidation and expiry, opens a
 * span and delegates to ArtifactRequestLambda, then maps HTTP and parse failures to session
 * exceptions. refreshSession obtains a refresh token through that same path and persists it under
 * a mutex. startRefreshLoop keeps at most one RefreshLoop job active. finish revokes remotely,
 * then wipes local state through begin. The companion resolves the artifact endpoint and checks
 * exchange-token results.
 */
package r10.one.auth

import android.content.Context
import app.json.JsonHolder as JsonFormats
import app.auth.request.AuthException as AccessDeniedException
import core.AdditionalInfoRequiredException
import core.ArtifactsRequest
import app.auth.request.AuthSession
import app.auth.request.ServiceException as InvalidResponseException
import app.auth.request.SessionException as InvalidSessionException
import app.auth.request.KeyValueStore
import core.RequestRejectedException
import core.ServiceErrorException
import core.UnexpectedStatusException
import core.mapResponseException
import io.ktor.client.HttpClient
import io.ktor.client.plugins.ResponseException
import io.ktor.http.HttpStatusCode
import io.opentelemetry.extension.kotlin.asContextElement
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import r10.one.auth.idtoken.IDToken
import r10.one.auth.internal.ArtifactRequests
import r10.one.auth.internal.Ed25519KeyPair
import r10.one.auth.internal.AuthKeyStore as MetadataKeyFactory
import r10.one.auth.internal.ServiceConfigurationDocumentModel
import r10.one.auth.internal.refreshToken
import app.logging.AuthStep as SpanType
import app.logging.TelemetryTracerContainer
import tracing.recordException
import tracing.startSpan
import java.util.Date

internal class AuthSessionImpl(
    private val context: Context,
    val serviceConfig: ServiceConfig,
    @Volatile var token: Token,
    private val idToken: IDToken,
    private val keyStore: MetadataKeyFactory,
    private val storage: KeyValueStore,
    val clientId: String,
    scopeName: String,
    private val metadata: SessionMetadata,
    private val scope: CoroutineScope,
    val httpClient: HttpClient,
    val requestFactory: TelemetryTracerContainer,
) : AuthSession {
    /**
     * Read once at construction. Null means the store has no keys for scopeName, and
     * exchangeArtifact then refuses every request.
     */
    val keyPair: Ed25519KeyPair? = keyStore.keyPair(context, scopeName)

    /**
     * Set only by begin and never reset here. Once true, exchangeArtifact and finish throw, and
     * both freshness checks return false.
     */
    @Volatile
    private var isInvalidated: Boolean = false

    /**
     * Serializes refreshSession's write of the in-memory token with its two storage writes, so
     * concurrent refreshes don't interleave them.
     */
    private val mutex = Mutex()

    /**
     * The last launched refresh loop, which startRefreshLoop checks before launching another.
     */
    @Volatile
    private var refreshJob: Job? = null

    /**
     * Flags the session invalidated before clearing storage and keys. Any later call sees it as
     * dead even while the clearing is still running.
     */
    override suspend fun begin() {
        withContext(Dispatchers.IO) {
            isInvalidated = true
            storage.clear()
            keyStore.clear(context)
        }
    }

    override fun getIdToken(): IDToken {
        return idToken
    }

    override suspend fun finish() {
        withContext(Dispatchers.IO) {
            if (isInvalidated) {
                throw InvalidSessionException("Cannot log out: session is already invalidated", null)
            }

            // The span records the subject of the ID token, which is held unchanged for the
            // session's lifetime.
            val span = startSpan(requestFactory, SpanType.REVOKE, clientId, idToken.subject())
            try {
                // Carries the current OpenTelemetry context into the coroutine so it survives the
                // dispatcher switch.
                withContext(io.opentelemetry.context.Context.current().asContextElement()) {
                    RevokeLambda(this, span)
                }
            } catch (e: Exception) {
                recordException(e, span)
                when (e) {
                    is ResponseException -> throw mapResponseException(e)
                    else -> throw e
                }
            }

            // Reached only if revoke succeeded; on any failure the exception escapes first and
            // local state is kept.
            begin()
        }
    }

    override suspend fun exchangeArtifact(request: ArtifactsRequest): ArtifactResponse = withContext(Dispatchers.IO) {
        // Invalidation is reported before expiry. expiresAt is compared as epoch milliseconds
        // against the current time.
        if (isInvalidated || Date().time >= token.expiresAt) {
            if (isInvalidated) {
                throw InvalidSessionException("Session was already invalidated", null)
            }
            if (Date().time >= token.expiresAt) {
                throw InvalidSessionException("Session has expired, the session has not been refreshed for too long", null)
            }

            throw InvalidSessionException("Session keys are missing, the local session storage might be corrupt", null)
        }

        if (keyPair == null) {
            throw InvalidSessionException("Session keys are missing, the local session storage might be corrupt", null)
        }

        // Every artifact exchange, not only refreshes, is traced with the REFRESH_TOKEN span type.
        val span = startSpan(requestFactory, SpanType.REFRESH_TOKEN, clientId, idToken.subject())
        try {
            withContext(io.opentelemetry.context.Context.current().asContextElement()) {
                ArtifactRequestLambda(span, request)
            }
        } catch (e: Exception) {
            // The failure is recorded on the span before mapping. HTTP errors go through
            // handleHttpError, and JSON decoding errors become InvalidResponseException.
            recordException(e, span)
            when (e) {
                is ResponseException -> handleHttpError(e)
                is SerializationException -> throw InvalidResponseException(e.toString(), e)
                else -> throw e
            }
        }
    }

    /**
     * Always throws. Only 401 also invalidates and wipes the session through begin. Unlisted
     * statuses pass e.cause, not e itself, to UnexpectedStatusException.
     */
    private suspend fun handleHttpError(e: ResponseException): Nothing {
        when (e.response.status) {
            HttpStatusCode.Unauthorized -> {
                begin()
                throw InvalidSessionException("User may have been logged out. Please obtain a new session.", e)
            }
            HttpStatusCode.Forbidden -> throw AccessDeniedException(e.message ?: "Access denied for requested artifacts, Please verify client configuration in CAT or Omni")
            HttpStatusCode.TooManyRequests -> throw RequestRejectedException(cause = e)
            HttpStatusCode.InternalServerError -> throw ServiceErrorException(e)
            else -> throw UnexpectedStatusException(
                e.response.status.value,
                e.cause
            )
        }
    }

    /**
     * True when at least 600 whole seconds remain. For example, 900 000 ms left gives 900, which
     * is true, while 599 999 ms gives 599 by integer division, which is false. A past expiry is
     * clamped to 0.
     */
    val isFreshEnough: Boolean
        get() {
            if (isInvalidated) {
                return false
            }
            // Remaining lifetime of the session, used for the freshness check
            val remaining = (token.expiresAt - Date().time).coerceAtLeast(0L)
            return remaining / 1_000 >= 10 * 60
        }

    /**
     * Compares the share of the token lifetime still remaining with thresholdPercentage. For
     * example, issuedAt 0, expiresAt 1000 and now 750 gives 100*250/1000 = 25%, so a threshold of
     * 20 returns true.
     */
    fun hasMinimumLifetimeLeft(thresholdPercentage: Double): Boolean {
        if (isInvalidated) {
            return false
        }
        // Taken as a snapshot so expiresAt and issuedAt come from the same token even if a refresh
        // replaces it meanwhile.
        val currentToken = token
        if (thresholdPercentage >= 100.0) {
            return false
        }

        val remaining = currentToken.expiresAt - Date().time
        var refreshTokenRemainingPercentage = 0.0
        // An expired token or a zero or negative lifetime leaves 0%, which still passes a
        // threshold of 0 or below.
        if (remaining > 0) {
            val lifetime = currentToken.expiresAt - currentToken.issuedAt
            if (lifetime > 0) {
                val percentage = (100 * remaining).toDouble() / lifetime
                refreshTokenRemainingPercentage = percentage.coerceAtMost(100.0)
            }
        }
        return refreshTokenRemainingPercentage >= thresholdPercentage
    }

    suspend fun refreshSession() {
        withContext(Dispatchers.IO) {
            val response = exchangeArtifact(ArtifactRequests.refreshToken)

            // A reply without a refresh token ends the refresh as a session error, and RefreshLoop
            // does not retry it.
            val result = response.refreshToken() ?: throw InvalidSessionException("Invalid artifact response (missing field: refresh token)", null)

            // The in-memory token is swapped first; both storage entries are then written, using
            // keys derived from the metadata.
            mutex.withLock {
                token = result
                metadata.lastRefreshedTime = System.currentTimeMillis()
                storage.put(metadata.buildIdentifier(), JsonFormats.json.encodeToString(SessionMetadata.serializer(), metadata))
                storage.put(metadata.refreshTokenKey(), JsonFormats.json.encodeToString(Token.serializer(), result))
            }
        }
    }

    @Synchronized
    fun startRefreshLoop() {
        val existingJob = refreshJob

        // A completed or cancelled job is not active, so a new loop is launched in its place.
        if (existingJob?.isActive == true) {
            return
        }

        refreshJob = scope.launch {
            RefreshLoop()
        }
    }

    companion object {
        internal fun artifactEndpoint(session: AuthSessionImpl): String {
            val serviceConfig = session.serviceConfig
            // Configuration documents must provide an artifact endpoint; if they don't, the call
            // throws NotImplementedError. Any other config falls back to baseUrl plus
            // /api/v1/multi.
            val endpoint = if (serviceConfig is ServiceConfigurationDocumentModel) {
                serviceConfig.catConfiguration?.artifactEndpoint ?: throw NotImplementedError("The service doesn't implement an artifact endpoint")
            } else {
                "${serviceConfig.baseUrl()}/api/v1/multi"
            }

            return endpoint
        }

        /**
         * Each entry of the "tokens::exchange" reply must be either a rejection or carry both a
         * value and an expiry. The reply must also hold as many entries as were requested.
         * Rejections throw only after every entry has been checked.
         */
        internal fun validateArtifactResponse(session: AuthSessionImpl, request: JsonObject, response: ArtifactResponse) {
            val claims = mutableSetOf<String>()
            var hasError = false
            val exchangeTokens = response.artifacts["tokens::exchange"]?.jsonArray
            if (exchangeTokens != null) {
                try {
                    for (element in exchangeTokens) {
                        val token = JsonFormats.json.decodeFromJsonElement(ExchangeToken.serializer(), element)
                        val rejection = token.rejection
                        if (rejection != null) {
                            hasError = true
                            // Gathers the claims from every requirement of every rejection into
                            // one set, so a claim repeated across tokens is listed once.
                            rejection.requirements?.forEach { requirement ->
                                requirement.claims?.let { requiredClaims ->
                                    claims.addAll(requiredClaims)
                                }
                            }
                        } else if (token.value == null || token.expiresAt == null) {
                            // Accepted tokens must carry both the token and its expiration
                            throw InvalidResponseException("Exchange token or expiration info is missing", null)
                        }
                    }
                } catch (e: Exception) {
                    // A decoding failure becomes InvalidSessionException. The missing-field
                    // InvalidResponseException thrown above passes through unchanged.
                    if (e is SerializationException) {
                        throw InvalidSessionException("JSON serialization failed", e)
                    } else {
                        throw e
                    }
                }
            }

            val requestTokens = request["tokens::exchange"]
            val responseTokens = response.artifacts["tokens::exchange"]
            // The count is compared only when both sides are JSON arrays; otherwise this check is
            // skipped.
            if (requestTokens is JsonArray && responseTokens is JsonArray) {
                if (requestTokens.size != responseTokens.size) {
                    throw InvalidResponseException("Mismatch between the request and response artifact count", null)
                }
            }

            // A rejection must name at least one claim; otherwise the reply is treated as invalid.
            if (hasError && claims.isEmpty()) {
                throw InvalidResponseException("Rejection with empty claims", null)
            }

            if (hasError) {
                // Claims are joined with ", ". For example, rejections needing "email" and "phone"
                // give "...information: email, phone.".
                throw AdditionalInfoRequiredException("The requested resource requires the end user registers additional information: ${claims.joinToString(", ")}.", null)
            }
        }
    }
}
