/*
 * Drives user sign-in for a screen. It covers a normal login through a mediated login activity,
 * and an additional or re-login that checks the signed-in account and its authentication time. It
 * also runs biometric prompts, session creation, token refresh and token revocation. Results live
 * in LiveData taken from the SavedStateHandle, so they survive process recreation and screens
 * observe them rather than receiving return values. beginMediation must run first from the
 * activity, because it registers the activity-result launcher and stores the result lambda that
 * mediate later needs. After a login result, each requested token kind (RA cookie, exchange token)
 * is fetched through the client's authScope and posted to its own LiveData, separately for the
 * normal and the additional flow.
 */
package app.auth3

import android.app.Application
import androidx.biometric.BiometricPrompt
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import app.activityresult.LoginContract
import app.auth.request.ServiceException
import app.auth2.AuthClient
import app.auth2.CreateSessionResolver
import app.auth2.AppAuthErrorInfo.ErrorMessageException
import app.auth2.LoginActivityResultHandler
import app.auth2.LoginLaunchLambda
import app.auth2.refreshToken
import app.auth2.revokeToken
import app.auth2.getAuthenticationTime
import app.auth2.getPreferredUsername
import app.biometric.BiometricAuth
import app.biometric.BiometricAuthCallback
import app.error.AppError
import app.crash.ErrorReporter
import jp.belvevio.edyapp.R
import jp.belvevio.edyapp.android.common.livedata.DataWithError
import jp.belvevio.edyapp.android.common.livedata.OneTimeWrapper
import jp.belvevio.edyapp.android.common.livedata.RawDataWithError
import jp.belvevio.edyapp.android.common.livedata.ResultDataWhenSuccess
import jp.belvevio.edyapp.android.crashlytics.exception.UnexpectedCaseException
import kotlinx.coroutines.launch
import livedata.LambdaObserver
import livedata.OneTimeScopeHandler
import r10.one.auth.ArtifactResponse
import r10.one.auth.Token
import r10.one.auth.findCookieValue
import r10.one.auth.findTokenForAudience
import r10.one.auth.idtoken.IDToken
import java.util.Date
import kotlin.coroutines.suspendCoroutine

/**
 * Normal-login state and additional-login state are held in separate LiveData groups; logout and
 * clearSession empty both groups before they talk to the client.
 */
class UserAuthorizationViewModel(
    application: Application,
    state: SavedStateHandle
) : AndroidViewModel(application) {

    /**
     * 認証処理を行うクライアント。
     */
    private val mediationLazy = lazy { AuthClient(application) }

    /**
     * EXCHANGE-TOKEN取得時に指定する文字列。
     */
    private val titleLazy =
        lazy { application.getString(R.string.userauthorization_edy_android_title) }

    /**
     * Creates the AuthClient on the first call and returns that same instance afterwards, since
     * mediationLazy is a Kotlin lazy in its default synchronized mode.
     */
    internal fun getMediator() = mediationLazy.value

    /**
     * セッション作成の結果。
     */
    val createSessionResult: MutableLiveData<DataWithError<ResultDataWhenSuccess?>?> =
        state.getLiveData("RESULT_OF_CREATE_SESSION")

    /**
     * RA cookie string for the normal login; null means it was cleared or not fetched yet, and an
     * AppError is posted here instead of data when the login result had none.
     */
    val raCookieData: MutableLiveData<RawDataWithError<String?>?> =
        state.getLiveData("RA_COOKIE")

    /**
     * Exchange token for the normal login; onResult hands EventTracker to authenticateAsync for
     * it, or posts an error here directly when the login result has no data.
     */
    val exchangeTokenData: MutableLiveData<DataWithError<Token?>?> =
        state.getLiveData("EXCHANGE_TOKEN")

    /**
     * 通常のログイン時に、取得するトークンの種類。
     */
    val credentialTypes: MutableLiveData<Set<LoginTokenType>> =
        state.getLiveData("CREDENTIAL_TYPE_DURING_NORMAL_LOGIN", emptySet<LoginTokenType>())

    /**
     * 通常のログインの認証時刻
     */
    val normalLoginAuthTime: MutableLiveData<Date?> =
        state.getLiveData("NORMAL_LOGIN_WITH_PASSWORD_AUTHENTICATION_BEFORE_AUTH_TIME", null)

    /**
     * 追加認証の結果。
     */
    val additionalAuthResult: MutableLiveData<DataWithError<ResultDataWhenSuccess?>?> =
        state.getLiveData("ADDITIONAL_AUTHENTICATION_RESULT", null)

    /**
     * 追加認証時のRA-COOKIE。
     */
    val additionalRaCookieData: MutableLiveData<RawDataWithError<String?>?> =
        state.getLiveData("ADDITIONAL_AUTHENTICATED_RA_COOKIE")

    /**
     * 追加認証時のEXCHANGE-TOKEN。
     */
    val additionalExchangeTokenData: MutableLiveData<DataWithError<Token?>?> =
        state.getLiveData("ADDITIONAL_AUTHENTICATED_EXCHANGE_TOKEN")

    /**
     * 追加認証の実行中フラグ
     */
    val additionalAuthInProgress: MutableLiveData<Boolean> =
        state.getLiveData("ADDITIONAL_AUTHENTICATION_IN_PROGRESS", false)

    /**
     * 追加認証時に、取得するトークンの種類。
     */
    val additionalCredentialTypes: MutableLiveData<Set<LoginTokenType>> =
        state.getLiveData("CREDENTIAL_TYPE_DURING_ADDITIONAL_AUTHENTICATION", emptySet<LoginTokenType>())

    /**
     * 追加認証時にログインする対象のIdToken[preferred_username]。
     */
    val preferredAccount: MutableLiveData<String?> =
        state.getLiveData(
            "ADDITIONAL_AUTHENTICATION_PREFERRED_ACCOUNT",
            null,
        )

    /**
     * 追加認証時にログインする対象のIdToken[sub]。
     */
    val authSubject: MutableLiveData<OneTimeWrapper<String?>?> =
        state.getLiveData(
            "ADDITIONAL_AUTHENTICATION_SUBJECT",
            null
        )

    /**
     * 追加認証時の認証時刻。
     */
    val additionalAuthTime: MutableLiveData<Date?> =
        state.getLiveData("ADDITIONAL_AUTHENTICATION_BEFORE_AUTH_TIME", null)

    /**
     * メディエーションが行われたかどうかのフラグ
     */
    val hasBeenMediated: MutableLiveData<Boolean> =
        state.getLiveData("HAS_NOW_BEEN_MEDIATED", false)

    /**
     * 生体認証APIをラップしたオブジェクト。
     */
    val biometricAuth = BiometricAuth()

    /**
     * 生体認証が利用可能かどうかを保持
     */
    val biometricStatusLazy = lazy { MutableLiveData<Boolean>() }

    /**
     * Asking for the key creates its entry in the SavedStateHandle at construction; the returned
     * LiveData is not kept.
     */
    init {
        state.getLiveData<Any?>("ID_TOKEN_SUMMARY")
    }

    /**
     * 現在、保持しているIDトークンを返す。
     */
    fun currentIdToken(): IDToken? =
        getMediator().artifact?.getIdToken()

    /**
     * 追加認証の結果を確認する。
     *
     * 前回と同じアカウントで、前回より後に認証されていれば成功とする。
     *
     * @param result 認証の結果
     */
    internal fun processAuthResult(result: DataWithError<ResultDataWhenSuccess?>) {
        // Only a result with data goes on to the account check; a result without data becomes an
        // AppError and goes to dispatchResult, which posts it and handles the requested token
        // kinds.
        val sessionData: ResultDataWhenSuccess? = result.data
        val application = getApplication<Application>()
        if (sessionData != null) {
            val successHandler = AuthSuccessHandler(this)
            val failureHandler = AuthFailureHandler(this, successHandler)

            // The current token's c() value and authentication time are compared with authSubject
            // and additionalAuthTime; if either token value is missing the comparison cannot run
            // and failureHandler is invoked instead.
            val idTokenSubject: String? = currentIdToken()?.c()
            val loginIdTokenAuthTime: Date? = currentIdToken()?.getAuthenticationTime()
            if (idTokenSubject != null && loginIdTokenAuthTime != null) {

                val loginAccount: String? = authSubject.value?.value
                val additionalLoginAuthTime: Date? = additionalAuthTime.value
                if (loginAccount != null && additionalLoginAuthTime != null) {

                    // 前回ログインしたアカウントと同じ
                    if (loginAccount == idTokenSubject) {

                        // 前回の認証時刻より後に認証されていれば成功
                        if (additionalLoginAuthTime < loginIdTokenAuthTime) {
                            // Example: additionalAuthTime recorded at 10:00 and the current token
                            // authenticated at 10:05 gives 10:00 < 10:05, so successHandler gets
                            // null as its error; equal times take the else branch and report
                            // AuthTimeNotUpdated.
                            successHandler.invoke(null)
                        } else {
                            successHandler.invoke(
                                ErrorMessageException.AuthTimeNotUpdated
                                    .generateError(application)
                            )
                        }
                    } else {
                        // 前回ログインしたアカウントと異なるのでログアウトする
                        logout(SessionTracker(this, successHandler))
                    }
                } else {
                    // Reached when authSubject or additionalAuthTime holds no value, so there is
                    // no earlier login to compare against.
                    failureHandler.invoke()
                }

            } else {
                failureHandler.invoke()
            }
        } else {
            val appError = result.toAppError(application)
            dispatchResult(
                result = DataWithError(appError)
            )
        }
    }

    /**
     * メディエーションと生体認証の準備を行う。
     */
    fun beginMediation(activity: FragmentActivity) {

        (getMediator().loginLauncher).apply {

            // The second argument is stored as hasBeenMediated. The lambda uses setValue on
            // several LiveData, so it must run on the main thread, while createSessionResult is
            // posted and reaches observers later.
            val onResult = { authResult: DataWithError<ResultDataWhenSuccess?>, b: Boolean ->

                val reason = authResult.data ?: authResult.toAppError(getApplication<Application>())

                reason.toString()

                hasBeenMediated.value = b

                createSessionResult.postValue(authResult)

                // 必要なトークンを取得してLiveDataに流し込む。
                credentialTypes.value?.let { requestedTypes ->
                    var tokenTypes = requestedTypes
                    tokenTypes.toString()
                    val application = getApplication<Application>()

                    // RACookie
                    if (tokenTypes.contains(LoginTokenType.RA_COOKIE)) {
                        // Each requested kind is handled once and then removed from the set.
                        // Example: {RA_COOKIE, EXCHANGE_TOKEN} with a failed result posts an error
                        // to both raCookieData and exchangeTokenData and leaves credentialTypes
                        // empty.
                        if (authResult.data != null) {
                            getMediator().authScope.apply {
                                authenticateAsync(RequestCallback(this@UserAuthorizationViewModel))
                            }
                        } else {
                            raCookieData.postValue(RawDataWithError(authResult.toAppError(application)))
                        }
                        tokenTypes = tokenTypes - LoginTokenType.RA_COOKIE
                    }

                    // ExchangeToken
                    if (tokenTypes.contains(LoginTokenType.EXCHANGE_TOKEN)) {
                        if (authResult.data != null) {
                            getMediator().authScope.apply {
                                authenticateAsync(EventTracker(this@UserAuthorizationViewModel))
                            }
                        } else {
                            exchangeTokenData.postValue(DataWithError(authResult.toAppError(application)))
                        }
                        tokenTypes = tokenTypes - LoginTokenType.EXCHANGE_TOKEN
                    }

                    // Writing the reduced set back means a later result does not fetch the same
                    // kinds again until authenticate sets them anew.
                    credentialTypes.value = tokenTypes
                }

                if (additionalAuthInProgress.value == true) {
                    // A mediated result also goes through the additional-login account check only
                    // while additionalAuthInProgress is true.
                    processAuthResult(result = authResult)
                }
            }

            // mediate reads onResult and launcher from loginLauncher; without this call it reports
            // an UnexpectedCaseException and launches nothing.
            this.onResult = onResult
            // registerForActivityResult has to be called before the activity reaches STARTED, so
            // beginMediation belongs in the activity's creation path.
            launcher = activity.registerForActivityResult(
                LoginContract(),
                LoginActivityResultHandler(client, this, onResult)
            )

            biometricAuth.attach(activity)
        }

        // Observing with the activity as owner stops delivery once it is destroyed; login reposts
        // authSubject to make this observer react again.
        authSubject.observe(
            activity,
            LambdaObserver(OneTimeScopeHandler("", AuthSubjectObserver(this, activity))) as androidx.lifecycle.Observer<OneTimeWrapper<String?>?>
        )
    }

    /**
     * 保持している結果を消し、セッションを破棄する。
     */
    fun clearSession(completionHandler: (DataWithError<ResultDataWhenSuccess?>) -> Unit) {

        // setValue here needs the main thread; normal and additional results are both emptied
        // before the refresh starts, so observers never see results from the old session while it
        // runs.
        createSessionResult.value = null
        raCookieData.value = null
        exchangeTokenData.value = null

        // 追加認証側も消す
        additionalAuthResult.value = null
        additionalRaCookieData.value = null
        additionalExchangeTokenData.value = null

        (getMediator().loginLauncher).apply {

            // A ServiceException from the refresh is reported to the caller as SUCCESS, so the
            // clearing still counts as done; any other failure is passed on as an AppError with no
            // data.
            val onCleared = { result: DataWithError<ResultDataWhenSuccess?> ->
                if (result.data != null) {
                    completionHandler.invoke(result)
                } else {
                    val appError: AppError = result.toAppError(getApplication<Application>())

                    if (appError.cause is ServiceException) {
                        completionHandler.invoke(DataWithError(ResultDataWhenSuccess.SUCCESS, null))
                    } else {
                        completionHandler.invoke(DataWithError(appError))
                    }
                }
            }
            // refreshToken runs inside client.launch and reports only through onCleared, so
            // clearSession itself returns before the outcome is known.
            client.launch { refreshToken(client, onCleared) }
        }
    }

    /**
     * ログアウトし、その後セッションを破棄する。
     */
    fun logout(completionHandler: ((DataWithError<ResultDataWhenSuccess?>) -> Unit)?) {

        // Same clearing as in clearSession, which runs once more after the revoke reports.
        createSessionResult.value = null
        raCookieData.value = null
        exchangeTokenData.value = null

        // 追加認証側も消す
        additionalAuthResult.value = null
        additionalRaCookieData.value = null
        additionalExchangeTokenData.value = null

        (getMediator().loginLauncher).apply {

            // After revokeToken reports, clearSession refreshes the token, and its outcome goes to
            // LogoutResultHandler, built from the revoke result and the caller's handler, which
            // may be null.
            val onLoggedOut = { result: DataWithError<ResultDataWhenSuccess?> ->
                clearSession(LogoutResultHandler(result, completionHandler))
            }
            client.launch { revokeToken(client, onLoggedOut) }
        }
    }

    /**
     * 追加認証の結果を反映し、必要なトークンを取得する。
     */
    internal fun dispatchResult(result: DataWithError<ResultDataWhenSuccess?>) {
        // The result is posted before any check, so observers of additionalAuthResult see it even
        // when no token kinds are requested.
        additionalAuthResult.postValue(result)

        // 追加の認証がかかわらないなら何もしない
        var authNeedsData = additionalCredentialTypes.value ?: return

        authNeedsData.toString()
        val application = getApplication<Application>()

        // RACookie
        if (authNeedsData.contains(LoginTokenType.RA_COOKIE)) {
            // Same consume-and-remove pattern as in beginMediation's onResult, but with
            // RaCookieRequestCallback and EventSink, writing to the additional LiveData.
            if (result.data != null) {
                getMediator().authScope.apply {
                    authenticateAsync(RaCookieRequestCallback(this@UserAuthorizationViewModel))
                }
            } else {
                additionalRaCookieData.postValue(RawDataWithError(result.toAppError(application)))
            }
            authNeedsData = authNeedsData - LoginTokenType.RA_COOKIE
        }

        // ExchangeToken
        if (authNeedsData.contains(LoginTokenType.EXCHANGE_TOKEN)) {
            if (result.data != null) {
                getMediator().authScope.apply {
                    authenticateAsync(EventSink(this@UserAuthorizationViewModel))
                }
            } else {
                additionalExchangeTokenData.postValue(DataWithError(result.toAppError(application)))
            }
            authNeedsData = authNeedsData - LoginTokenType.EXCHANGE_TOKEN
        }

        // setValue on these two fields means dispatchResult must run on the main thread; the
        // biometric path calls it from viewModelScope, whose dispatcher is the main one.
        additionalAuthInProgress.value = false
        additionalCredentialTypes.value = authNeedsData

    }

    /**
     * 再ログイン・追加ログインを行う
     *
     * @param credentialTypes このログインで取得するトークンの種類
     * @param identifyTargetUser trueなら、保持している対象ユーザーの情報を消してから行う
     * @param isBiometricTypesOnly 生体認証でログインするかどうか
     * @param promptInfo 生体認証ダイアログの設定。nullなら既定の文言を使う
     */
    @JvmOverloads
    fun login(
        credentialTypes: Set<LoginTokenType> = setOf(
            LoginTokenType.RA_COOKIE,
            LoginTokenType.EXCHANGE_TOKEN
        ),
        identifyTargetUser: Boolean = false,
        isBiometricTypesOnly: Boolean = false,
        promptInfo: BiometricPrompt.PromptInfo? = null
    ) {

        // Resetting the flag, the requested kinds and the previous result first keeps a new login
        // from being read against values of an earlier one.
        additionalAuthInProgress.value = false

        // 取得したいトークンの種類をセットする。
        additionalCredentialTypes.value = credentialTypes

        additionalAuthResult.value = null

        // Only the LiveData of requested kinds are cleared; a kind not requested keeps its earlier
        // value.
        if (additionalCredentialTypes.value!!.contains(LoginTokenType.RA_COOKIE)) {
            additionalRaCookieData.value = null
        }

        if (additionalCredentialTypes.value!!.contains(LoginTokenType.EXCHANGE_TOKEN)) {
            additionalExchangeTokenData.value = null
        }

        if (isBiometricTypesOnly) {
            // 生体認証を試す
            viewModelScope.launch {
                // suspendCoroutine waits until BiometricAuthCallback resumes the continuation with
                // a result; if biometricAuth is not initialized, check throws
                // IllegalStateException inside the launched coroutine.
                val bioResult: DataWithError<ResultDataWhenSuccess?> =
                    suspendCoroutine { continuation ->
                        check(biometricAuth.isInitialized) {
                            "Please call initBiometricAuthBeforeOnStart() in onCreate()"
                        }
                        val fragmentActivity = biometricAuth.fragmentActivity
                        val biometricPrompt = BiometricPrompt(
                            fragmentActivity,
                            BiometricAuthCallback(continuation, biometricAuth)
                        )
                        // When no promptInfo is given a default one is built; the negative button
                        // text is required because PromptInfo.Builder.build rejects a prompt
                        // without it unless device credentials are allowed.
                        val info = promptInfo ?: BiometricPrompt.PromptInfo.Builder()
                            .setTitle(biometricAuth.fragmentActivity.getString(R.string.biometric_prompt_title))
                            .setSubtitle(biometricAuth.fragmentActivity.getString(R.string.biometric_prompt_subtitle))
                            .setNegativeButtonText(
                                biometricAuth.fragmentActivity.getString(R.string.biometric_prompt_negative_button)
                            )
                            .build()
                        biometricPrompt.authenticate(info)
                    }

                // 生体認証結果の反映
                dispatchResult(result = bioResult)
            }
            // Returning here keeps the biometric path from also running the target-user lookup
            // below.
            return
        }

        // Clearing both values forces the lookup below to choose the target user again.
        if (identifyTargetUser) {
            authSubject.value = null
            preferredAccount.value = null
        }

        // With no stored target user, one is taken from the current ID token or a new session is
        // created; with one, the same value is reposted in a fresh OneTimeWrapper so the observer
        // set up in beginMediation fires again.
        if (authSubject.value == null) {

            // onDone acts only on a result without data, sending it to processAuthResult, which
            // turns it into an error for dispatchResult; a SUCCESS result leaves it idle.
            val onDone: (DataWithError<ResultDataWhenSuccess?>) -> Unit =
                { authResult: DataWithError<ResultDataWhenSuccess?> ->
                    if (authResult.data == null) {
                        processAuthResult(authResult)
                    }
                }

            // 保持しているIDトークンがあれば、その対象ユーザーを使う
            val idToken = currentIdToken()
            if (idToken != null) {
                val subject: String? = idToken.c()
                if (subject != null) {
                    val account: String? = currentIdToken()?.getPreferredUsername()
                    // postValue delivers authSubject later while preferredAccount is set at once,
                    // so observers can see the account before the subject.
                    authSubject.postValue(OneTimeWrapper(subject))
                    preferredAccount.value = account
                    onDone.invoke(DataWithError(ResultDataWhenSuccess.SUCCESS, null))
                    return
                }
            }

            // CreateSessionResolver gets a SessionResultHandler wrapping onDone; the future from
            // getFuture is not kept, and the outcome arrives through that handler.
            getMediator().loginLauncher.apply {
                val sessionHandler = SessionResultHandler(this@UserAuthorizationViewModel, onDone)
                CallbackToFutureAdapter.getFuture(CreateSessionResolver(client, this, sessionHandler))
            }
        } else {
            authSubject.postValue(OneTimeWrapper(authSubject.value?.value, HashSet()))
        }
    }

    /**
     * メディエーションを開始する。
     */
    fun mediate(mediationOptions: AuthClient.MediationOptions) {

        val authScope = (getMediator().loginLauncher)
        authScope.apply {
            val resultHandler = onResult
            val resultLauncher = launcher

            // Both values come from beginMediation; if it has not run, the failure is reported
            // through ErrorReporter and no login is launched.
            if (resultHandler != null && resultLauncher != null) {

                mediationOptions.toString()

                client.launch {
                    LoginLaunchLambda(client, mediationOptions, resultLauncher, resultHandler)()
                }
            } else {
                val exception =
                    UnexpectedCaseException("Mediation is impossible, please call initialSetupOfMediation first.")
                exception.stackTraceToString()
                ErrorReporter.get().report(exception)
            }
        }
    }

    /**
     * セッションを作成する。
     */
    @JvmOverloads
    fun createSession(completionHandler: ((DataWithError<ResultDataWhenSuccess?>) -> Unit)? = null) {
        getMediator().loginLauncher.apply {
            // The caller learns the outcome only through completionHandler, and nothing at all
            // when it is null.
            CallbackToFutureAdapter.getFuture(
                CreateSessionResolver(client, this) { result: DataWithError<ResultDataWhenSuccess?> ->
                    completionHandler?.invoke(result)
                }
            )
        }
    }

    /**
     * EXCHANGE-TOKENを取得して渡す
     */
    fun fetchToken(completionHandler: ((DataWithError<Token?>) -> Unit)?) {
        getMediator().authScope.apply {

            this.authenticateAsync { result: RawDataWithError<ArtifactResponse?> ->

                val artifactResponse = result.data

                val dataResult: DataWithError<Token?> = if (artifactResponse != null) {
                    // The token is chosen by the audience string read from titleLazy; a failed
                    // call yields an AppError with no data.
                    DataWithError(artifactResponse.findTokenForAudience(titleLazy.value), null)
                } else {
                    DataWithError(result.toAppError(getApplication<Application>()))
                }

                completionHandler?.invoke(dataResult)
            }
        }
    }

    /**
     * 通常のログインの認証を行う。
     *
     * @param activity メディエーションを行う画面
     * @param identifyTargetUser メディエーションの設定に渡す値
     * @param isBiometricTypesOnly メディエーションの設定に渡す値
     * @param credentialTypes このログインで取得するトークンの種類
     */
    @JvmOverloads
    fun authenticate(
        activity: FragmentActivity,
        identifyTargetUser: Boolean = false,
        isBiometricTypesOnly: Boolean = false,
        credentialTypes: Set<LoginTokenType> = setOf(
            LoginTokenType.RA_COOKIE,
            LoginTokenType.EXCHANGE_TOKEN
        )
    ) {

        // The auth time, the mediation flag and the requested kinds are reset before mediating, so
        // observers do not see values left from an earlier login while this one runs.
        normalLoginAuthTime.value = null

        hasBeenMediated.value = false
        this.credentialTypes.value = credentialTypes
        // As in login, only the LiveData of requested kinds are cleared.
        if (this.credentialTypes.value!!.contains(LoginTokenType.RA_COOKIE)) {
            raCookieData.value = null
        }
        if (this.credentialTypes.value!!.contains(LoginTokenType.EXCHANGE_TOKEN)) {
            exchangeTokenData.value = null
        }

        // The flags are passed on into MediationOptions as given; the result comes back through
        // the onResult lambda stored by beginMediation.
        mediate(
            mediationOptions = AuthClient.MediationOptions(
                activity,
                null,
                true,
                identifyTargetUser,
                isBiometricTypesOnly
            )
        )
    }

    /**
     * 認証結果から文字列を取得して渡す
     */
    fun fetchArtifactString(completionHandler: ((RawDataWithError<String?>) -> Unit)?) {
        getMediator().authScope.apply {

            this.authenticateAsync { result: RawDataWithError<ArtifactResponse?> ->

                val artifactResponse = result.data

                // findCookieValue takes the cookie string out of the artifact; a failed call
                // yields an AppError with no data.
                val dataResult: RawDataWithError<String?> = if (artifactResponse != null) {
                    RawDataWithError(artifactResponse.findCookieValue(), null)
                } else {
                    RawDataWithError(result.toAppError(getApplication<Application>()))
                }

                completionHandler?.invoke(dataResult)
            }
        }
    }

    /**
     * RA-COOKIEのみを取得する認証を行う。
     */
    fun startRaCookieMediation(activity: FragmentActivity) {
        // Requesting only RA_COOKIE leaves exchangeTokenData untouched and skips the
        // exchange-token fetch when the result arrives.
        val whatTokenYouWouldLikeHaveType = setOf(LoginTokenType.RA_COOKIE)
        authenticate(
            activity,
            false,
            false,
            whatTokenYouWouldLikeHaveType
        )
    }

    /**
     * Normal login asking both tokens (RA-COOKIE and EXCHANGE-TOKEN), as [authenticate] with its
     * defaults: the device-change screen starts its sign-in by this name.
     */
    fun authorize(activity: FragmentActivity) = authenticate(activity)

    /**
     * Normal login asking the RA-COOKIE only, as [startRaCookieMediation]: the online-account screen
     * starts its sign-in by this name.
     */
    fun startAuthorization(activity: FragmentActivity) = startRaCookieMediation(activity)

    /**
     * 生体認証が利用可能かどうかを確認する。
     */
    fun checkBiometricStatus() {
        // Enroll settings are opened before the status is read; UNKNOWN counts as available, so
        // only the other statuses post false.
        viewModelScope.launch {
            biometricAuth.openEnrollSettings()

            val biometricStatus =
                biometricAuth.checkStatus()

            biometricStatusLazy.value.postValue(
                biometricStatus == BiometricAuth.BiometricStatus.BIOMETRICS_STATUS_AVAILABLE ||
                    biometricStatus == BiometricAuth.BiometricStatus.BIOMETRICS_STATUS_UNKNOWN
            )
        }
    }

    /**
     * 取得するトークンの種類。
     */
    enum class LoginTokenType {
        RA_COOKIE,
        EXCHANGE_TOKEN
    }
}
