/*
 * Starts the add-card flow for the given activity according to the device's FeliCa support.
 * launchAddCardFlow first dismisses any progress dialog and then branches. On NFC-capable devices
 * it puts a TopPage into add mode and opens the card-reading dialog. On Osaifu-only devices with
 * active list entries it shows a guidance dialog instead, and every other case is reported as
 * unexpected. WeakCardCallback lets an API task call back into this flow later without holding the
 * activity strongly.
 */
package cardsetup

import android.content.Context
import androidx.fragment.app.FragmentActivity
import app.charge.ErrorHandler
import app.charge.NfcUtils
import app.dialog.ProgressDialogFragment
import app.dialog.ReadCardDialogFragment
import app.dialog.StandardAlertDialogFragment
import app.edy.errors.ApplicationShareInfo
import edy.net.request.ApiAsyncTask
import edy.net.request.ApiRequest
import edy.net.request.ApiResponse
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.CardGetDeviceCardInfoResultBean
import jp.belvevio.edyapp.android.common.util.EnvironmentUtil
import jp.belvevio.edyapp.android.common.util.EnvironmentUtil.FelicaSupportType
import jp.belvevio.edyapp.android.crashlytics.exception.UnexpectedCaseException
import jp.belvevio.edyapp.android.view.top.TopPage
import toppage.TopPageParams
import app.crash.ErrorReporter
import params.DialogParams
import java.lang.ref.WeakReference

object CardSetup {
    /**
     * FeliCa の対応状況に応じてカード追加フローを開始する.
     * 想定外の状況では UnexpectedCaseException を報告する.
     */
    fun launchAddCardFlow(activity: FragmentActivity) {
        // Runs before any branch, so the progress dialog is cleared even when the case turns out
        // to be unexpected.
        ProgressDialogFragment.dismissIfShowing(activity)
        val felicaSupportType = EnvironmentUtil.getFelicaSupportType(activity)
        when (felicaSupportType) {
            FelicaSupportType.OSAIFU_ONLY -> {
                // An Osaifu-only device with an empty active list does not return here and falls
                // through to the report below.
                if (ApplicationShareInfo.getInstance().listActive().isNotEmpty()) {
                    showCardListGuideDialog(activity)
                    return
                }
            }
            FelicaSupportType.NFC_ONLY, FelicaSupportType.OSAIFU_NFC -> {
                openAddCardFlow(activity)
                return
            }
            else -> {}
        }
        // Reached only by leaving the when without returning: an Osaifu-only device with no active
        // entries, or any support type not matched above.
        val e = UnexpectedCaseException()
        e.stackTraceToString()
        ErrorReporter.getInstance().report(e)
    }

    private fun showCardListGuideDialog(activity: FragmentActivity) {
        val params = DialogParams().apply {
            title = activity.getString(2131755753)
            message = activity.getString(2131756174)
        }
        StandardAlertDialogFragment.showDialog(activity, params)
    }

    private fun openAddCardFlow(activity: FragmentActivity) {
        // The mode is set only when the host is a TopPage, but other activities still get the
        // card-reading dialog.
        if (activity is TopPage) {
            activity.pageModel.mode = TopPageParams.Mode.ADD_EDY
        }
        ReadCardDialogFragment.showDialog(
            activity.supportFragmentManager,
            true, false, true, null
        )
    }

    /**
     * Holds the activity weakly so a pending API task does not keep it alive, and its callbacks
     * skip their work once the activity is gone.
     */
    class WeakCardCallback(activity: FragmentActivity) : ApiAsyncTask.ApiAsyncTaskCallbacks<ApiRequest, ApiResponse> {
        val activityRef: WeakReference<FragmentActivity> = WeakReference(activity)

        override fun onStart(context: Context?, request: ApiRequest?, task: ApiAsyncTask<ApiRequest, ApiResponse>?) {
        }

        override fun onSuccess(response: ApiResponse?, context: Context?, request: ApiRequest?) {
            val activity = activityRef.get()
            if (!NfcUtils.isActivityGone(activity)) {
                launchAddCardFlow(activity!!)
            }
        }

        override fun onFailure(response: ApiResponse?, context: Context?, request: ApiRequest?) {
            // Only a cleared reference stops the error dialog here, whereas onSuccess also checks
            // the activity through NfcUtils.isActivityGone.
            val activity = activityRef.get() ?: return
            ErrorHandler.showErrorWithDialog(
                activity,
                response as CardGetDeviceCardInfoResultBean,
                null,
                null
            )
        }
    }
}
