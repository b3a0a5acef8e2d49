/*
 * Manages the authentication session of one client id: it restores a stored session, stores a new
 * one after authorization, and starts authorization either silently over HTTP or in a browser tab.
 * A cached service configuration feeds every path. requestSession and resumeSession fetch it,
 * while requestInteractiveSession and performAuthorization only read the cached value. All session
 * values share one key-value store, chosen at construction, under keys derived from each
 * SessionMetadata record. Authorization results go to a PendingIntent aimed at
 * TokenRequestService, whose extras carry the client id, the new ephemeral key id and the
 * serialized request.
 */
package r10.one.auth

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.security.keystore.UserNotAuthenticatedException
import android.util.Log
import androidx.browser.customtabs.CustomTabsCallback
import androidx.browser.customtabs.CustomTabsIntent
import androidx.fragment.app.FragmentActivity
import browser.BrowserSelector
import browser.PackageInspector
import r10.one.auth.internal.AuthKeyStore as EphemeralKeyProvider
import app.json.JsonHolder as JsonFormat
import config.ConfigCache
import config.ConfigScope
import app.auth.request.AuthError as AuthClientException
import app.auth.request.AuthRequestFactory as AuthorizationRequestFactory
import app.auth.request.ClientAuthError as BrowserNotFoundException
import core.EncryptedKeyValueStore
import core.KeyAccessException
import app.auth.request.KeyValueStore
import app.auth.request.MetadataIdMatcher
import app.auth.request.MetadataKeyFilter
import app.auth.request.SessionMismatchPredicate
import app.auth.request.TokenSequenceBuilder
import core.NetworkErrors
import app.auth.request.InMemoryStore as PlainKeyValueStore
import app.auth.request.AuthPrompt as Prompt
import app.auth.request.ServiceException as RedirectException
import app.auth.request.AuthError as RefreshException
import core.SecurityPolicy
import app.auth.request.ServiceConfigurationException as ServiceConfigException
import core.ServiceConfigLoader
import app.auth.request.AuthSession as Session
import app.auth.request.SessionClient
import app.auth.request.SessionException
import core.StoragePasswordProvider
import core.TokenEncryption
import app.auth.request.LegacyCredentialEncryptor as TokenExchangeClient
import io.ktor.client.HttpClient
import io.ktor.client.plugins.ResponseException
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.isSuccess
import io.opentelemetry.extension.kotlin.asContextElement
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import network.ResponseErrorHandler
import r10.one.auth.idtoken.IDToken
import r10.one.auth.internal.AuthKeyStore
import net.openid.appauth.browser.CustomTabManager
import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationManagementActivity
import net.openid.appauth.AuthorizationRequest
import net.openid.appauth.AuthorizationResponse
import net.openid.appauth.browser.BrowserDescriptor as AuthorizationService
import telemetry.HttpTelemetry
import app.logging.AuthStep as Operation
import app.logging.TelemetryTracer
import java.net.URISyntaxException
import java.security.UnrecoverableKeyException
import io.opentelemetry.context.Context as OtelContext

/** Session Manager **/
class SessionManager(
    private val context: Context,
    private val clientId: String,
    private val leeway: Double,
    configSource: ServiceConfigSource,
    securityPolicy: SecurityPolicy,
    private val networkClient: HttpClient,
    private val telemetryTracer: TelemetryTracer,
    authDefaults: AuthKeyStore
) : SessionClient {

    /**
     * One scope shared by the config cache and every AuthSessionImpl built here.
     */
    private val dispatcher: CoroutineScope = ConfigScope
    private val configCache = ConfigCache(dispatcher, ServiceConfigLoader(configSource))
    /**
     * Chosen once per manager: the plain store when the policy asks for it, otherwise an encrypted
     * store whose password uses the policy's expiration days and password size.
     */
    private val keyValueStorage: KeyValueStore = when {
            securityPolicy.usePlainKeyStore -> PlainKeyValueStore()
            else -> EncryptedKeyValueStore(context, StoragePasswordProvider(context, authDefaults, securityPolicy.passwordExpirationInDays, securityPolicy.passwordSize))
        }

    /**
     * Retries are left to the cache; an AuthClientException is rethrown as ServiceConfigException
     * with the cause kept, so callers handle one config failure type.
     */
    private suspend fun fetchConfig(): ServiceConfig {
        try {
            return configCache.fetchWithRetries()
        } catch (e: AuthClientException) {
            throw ServiceConfigException("", e)
        }
    }

    /**
     * The config is fetched before storage is touched, so a config failure leaves stored sessions
     * as they are; SessionException from restore or refresh passes through unchanged.
     */
    override suspend fun requestSession(request: SessionRequest): Session {
        val config = fetchConfig()
        try {
            // The returned object is the one refreshSession updates in place, so the caller gets
            // the refreshed tokens.
            val session = restoreSession(request, config, keyValueStorage, AuthKeyStore)
            refreshSession(session)
            return session
        } catch (e: UserNotAuthenticatedException) {
            // A keystore that needs user authentication is reported as KeyAccessException, keeping
            // the original exception as cause.
            throw KeyAccessException(e)
        }
    }

    /**
     * Launches a Custom tab
     * Rememeber: can only be launched from within an Activity instance
     */
    override suspend fun requestInteractiveSession(request: SessionRequest, activity: FragmentActivity, mediationOptions: MediationOptions) {
        val packageManager = context.packageManager
        val packageInspector = PackageInspector(packageManager)
        // Browser packages come in the package manager's order; entries without activity info and
        // packages the inspector cannot resolve are dropped, duplicates removed, and the first
        // remaining description wins.
        val resolvedInfo = packageManager.queryIntentActivities(BrowserSelector.BROWSER_INTENT, 65600)
            .asSequence()
            .filter { it.activityInfo != null }
            .map { it.activityInfo.packageName }
            .distinct()
            .mapNotNull { packageInspector.packageInfo(it) }
            .map { packageInspector.describe(it) }
            .firstOrNull()

        // With no usable browser nothing is bound or started.
        if (resolvedInfo == null) {
            throw BrowserNotFoundException("Browser required to request a session is either not installed or disabled", null)
        } else {
            val browserDescriptor = resolvedInfo
            val authRequestFactory = AuthorizationRequestFactory()

            // Only the cached config is read here; if no fetch has filled the cache, this throws
            // before any browser work.
            val serviceConfig = configCache.state.value ?: throw ServiceConfigException("", null)
            val encryptor = TokenExchangeClient(serviceConfig, clientId, networkClient, telemetryTracer)
            // The tab manager is bound to the chosen browser's package and disposed in the finally
            // below, whether authorization completes or throws.
            val customTabManager = CustomTabManager(activity).apply { bind(browserDescriptor.packageName) }

            try {
                performAuthorization(activity, browserDescriptor, customTabManager, request, mediationOptions, authRequestFactory, encryptor, AuthKeyStore)
            } finally {
                customTabManager.dispose()
            }
        }
    }

    /**
     * Values are stored first through buildMetadata, and only then is the session object built; a
     * keystore needing user authentication becomes KeyAccessException.
     */
    override suspend fun resumeSession(session: PendingSession): Session {
        val keyStore = AuthKeyStore
        val metadata = try {
            buildMetadata(session, keyValueStorage, keyStore)
        } catch (invalidStorage: UserNotAuthenticatedException) {
            throw KeyAccessException(invalidStorage)
        }

        // Only when a legacy credential mediated the request are both legacy preference files
        // cleared; apply writes them asynchronously.
        if (session.request.legacyCredential != null) {
            val loginStatePreferences = context.getSharedPreferences("jp.co.valvilio.sdtd.user.login_state", 0)
            val userPreferences = context.getSharedPreferences("user_legacy", 0)
            loginStatePreferences.edit().clear().apply()
            userPreferences.edit().clear().apply()
            if (Log.isLoggable("r10.auth.client", 4)) {
                Log.println(4, "r10.auth.client", "Legacy credentials used to mediate, removed old credentials")
            }
        }

        // The config is fetched after storage was written, so a config failure here still leaves
        // the new session values stored.
        val serviceConfig = fetchConfig()
        val idToken = IDToken(session.idToken)
        return AuthSessionImpl(context, serviceConfig, session.refreshToken, idToken, keyStore, keyValueStorage, clientId, session.kid, metadata, dispatcher, networkClient, telemetryTracer.container)
    }

    /**
     * Restoring a session means finding is there a refresh token stored and keys to check integrity
     */
    private fun restoreSession(request: SessionRequest, config: ServiceConfig, storage: KeyValueStore, security: AuthKeyStore): AuthSessionImpl {
        try {
            // Decodes every metadata entry and keeps this client's records whose stored scopes are
            // all in the requested scopes (or the defaults). Example: requested {openid, profile}
            // keeps a record with {openid} but drops one with {openid, email}. The most recently
            // refreshed record wins.
            val session = storage.keys().asSequence()
                .filter(MetadataKeyFilter)
                .mapNotNull { key -> storage[key]?.let { JsonFormat.json.decodeFromString(SessionMetadata.Companion.serializer(), it) } }
                .filter { it.clientId == clientId && (request.scopes ?: SessionRequest.DEFAULT_SCOPES).containsAll(it.scope) }
                .maxByOrNull { it.lastRefreshedTime }

            // No matching record means no session; storage is left untouched in this case.
            if (session == null) {
                throw SessionException("Session object could not be constructed", null)
            } else {
                // The three values live under keys derived from the chosen record; the id token
                // key replaces every "metadata" in the record identifier with "id_token".
                val refreshToken = storage[session.refreshTokenKey()]
                val idToken = storage[session.buildIdentifier().replace("metadata", "id_token")]
                val ephemeralKey = storage[session.ephemeralKeyKid()]

                // All three values are required. The message lists every missing one, such as
                // "refreshToken, kid".
                if (refreshToken == null || idToken == null || ephemeralKey == null) {
                    val missingValues = sequence {
                        with(TokenSequenceBuilder(this@SessionManager, refreshToken, idToken, ephemeralKey)) { build() }
                    }.joinToString(", ")
                    throw SessionException("Session could not be constructed. Values missing from session storage: $missingValues", null)
                }

                // The refresh token is stored as Token JSON and decoded here, while the id token
                // is stored raw and wrapped in IDToken.
                return AuthSessionImpl(context, config, JsonFormat.json.decodeFromString(Token.Companion.serializer(), refreshToken), IDToken(idToken), security, storage, clientId, ephemeralKey, session, dispatcher, networkClient, telemetryTracer.container)
            }
        } catch (e: NullPointerException) { // If any value returns null from the storage, all session data gets removed
            // This clears every key in the store, including other clients' sessions, not only the
            // chosen record.
            storage.keys().forEach { storage.remove(it) }
            throw SessionException("Unexpected error during session build: a variable returned null. Application's session storage cleared.", e)
        } catch (e: UnrecoverableKeyException) {
            // if this exception occurs it means that the keys were removed from the keystore
            security.clear(context)
            // After the keystore is cleared, all stored values are removed too, so the next
            // restore finds no record and throws the no-session error.
            storage.keys().forEach { storage.remove(it) }
            throw SessionException("Keys could not be retrieved from the device's keystore. Application's session storage cleared.",
                e)
        }
    }

    // Adds the label of a value to the sequence when the value is missing
    internal suspend fun SequenceScope<String>.yieldIfMissing(value: String?, label: String) {
        if (value == null) {
            yield(label)
        }
    }

    /**
     * Builds the metadata of a resumed session, stores the session values
     * and removes the other stored sessions of this client
     */
    internal fun buildMetadata(session: PendingSession, storage: KeyValueStore, keyStore: AuthKeyStore): SessionMetadata {
        // One secret key encrypts both token copies kept in the metadata.
        val encryptionKey = keyStore.secretKey(context)
        // Scopes fall back to the defaults, matching the fallback restoreSession uses, so a later
        // restore with the same request finds this record.
        val scopes = session.request.scopes?.toSet() ?: SessionRequest.DEFAULT_SCOPES
        // The new id token is encrypted with all claims; the original id token, when present, with
        // only the base claims, otherwise the field stays null.
        val encryptedAccessToken = TokenEncryption.encrypt(IDToken(session.idToken), SessionMetadata.allClaims, encryptionKey)
        val encryptedIdToken = session.request.originalIdToken?.let { TokenEncryption.encrypt(it, SessionMetadata.baseClaims, encryptionKey) }

        // lastRefreshedTime is set to now, which makes this record the newest one restoreSession
        // picks.
        return SessionMetadata(clientId, scopes, encryptedAccessToken, encryptedIdToken, System.currentTimeMillis()).also { newMetadata ->
            storage.put(newMetadata.refreshTokenKey(), JsonFormat.json.encodeToString(Token.Companion.serializer(), session.refreshToken))
            storage.put(newMetadata.buildIdentifier().replace("metadata", "id_token"), session.idToken)
            storage.put(newMetadata.ephemeralKeyKid(), session.kid)
            // The metadata record is written after its three values, and restoreSession reaches
            // values only through a record it finds.
            storage.put(newMetadata.buildIdentifier(), JsonFormat.json.encodeToString(SessionMetadata.Companion.serializer(), newMetadata))

            // Clear metadata
            storage.keys().asSequence()
                .filter(MetadataKeyFilter)
                .mapNotNull { key -> storage[key]?.let { JsonFormat.json.decodeFromString(SessionMetadata.Companion.serializer(), it) } }
                .filter(SessionMismatchPredicate(session, storage))
                .filter(MetadataIdMatcher(clientId))
                .forEach { obsoleteMetadata ->
                val obsoleteEphemeralKey = storage[obsoleteMetadata.ephemeralKeyKid()]

                // The obsolete record's ephemeral key id was read just above, before these
                // removals, because removing its kid entry would lose the id needed to delete the
                // keystore key.
                storage.remove(obsoleteMetadata.refreshTokenKey())
                storage.remove(obsoleteMetadata.buildIdentifier().replace("metadata", "id_token"))
                storage.remove(obsoleteMetadata.ephemeralKeyKid())
                storage.remove(obsoleteMetadata.buildIdentifier())

                // A keystore key is deleted only when its id was still stored.
                if (obsoleteEphemeralKey != null) {
                    // Clear the ephemeral key from the key store
                    keyStore.deleteKey(context, obsoleteEphemeralKey)
                }
            }
        }
    }

    /**
     * The leeway is in seconds and converted to milliseconds, e.g. 1.5 becomes 1500; when no
     * refresh is needed, it returns without a network call.
     */
    internal suspend fun refreshSession(session: AuthSessionImpl) {
        // Refresh session in case the expiration time has passed
        if (!session.token.needsRefresh((leeway * 1000).toLong())) {
            return
        }

        try {
            // A token that is not yet expired is refreshed; an expired one goes through begin
            // instead. Any RefreshException becomes a SessionException without a cause.
            if (!session.token.isExpired()) {
                session.refreshSession()
            } else {
                session.begin()
            }
        } catch (e: RefreshException) {
            throw SessionException("Stored app session cannot be refreshed", null)
        }
    }

    /**
     * Starts the authorization: silently for mediation, otherwise through a custom tab
     */
    private suspend fun performAuthorization(activity: FragmentActivity, browserDescriptor: AuthorizationService, customTabManager: CustomTabManager,
                                             request: SessionRequest, mediationOptions: MediationOptions, authRequestFactory: AuthorizationRequestFactory,
                                             encryptor: TokenExchangeClient, keyStore: EphemeralKeyProvider) {
        // This service intent becomes the completion target for both the silent and the browser
        // path.
        val intent = Intent(activity, TokenRequestService::class.java)
        // The shared tracer is set only when unset; if another tracer is already there it stays,
        // and only a warning is logged.
        if (!TokenRequestService.atomicTelemetryTracer.compareAndSet(null, telemetryTracer)) {
            if (Log.isLoggable("Token Request Service", 5)) {
                Log.println(5, "Token Request Service", "Tracer was modified")
            }
        }
        // A new key pair is created for every authorization; its id travels in the extras and in
        // the request.
        val ephemeralKey = keyStore.createKeyPair(context)

        val extras = Bundle().apply {
            putString("key_client_id", clientId)
            putString("key_ephemeral_kid", ephemeralKey.keyId)
            putParcelable("key_pending_intent", mediationOptions.preferredIntent)
            // The request is serialized with its own serializer so the receiving service can
            // decode it.
            putString("json", Json.encodeToString(SessionRequest.Companion.serializer(), request))
        }
        intent.putExtras(extras)
        // The same PendingIntent serves as completion and cancel target in the browser path and is
        // sent directly in the silent path.
        val completion = PendingIntent.getService(activity, 0, intent, 1107296256)

        val config = configCache.state.value ?: throw ServiceConfigException("", null)
        val authRequest = authRequestFactory.buildAuthorizationRequest(clientId, config, request, activity, mediationOptions, encryptor, ephemeralKey)

        // Mediation follows the redirect without any user interaction
        if (mediationOptions.prompts.contains(Prompt.NONE)) {
            val span = telemetryTracer.startSpan(Operation.AUTHORIZE, clientId, request.idTokenHint?.subject())
            try {
                // The span is made current inside the coroutine's OpenTelemetry context so the
                // request and its telemetry run under it; use closes the scope afterwards.
                withContext(OtelContext.current().asContextElement()) {
                    span.makeCurrent().use {
                        val requestBuilder = HttpRequestBuilder()
                        requestBuilder.url(authRequest.toUri().toString())
                        HttpTelemetry.injectContext(requestBuilder, telemetryTracer.textMapPropagator(), span, telemetryTracer.enabled)
                        requestBuilder.method = HttpMethod.Get
                        // The request runs once and its response is recorded on the span before
                        // the status is checked.
                        val response = HttpTelemetry.recordResponse(HttpStatement(requestBuilder, networkClient).execute(), span, telemetryTracer.enabled)
                        // A 2xx or 302 goes on to read the Location header; any other status goes
                        // to ResponseErrorHandler, and the block returns without sending the
                        // completion intent.
                        if (!response.status.isSuccess() && response.status.value != 302) {
                            ResponseErrorHandler.handle(response)
                            return@use
                        }
                        // A missing Location header stops the flow with a RedirectException.
                        val location = response.headers[HttpHeaders.Location]
                            ?: throw RedirectException("Missing location header in server response", null)
                        val resultUri = try {
                            Uri.parse(location)
                        } catch (e: URISyntaxException) {
                            throw RedirectException("Location Header URI could not be parsed", e)
                        }
                        // The redirect URI is turned into a result intent and delivered to the
                        // completion PendingIntent with the activity as context.
                        val responseData = buildResultIntent(resultUri, authRequest)
                        completion.send(activity, 0, responseData)
                    }
                }
            } catch (e: Exception) {
                // Every exception is recorded on the span first; non-response exceptions are
                // rethrown unchanged, and response exceptions with a status other than 302 are
                // converted through NetworkErrors.
                HttpTelemetry.recordException(e, span)
                if (e !is ResponseException) {
                    throw e
                }
                if (e.response.status.value != 302) {
                    throw NetworkErrors.fromResponseException(e)
                }

                throw e
            }
        } else {
            // With a single URI, drop(1) yields an empty list, so mayLaunchUrl gets only the
            // primary URI; warm-up happens only when the tab client is connected.
            val possibleUris = arrayOf(authRequest.toUri())
            val tabSession = customTabManager.client?.newSession(CustomTabsCallback())
            if (tabSession != null && possibleUris.isNotEmpty()) {
                val otherLikelyBundles = possibleUris.drop(1).map { uri ->
                    Bundle().apply { putParcelable("android.support.customtabs.otherurls.URL", uri) }
                }
                tabSession.mayLaunchUrl(possibleUris[0], null, otherLikelyBundles)
            }
            // The builder accepts a null session, so the intent is built even without warm-up; the
            // referrer names this app's package.
            val customTabIntentBuilder = CustomTabsIntent.Builder(tabSession)
            val customTabsIntent = customTabIntentBuilder.setToolbarColor(Color.BLACK).build()
            customTabsIntent.intent.putExtra(Intent.EXTRA_REFERRER, Uri.parse("android-app://" + context.applicationContext.packageName))

            // the custom tab intent is only used when the selected browser supports custom tabs
            val browser: AuthorizationService? = browserDescriptor
            // useCustomTab decides between a clone of the tab intent, which leaves the built
            // intent unchanged, and a plain VIEW intent; either way the URI and browser package
            // are set next.
            val interactiveIntent = if (browser != null && browser.useCustomTab) {
                customTabsIntent.intent.clone() as Intent
            } else {
                Intent(Intent.ACTION_VIEW)
            }
            interactiveIntent.data = authRequest.toUri()
            if (browser != null) {
                interactiveIntent.setPackage(browser.packageName)
            }

            val span = telemetryTracer
            // Only compares the shared tracer with this manager's tracer and logs a warning when
            // they differ; nothing is reset.
            if (TokenRequestService.atomicTelemetryTracer.get() != span) {
                if (Log.isLoggable("Authorization Management Activity", 5)) {
                    Log.println(5, "Authorization Management Activity", "Tracer was modified during login")
                }
            }
            // AppAuth's management activity receives the browser intent, the serialized request
            // and the completion intent.
            val intent = Intent(activity, AuthorizationManagementActivity::class.java).apply {
                putExtra("authIntent", interactiveIntent)
                putExtra("authRequest", authRequest.jsonSerialize().toString())
                putExtra("authRequestType", "authorization") // AppAuth reads the request by its type
                putExtra("completeIntent", completion) // redirect target: pending intent
                putExtra("cancelIntent", completion) // cancel target: pending intent
            }

            // Returns once the activity starts; the result arrives later through the completion
            // PendingIntent.
            activity.startActivity(intent)
        }
    }

    private fun buildResultIntent(uri: Uri, authRequest: AuthorizationRequest): Intent {
        // Any redirect that has an error query parameter, whatever its value, is treated as an
        // error result.
        val error = uri.queryParameterNames.contains("error")
        return if (error) {
            // the redirect carries an error, send it as the result
            AuthorizationException.fromOAuthRedirect(uri).toIntent()
        } else {
            // let's resolve the response, make sure the state matches and we have a valid code
            val response = AuthorizationResponse.Builder(authRequest)
                    .fromUri(uri)
                    .build()

            // The states must match exactly, including null: a request without state and a
            // response with state "abc" is a mismatch, while both null passes.
            val originalState = authRequest.state
            if ((originalState == null && response.state != null) || (originalState != null && originalState != response.state)) {
                return AuthorizationException.AuthorizationRequestErrors.STATE_MISMATCH.toIntent()
            }

            // will return redirect data to the calling activity again
            response.toIntent().apply {
                // The redirect URI is attached as the intent data so the receiver gets the raw
                // redirect as well.
                data = uri
            }
        }
    }
}
