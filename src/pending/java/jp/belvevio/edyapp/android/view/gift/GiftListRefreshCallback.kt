package jp.belvevio.edyapp.android.view.gift

import androidx.fragment.app.Fragment
import edy.transaction.store.EdyInfoDao
import app.database.AppDatabaseHelper

class GiftListRefreshCallback(
    private val fragment: Fragment,
    private val model: GiftListFragmentViewModel
) : (Boolean) -> Unit {

    override fun invoke(webLoggedIn: Boolean) {
        // Uses the first stored card. With none stored, !! throws.
        fragment.also { fragment ->
            val cardInfo = EdyInfoDao.findAll(
                AppDatabaseHelper.getInstance(fragment.requireActivity())
            ).firstOrNull() as app.edy.account.CardIdentity

            // When logged in, the artifact is fetched first and GiftListLoginCallback sends the
            // request with a token. Otherwise the request goes out without a token, which yields
            // the not-logged-in row.
            if (webLoggedIn) {
                model.userAuthorizationViewModel.run {
                    fetchArtifactString(GiftListLoginCallback(model, fragment, cardInfo))
                }
            } else {
                GiftListFragmentViewModel.requestDeviceCardInfo(
                    model,
                    fragment,
                    null,
                    cardInfo.edyNo,
                    cardInfo.idm,
                    GiftListFragmentViewModel.GetDeviceCardInfoPurpose.REFRESH_DATA
                )
            }
        }
    }
}
