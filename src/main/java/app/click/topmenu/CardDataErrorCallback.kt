/*
 * Callback that, whatever result it receives, has the captured RakutenIdChargeHandler show the
 * stored AppError on the captured page.
 */
package app.click.topmenu

import app.error.AppError
import jp.belvevio.edyapp.android.common.livedata.DataWithError
import jp.belvevio.edyapp.android.view.top.TopPage

class CardDataErrorCallback(
    private val handler: TopPageViewModel.RakutenIdChargeHandler,
    private val page: TopPage,
    private val card: AppError
) : (DataWithError<*>) -> Unit {
    override fun invoke(result: DataWithError<*>) {
        handler.showError(page, card)
    }
}
