/*
 * Function object that forwards a possibly null data-or-error result, together with the stored top
 * page, to the view model's login status update.
 */
package app.click.topmenu

import jp.belvevio.edyapp.android.common.livedata.DataWithError
import jp.belvevio.edyapp.android.view.top.TopPage

class HandleDataResultAction(
    private val viewModel: TopPageViewModel,
    private val topPage: TopPage
) : (@ParameterName(name = "it") DataWithError<*>?) -> Unit {
    override fun invoke(it: DataWithError<*>?) {
        viewModel.updateLoginStatus(topPage, it)
    }
}
