/*
 * Turns the result of creating a session into the result passed to the callback. Non-null data
 * counts as success and then needs the subject from the current ID token. If the token or subject
 * is missing, the case is reported to ErrorReporter and the callback gets a ContextError.
 * Otherwise the preferred account and subject are stored on the view model before the callback
 * gets SUCCESS. A result with null data is converted with toAppError and passed on.
 */
package app.auth3

import android.app.Application
import app.auth2.getPreferredUsername
import app.crash.ErrorReporter
import app.error.ContextError
import jp.belvevio.edyapp.android.common.livedata.DataWithError
import jp.belvevio.edyapp.android.common.livedata.OneTimeWrapper
import jp.belvevio.edyapp.android.common.livedata.ResultDataWhenSuccess
import jp.belvevio.edyapp.android.crashlytics.exception.UnexpectedCaseException

/**
 * Every path through invoke calls the callback exactly once.
 */
class SessionResultHandler(
    private val viewModel: UserAuthorizationViewModel,
    private val callback: (DataWithError<ResultDataWhenSuccess?>) -> Unit
) : (DataWithError<ResultDataWhenSuccess?>) -> Unit {

    override fun invoke(dataWithError: DataWithError<ResultDataWhenSuccess?>) {
        val resultData = dataWithError.data
        when {
            // Success is judged only by non-null data, not by isSuccess.
            resultData != null -> {
                // サクセス
                val idToken = viewModel.currentIdToken()
                val subject = idToken?.getSubject()
                // A missing token and a missing subject are treated alike, both as an unexpected
                // case.
                if (idToken == null || subject == null) {
                    // IDトークンが取れないとユーザーIDが取れないので異常ケース
                    val exception = UnexpectedCaseException(
                        "Failed to get SUBJECT even though session has been created."
                    )
                    exception.stackTraceToString()
                    ErrorReporter.getInstance().report(exception)
                    callback.invoke(
                        DataWithError(ContextError(viewModel.getApplication<Application>(), exception))
                    )
                } else {
                    val preferredUsername =
                        viewModel.currentIdToken()?.let { idToken -> getPreferredUsername(idToken = idToken) }
                    // Subject and preferred username are set before the callback so its handler
                    // can read them. The username may be null. The username goes first: setting
                    // the subject starts the re-authentication at once, which reads it.
                    viewModel.preferredAccount.value = preferredUsername
                    viewModel.authSubject.value = OneTimeWrapper(subject)
                    // The callback reports SUCCESS only after both view model values have been
                    // stored.
                    callback.invoke(
                        DataWithError(ResultDataWhenSuccess.SUCCESS, null)
                    )
                }
            }
            else -> {
                // エラー
                callback.invoke(
                    DataWithError(
                        dataWithError.toAppError(
                            viewModel.getApplication<Application>()
                        )
                    )
                )
            }
        }
    }
}
