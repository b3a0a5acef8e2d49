/*
 * Handles a finished login result by refreshing the view model's login state and then starting
 * mediation. On success it reads the preferred username from the current ID token, and on failure
 * it uses none. It then records the authentication time and stores the requested credential types.
 * Cached data for each of those types is cleared before mediate is called with options built from
 * the username.
 */
package app.auth3

import androidx.fragment.app.FragmentActivity
import app.auth2.AuthClient
import app.auth2.getAuthenticationTime
import app.auth2.getPreferredUsername
import edy.net.request.LastUpdatedHolder
import jp.belvevio.edyapp.android.common.livedata.DataWithError
import jp.belvevio.edyapp.android.common.livedata.ResultDataWhenSuccess

class MediationStateUpdater(
    private val viewModel: UserAuthorizationViewModel,
    private val activity: FragmentActivity,
    private val credentialTypes: Set<UserAuthorizationViewModel.LoginTokenType>,
) : (DataWithError<ResultDataWhenSuccess?>) -> Unit {
    override fun invoke(dataWithError: DataWithError<ResultDataWhenSuccess?>) {
        // 成功時のみIDトークンからpreferredUsernameを取得する
        val preferredUsername: String? = if (dataWithError.isSuccess()) {
            viewModel.currentIdToken()
                ?.let { idToken ->
                    getPreferredUsername(idToken = idToken)
                }
        } else {
            // On failure the username stays null, which also makes the mediation options ask for a
            // terms-and-conditions check.
            null
        }

        // The time is taken from the current ID token whenever one exists, even after a failed
        // result; only without a token does it fall back to LastUpdatedHolder.
        viewModel.normalLoginAuthTime.value =
            viewModel.currentIdToken()?.let { idToken -> getAuthenticationTime(idToken = idToken) }
                ?: LastUpdatedHolder.getLastUpdated()
        viewModel.credentialTypes.value = credentialTypes

        // Only the requested credential types have their cached data reset to null, and types
        // outside the set keep theirs.
        if (viewModel.credentialTypes.value!!.contains(UserAuthorizationViewModel.LoginTokenType.RA_COOKIE)) {
            viewModel.raCookieData.value = null
        }

        if (viewModel.credentialTypes.value!!.contains(UserAuthorizationViewModel.LoginTokenType.EXCHANGE_TOKEN)) {
            viewModel.exchangeTokenData.value = null
        }

        // 調停を開始する。
        viewModel.mediate(
            AuthClient.MediationOptions(
                activityForMediation = activity,
                preferredAccount = preferredUsername,
                needToCheckTermsAndConditions = preferredUsername == null,
                true,
                false,
            )
        )
    }
}
