/*
 * Ignores its argument and returns the view model's current ID token as text; a null token would
 * become the string "null".
 */
package app.click.topmenu

import jp.belvevio.edyapp.android.common.livedata.ResultDataWhenSuccess

class UserAuthIdProvider(
    private val viewModel: TopPageViewModel
) : Function1<ResultDataWhenSuccess, String> {
    override fun invoke(it: ResultDataWhenSuccess): String {
        return viewModel.userAuthorizationViewModel.currentIdToken().toString()
    }
}
