/*
 * Callback that, whatever result it receives, has the captured MyPageLoginHandler show the stored
 * AppError on the captured page.
 */
package app.click.topmenu

import app.error.AppError
import jp.belvevio.edyapp.android.common.livedata.DataWithError
import jp.belvevio.edyapp.android.view.top.TopPage

class ViewModelCallbackA(
    private val handler: TopPageViewModel.MyPageLoginHandler,
    private val page: TopPage,
    private val card: AppError
) : (DataWithError<*>) -> Unit {
    override fun invoke(result: DataWithError<*>) {
        handler.showError(page, card)
    }
}
