/*
 * Handles the result of the device card info request that CookieCheckCallback starts. When data
 * arrives, it syncs device cards and restores card tokens. It then opens the top page if NFC cards
 * exist, or starts the add-card flow if not. On failure, it closes the progress dialog and either
 * shows an incompatible-device alert or hands off to TutorialActions.handleCardZero.
 */
package app.tutorial

import jp.belvevio.edyapp.R
import cardsetup.CardSetup as EdyCardSetup
import app.charge.CardUtils
import app.dialog.ProgressDialogFragment
import app.dialog.StandardAlertDialogFragment
import params.DialogParams
import toppage.TopPageParams
import jp.belvevio.edyapp.android.common.livedata.RawDataWithError
import jp.belvevio.edyapp.android.common.network.servers.gateway.DucServerError
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.CardGetDeviceCardInfoRequestBean
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.CardGetDeviceCardInfoResultBean
import jp.belvevio.edyapp.android.view.top.TopPage
import jp.belvevio.edyapp.android.view.tutorial.Tutorial

/**
 * カードの情報が返ってきたあとに呼ばれるコールバック。
 */
internal class CardInfoCallback(
    private val actions: TutorialActions
) : (Tutorial, CardGetDeviceCardInfoRequestBean?, RawDataWithError<CardGetDeviceCardInfoResultBean>) -> Unit {

    /**
     * requestBean is never read; only whether the result carries data picks the branch.
     */
    override fun invoke(
        tutorial: Tutorial,
        requestBean: CardGetDeviceCardInfoRequestBean?,
        resultWithError: RawDataWithError<CardGetDeviceCardInfoResultBean>
    ) {
        val data = resultWithError.data
        if (data != null) {
            // Syncing runs before the map check, so it happens on both the top-page path and the
            // add-card path.
            CardUtils.syncDeviceCards(tutorial, data, false)
            CardUtils.restoreCardTokens(tutorial)
            // A non-empty nfcCardInfoMap skips the rest of the tutorial; finish() removes the
            // Tutorial screen once the top page has started.
            if (data.nfcCardInfoMap.isNotEmpty()) {
                CardUtils.restoreCardTokens(tutorial)
                TopPage.startTopPage(tutorial, TopPageParams.TopPageTransition(), false)
                tutorial.finish()
            } else {
                // カード情報が空の場合はカード設定処理を起動。
                EdyCardSetup.launchAddCardFlow(tutorial)
            }
        } else {
            ProgressDialogFragment.dismissIfShowing(tutorial)
            val throwable = resultWithError.toError(tutorial)
            val appContext = tutorial.applicationContext
            // Only a DucServerError whose code string matches the incompatible-device code shows
            // the server message in a non-cancelable alert. Every other error goes to
            // handleCardZero, which decides from the locally stored cards.
            if (throwable is DucServerError &&
                throwable.codeStr == DucServerError.ErrorCode.INCOMPATIBLE_DEVICE_ERROR_CODE.codeStr) {
                val params = DialogParams().apply {
                    message = throwable.message
                    cancelable = false
                    positiveText = tutorial.getString(R.string.BTN_OK)
                    positiveListener = TutorialDialogListener()
                }
                StandardAlertDialogFragment.showReplacing(tutorial, params)
            } else {
                actions.handleCardZero(tutorial, appContext)
            }
        }
    }
}
