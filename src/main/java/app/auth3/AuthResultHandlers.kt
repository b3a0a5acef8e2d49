package app.auth3

import android.app.Application
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import app.auth2.AuthClient
import app.auth2.getAuthenticationTime
import app.error.AppError
import app.error.ContextError
import jp.belvevio.edyapp.android.common.livedata.DataWithError
import jp.belvevio.edyapp.android.common.livedata.RawDataWithError
import jp.belvevio.edyapp.android.common.livedata.ResultDataWhenSuccess
import jp.belvevio.edyapp.android.crashlytics.exception.UnexpectedCaseException
import r10.one.auth.ArtifactResponse
import r10.one.auth.findCookieValue
import r10.one.auth.findTokenForAudience
import java.util.Date

/*
 * The callbacks UserAuthorizationViewModel hands to the sign-in client: they put the outcome of a
 * login, a re-authentication or an artifact request into the view model's LiveData.
 */

/** The RA cookie of a login's artifact reply, or its error, into raCookieData. */
internal class RequestCallback(private val viewModel: UserAuthorizationViewModel) : (RawDataWithError<ArtifactResponse?>) -> Unit {
    override fun invoke(result: RawDataWithError<ArtifactResponse?>) {
        viewModel.raCookieData.postValue(cookieOf(viewModel, result))
    }
}

/** The exchange token of a login's artifact reply, or its error, into exchangeTokenData. */
internal class EventTracker(private val viewModel: UserAuthorizationViewModel) : (RawDataWithError<ArtifactResponse?>) -> Unit {
    override fun invoke(result: RawDataWithError<ArtifactResponse?>) {
        viewModel.exchangeTokenData.postValue(tokenOf(viewModel, result))
    }
}

/** The RA cookie of a re-authentication into additionalRaCookieData. */
internal class RaCookieRequestCallback(private val viewModel: UserAuthorizationViewModel) : (RawDataWithError<ArtifactResponse?>) -> Unit {
    override fun invoke(result: RawDataWithError<ArtifactResponse?>) {
        viewModel.additionalRaCookieData.postValue(cookieOf(viewModel, result))
    }
}

/** The exchange token of a re-authentication into additionalExchangeTokenData. */
internal class EventSink(private val viewModel: UserAuthorizationViewModel) : (RawDataWithError<ArtifactResponse?>) -> Unit {
    override fun invoke(result: RawDataWithError<ArtifactResponse?>) {
        viewModel.additionalExchangeTokenData.postValue(tokenOf(viewModel, result))
    }
}

private fun cookieOf(viewModel: UserAuthorizationViewModel, result: RawDataWithError<ArtifactResponse?>): RawDataWithError<String?> {
    val artifact = result.data ?: return RawDataWithError(result.toAppError(viewModel.getApplication<Application>()))
    return RawDataWithError(artifact.findCookieValue(), null)
}

private fun tokenOf(viewModel: UserAuthorizationViewModel, result: RawDataWithError<ArtifactResponse?>): DataWithError<r10.one.auth.Token?> {
    val application = viewModel.getApplication<Application>()
    val artifact = result.data ?: return DataWithError(result.toAppError(application))
    return try {
        DataWithError(artifact.findTokenForAudience(application.getString(jp.belvevio.edyapp.R.string.userauthorization_edy_android_title)), null)
    } catch (e: NoSuchElementException) {
        DataWithError(ContextError(application, e))
    }
}

/**
 * Outcome of a re-authentication: null when the same member signed in again, otherwise the error
 * to report. Either way it goes out through dispatchResult, with the tokens asked for.
 */
internal class AuthSuccessHandler(private val viewModel: UserAuthorizationViewModel) : (AppError?) -> Unit {
    override fun invoke(error: AppError?) {
        viewModel.dispatchResult(
            if (error == null) DataWithError(ResultDataWhenSuccess.SUCCESS, null) else DataWithError(error)
        )
    }
}

/** A re-authentication that cannot be checked (no subject or sign-in time to compare) fails. */
internal class AuthFailureHandler(
    private val viewModel: UserAuthorizationViewModel,
    private val successHandler: AuthSuccessHandler,
) : () -> Unit {
    override fun invoke() {
        successHandler.invoke(
            ContextError(viewModel.getApplication<Application>(), UnexpectedCaseException("The re-authenticated member could not be checked."))
        )
    }
}

/**
 * After the sign-out that follows a re-authentication by another member: reports that the
 * re-authentication failed (or the sign-out's own error).
 */
internal class SessionTracker(
    private val viewModel: UserAuthorizationViewModel,
    private val successHandler: AuthSuccessHandler,
) : (DataWithError<ResultDataWhenSuccess?>) -> Unit {
    override fun invoke(result: DataWithError<ResultDataWhenSuccess?>) {
        val application = viewModel.getApplication<Application>()
        successHandler.invoke(
            if (result.data != null) ContextError(application, UnexpectedCaseException("Another member signed in."))
            else result.toAppError(application)
        )
    }
}

/** After a sign-out's session clearing: hands the sign-out's own result to the caller. */
internal class LogoutResultHandler(
    private val logoutResult: DataWithError<ResultDataWhenSuccess?>,
    private val completionHandler: ((DataWithError<ResultDataWhenSuccess?>) -> Unit)?,
) : (DataWithError<ResultDataWhenSuccess?>) -> Unit {
    override fun invoke(cleared: DataWithError<ResultDataWhenSuccess?>) {
        completionHandler?.invoke(logoutResult)
    }
}

/**
 * A subject set for re-authentication: notes the time, then mediates a login of that member
 * (password asked again, no terms check).
 */
internal class AuthSubjectObserver(
    private val viewModel: UserAuthorizationViewModel,
    private val activity: FragmentActivity,
) : Observer<Any> {
    override fun onChanged(value: Any) {
        viewModel.additionalAuthTime.value =
            viewModel.currentIdToken()?.let { getAuthenticationTime(it) } ?: Date()
        viewModel.additionalAuthInProgress.value = true
        viewModel.mediate(
            AuthClient.MediationOptions(
                activity,
                viewModel.preferredAccount.value,
                false,
                true,
                false,
            )
        )
    }
}
