/*
 * Adapts a logout result callback so that, whatever arrives, the error captured at construction is
 * shown through RppLoginHelper.startOnlineLogin.
 */
package jp.belvevio.edyapp.android.view.rpp

import app.error.AppError
import jp.belvevio.edyapp.android.common.livedata.DataWithError
import jp.belvevio.edyapp.android.common.livedata.ResultDataWhenSuccess

/** 保持しているエラーでエラーダイアログを表示する */
class ShowLoginResultCallback(private val helper: RppLoginHelper, private val activity: RppTransparentActivity,
                                            private val authResult: AppError) : (DataWithError<ResultDataWhenSuccess?>) -> Unit {
    /**
     * The received result is ignored, and only authResult is used.
     */
    override fun invoke(it: DataWithError<ResultDataWhenSuccess?>) {
        helper.startOnlineLogin(activity, authResult)
    }
}
