package app.balance

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import app.charge.CardUtils
import app.charge.ErrorHandler
import app.charge.NfcUtils
import app.click.topmenu.TopPageViewModel
import app.edy.request.DeviceCardRequests
import edy.net.request.ApiAsyncTask
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.CardGetDeviceCardInfoRequestBean
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.CardGetDeviceCardInfoResultBean
import android.os.Bundle
import app.charge2.ActivePointCheckListener
import app.charge2.SerializableMarker
import app.settings.PointCheckFragment
import app.charge.AppUtils
import app.edy.errors.ApplicationShareInfo
import java.lang.ref.WeakReference
import app.analytics.params.Analytics
import felica.model.CardDetails
import jp.belvevio.edyapp.android.view.top.TopPage
import payment.model.ChargeSetting
import charge.state.ChargeConfirm
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfiguration

/**
 * The top page's hold on the card it shows (TopPage.logic): a weak reference back to the page and
 * the card id (Edy number) handed over when the page starts; loadPair reads the current card's
 * IDm and Edy number. The page's view model holds it as loginSession (page code names it the top
 * page's controller): it receives the device's card list and goes on with the flow that asked for it.
 */
class CardInfoFlow(page: TopPage) {

    /** The page this belongs to; null once the page is gone. */
    @JvmField val activityRef: WeakReference<TopPage> = WeakReference(page)

    /** Edy number of the card the page was started for (ApplicationShareInfo.currentCardId). */
    @JvmField var cardId: String? = null

    /** The card the page showed at its last refresh (Edy number and IDm as read), or null. */
    @JvmField var cardIdentity: CardDetails? = null

    /** Reloads what the page shows (TopPageRefresher): the card as read again, and the shown tab afresh. */
    fun refresh() {
        val page = activityRef.get() ?: return
        val shareInfo = ApplicationShareInfo.getInstance()
        val shown = page.pageModel?.edyNo
        cardIdentity = (shown?.let { shareInfo.entries[it] } ?: shareInfo.listActive().firstOrNull())?.details
        page.reload()
    }

    /** Records what a refresh looked up for the card (event, card, what was found, whether a member is signed in). */
    fun trackResult(event: Int, edyNo: String?, idm: String?, data: String?, loggedIn: Boolean) {
        val params = hashMapOf<String, Any?>("event" to event, "edy_no" to edyNo, "idm" to idm,
            "data" to data, "logged_in" to loggedIn)
        Analytics.track(params, "[Android_app]top:refresh", null)
    }

    /**
     * The device's card list (カード情報取得) as the page's flows receive it: a reply reaches
     * [onCardInfoReceived] while the page is still shown; a refusal closes the progress and shows the
     * server's error ([onCardInfoFinished]).
     */
    abstract inner class CardInfoCallbackBase :
        ApiAsyncTask.ApiAsyncTaskCallbacks<CardGetDeviceCardInfoRequestBean, CardGetDeviceCardInfoResultBean> {

        abstract fun onCardInfoReceived(topPage: TopPage, result: CardGetDeviceCardInfoResultBean,
            context: Context, request: CardGetDeviceCardInfoRequestBean)

        open fun onCardInfoFinished(result: CardGetDeviceCardInfoResultBean?, context: Context,
            request: CardGetDeviceCardInfoRequestBean?) {
            val page = activityRef.get()
            if (NfcUtils.isActivityGone(page)) return
            page!!.hideProgress()
            // no reply at all is shown as the empty reply's (unexpected) error
            val response = result ?: CardGetDeviceCardInfoResultBean()
            ErrorHandler.showError(page, response, ErrorHandler.resolveErrorAction(response))
        }

        override fun onStart(context: Context, request: CardGetDeviceCardInfoRequestBean?,
            task: ApiAsyncTask<CardGetDeviceCardInfoRequestBean, CardGetDeviceCardInfoResultBean>?) {
        }

        override fun onSuccess(result: CardGetDeviceCardInfoResultBean, context: Context,
            request: CardGetDeviceCardInfoRequestBean) {
            val page = activityRef.get()
            if (NfcUtils.isActivityGone(page)) return
            onCardInfoReceived(page!!, result, context, request)
        }

        override fun onFailure(result: CardGetDeviceCardInfoResultBean?, context: Context,
            request: CardGetDeviceCardInfoRequestBean?) {
            onCardInfoFinished(result, context, request)
        }
    }

    /**
     * Keeps the device's card list on the page (its charge flows read the card's settings there) and the page's
     * card's charge method (NONE without one) as the reason of the registration status (a bank charge lists the identity check).
     */
    fun handleCardInfo(page: TopPage, result: CardGetDeviceCardInfoResultBean) {
        page.pageModel.cardInfo = result
        page.pageModel.serviceRegistrationStatusParameter.reason =
            result.osaifuketaiInfoList?.get(loadPair(page).second)?.chargeSettings?.type ?: ChargeSetting.NONE
    }

    /** Whether the member's state was asked for the session the page holds now. */
    private var memberStateAsked = false

    /**
     * The member's login state as the page receives it (a sign-in, the stored session at start): once a session is
     * known, the device's card list is asked, synced into the stored cards as CardInfoResultHandler syncs them (each
     * card record with its design id) and kept on the page; and the member's registration status
     * (TopPageViewModel.startEdyLogin: the online member check, then the identity check's status) for the page's card.
     */
    fun onLoginState(page: TopPage, loggedIn: Boolean) {
        val idToken = page.viewModel.userAuthorizationViewModel.currentIdToken()?.toString()
        if (!loggedIn) memberStateAsked = false
        if (!loggedIn || memberStateAsked || idToken == null) return
        memberStateAsked = true
        DeviceCardRequests.getDeviceCardInfo(page, object : CardInfoCallbackBase() {
            override fun onCardInfoReceived(topPage: TopPage, result: CardGetDeviceCardInfoResultBean,
                context: Context, request: CardGetDeviceCardInfoRequestBean) {
                CardUtils.syncDeviceCards(topPage, result, true)
                handleCardInfo(topPage, result)
            }
        }, idToken)
        startEdyLogin(page, idToken)
    }

    /** The registration status of the page's card, once the chip is read. */
    private fun startEdyLogin(page: TopPage, idToken: String) {
        if (page.isReadingChip) {
            Handler(Looper.getMainLooper()).postDelayed({ startEdyLogin(page, idToken) }, 100L)
            return
        }
        val (idm, edyNo) = loadPair(page)
        if (!NfcUtils.isActivityGone(page) && idm != null && edyNo != null) {
            page.viewModel.startEdyLogin(page, edyNo, idm, idToken) {}
        }
    }

    /** The card list asked for the card key (its IDm) at a refresh: kept on the page while it is shown. */
    fun handleCardInfo(key: String, result: CardGetDeviceCardInfoResultBean) {
        val page = activityRef.get()
        if (NfcUtils.isActivityGone(page)) return
        handleCardInfo(page!!, result)
    }

    /** The card list read after the member signed in for a point charge: kept, then the charge goes on. */
    fun startCardInfoFlow(edyNo: String, result: CardGetDeviceCardInfoResultBean,
        params: TopPageViewModel.ChargeNavigation.ChargeNavigationParams) {
        val page = activityRef.get() ?: return
        handleCardInfo(page, result)
        proceedPointCharge(edyNo, result, params)
    }

    /** The point charge waiting for the card's active-point check (TopPageViewModel.showActivePoint goes on with it). */
    @JvmField var pointChargeParams: TopPageViewModel.ChargeNavigation.ChargeNavigationParams? = null

    /**
     * The point charge for the card edyNo once the card list (with the member's points) is known: the
     * card's point programme is checked (PointCheckFragment, its result to ActivePointCheckListener), and
     * the point-charge screen opens with that status (TopPageViewModel.showActivePoint).
     */
    fun proceedPointCharge(edyNo: String, cardInfo: CardGetDeviceCardInfoResultBean,
        params: TopPageViewModel.ChargeNavigation.ChargeNavigationParams) {
        val page = activityRef.get()
        if (NfcUtils.isActivityGone(page)) return
        if (page!!.pageModel.cardInfo == null) handleCardInfo(page, cardInfo)
        pointChargeParams = params
        val idm = ApplicationShareInfo.getInstance().getEntry(edyNo)?.details?.idm?.let { AppUtils.toHex(it) }
        val args = Bundle()
        args.putSerializable("ARGUMENT_KEY_LOAD_LISTENER", ActivePointCheckListener(CardInfoParams(edyNo, idm, REQUEST_POINT_CHARGE)))
        args.putString("ARGUMENT_KEY_CARD_IDM", idm)
        args.putString("ARGUMENT_KEY_EDY_NO", edyNo)
        val check = PointCheckFragment()
        check.arguments = args
        // a finished check keeps its result in its arguments: each charge asks afresh
        val manager = page.supportFragmentManager
        val transaction = manager.beginTransaction()
        manager.findFragmentByTag(POINT_CHECK_TAG)?.let { transaction.remove(it) }
        transaction.add(check, POINT_CHECK_TAG).commitAllowingStateLoss()
    }

    /**
     * What the active-point check (ActivePointCheckListener) was asked for: the card (serviceId = its Edy
     * number, transactionId = its IDm) and the flow that waits for it (requestCode).
     */
    class CardInfoParams(@JvmField val serviceId: String?, @JvmField val transactionId: String?,
        @JvmField val requestCode: Int) : SerializableMarker

    /** An auto-charge error's "registration status" action: the member's registration status screen. */
    fun moveToServiceRegistrationStatus() {
        activityRef.get()?.startServiceRegistrationStatus()
    }

    /** An auto-charge error's "auto-charge top" action: the charge settings of the page's card (auto-charge there). */
    fun moveToAutoChargeTop() {
        val page = activityRef.get() ?: return
        val card = loadPair(page)
        val detail = ChargeConfirm.ChargeConfirmDetail()
        detail.label = card.second
        detail.name = card.first
        ChargeConfiguration.start(page, detail)
    }

    /** An auto-charge error's "clear the bank account state" action: the page's card info (with the account) is read afresh. */
    fun clearBankAccountStatus() {
        activityRef.get()?.pageModel?.cardInfo = null
    }

    companion object {
        /** The point charge's request code of the active-point check. */
        const val REQUEST_POINT_CHARGE = 1
        private const val POINT_CHECK_TAG = "PointCheckFragment"

        /**
         * IDm (hex, first) and Edy number (second) of the current card: the card the top page
         * shows when activity is a TopPage with a card set, else the first active card read from
         * the chip. Both are null when no card has been read; the IDm is null when the card's
         * record has none.
         */
        @JvmStatic
        fun loadPair(activity: Activity?): Pair<String?, String?> {
            val shareInfo = ApplicationShareInfo.getInstance()
            val shown = (activity as? TopPage)?.pageModel?.edyNo
            val entry = shown?.let { shareInfo.entries[it] } ?: shareInfo.listActive().firstOrNull()
            val details = entry?.details ?: return Pair(null, shown)
            return Pair(details.idm?.let { AppUtils.toHex(it) }, details.edyNo)
        }
    }
}
