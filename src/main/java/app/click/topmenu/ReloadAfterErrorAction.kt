/*
 * Function object that shows the AppError captured at construction through the given
 * BankChargeHandler on the stored top page, whatever result it is called with.
 */
package app.click.topmenu

import app.click.topmenu.TopPageViewModel.BankChargeHandler
import jp.belvevio.edyapp.android.common.livedata.DataWithError
import jp.belvevio.edyapp.android.view.top.TopPage
import app.error.AppError

class ReloadAfterErrorAction(
    private val owner: BankChargeHandler,
    private val topPage: TopPage,
    private val result: AppError
) : (@ParameterName(name = "it") DataWithError<*>) -> Unit {
    override fun invoke(it: DataWithError<*>) {
        owner.showError(topPage, result)
    }
}
