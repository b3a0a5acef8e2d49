package app.autocharge2

import app.error.AppError
import jp.belvevio.edyapp.android.common.livedata.DataWithError
import jp.belvevio.edyapp.android.view.autocharge.SelectAutoChargeSettingCancel

/**
 * Adapts handleResult to a (DataWithError<*>) -> Unit callback. Only the three captured values are
 * passed on; result itself is not.
 */
internal class DialogResultHandler(
    private val buttonInfo: AutoChargeViewModel.AutoChargeOperations.RakutenChargeFlow,
    private val cancelActivity: SelectAutoChargeSettingCancel,
    private val dialogCallback: AppError
) : (DataWithError<*>) -> Unit {

    override operator fun invoke(result: DataWithError<*>): Unit =
        AutoChargeViewModel.AutoChargeOperations.RakutenChargeFlow.handleResult(
            buttonInfo, cancelActivity, dialogCallback
        )
}
