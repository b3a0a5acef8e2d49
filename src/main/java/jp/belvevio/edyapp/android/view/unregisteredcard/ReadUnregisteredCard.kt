/*
 * Reads a card's Edy number for one of three usages: usage history, gift coupons or reading
 * another card. The usage is kept in ReadUnregisteredCardViewModel, which is filled from the
 * launch extra or, on a deeplink, from the URI path. onCreate logs a screen view named for the
 * usage. For READ_OTHER_CARDS it opens the read dialog at once, and for GIFT it sets the coupon
 * title. When a read succeeds, a completion event is logged, and the card details are handed to
 * EdyHistory or GiftList depending on the usage. Read errors appear in an alert dialog, and
 * cancels are ignored.
 */
package jp.belvevio.edyapp.android.view.unregisteredcard

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import androidx.lifecycle.ViewModelProvider
import app.analytics.params.Analytics
import app.analytics.params.AnalyticsParams
import app.dialog.ReadCardDialogFragment
import app.dialog.StandardAlertDialogFragment
import params.DialogParams
import app.edy.errors.ApplicationShareInfo
import app.navigation.TransitionViewModel as GiftListViewModel
import app.navigation.UnregisteredCardClickListener
import base.BaseActivity
import felica.model.CardDetails
import jp.belvevio.edyapp.R
import jp.belvevio.edyapp.android.view.unregisteredcard.ReadUnregisteredCardViewModel.UsageParameter

/**
 * 未登録カードのEdyナンバーを読み取ります。
 */
class ReadUnregisteredCard: BaseActivity(), ReadCardDialogFragment.ReadCardListener {

    lateinit var viewModel: ReadUnregisteredCardViewModel

    /** 用途。 */
    enum class Usage {
        /** Edy利用履歴。 */ EDY_HISTORY,
        /** ギフト。 */ GIFT,
        /** 他カード読み取り。 */ READ_OTHER_CARDS
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_read_unregistered_card)
        // activityScope で生存する ViewModel を保持
        viewModel = ViewModelProvider(this).get(ReadUnregisteredCardViewModel::class.java)

        val intent = intent
        // Only ACTION_VIEW intents are treated as deeplinks. Any path other than the two below
        // leaves the usage as it was, so currentUsage() falls back to EDY_HISTORY.
        if (intent.action == Intent.ACTION_VIEW) {
            // DeeplinkによってこのActivityが開かれた場合の手続き
            ApplicationShareInfo.getInstance().recordTaskIntent(this)
            val taskInfo = ApplicationShareInfo.getInstance().getDeeplinkUri(this)
            val path = taskInfo.path


            if ("/readunregisteredcard/history" == path) {
                // Setting the value on the handle-backed LiveData also stores it in saved state,
                // so the deeplink's choice survives recreation.
                viewModel.usage.setValue(UsageParameter(Usage.EDY_HISTORY))
            } else if ("/readunregisteredcard/gift" == path) {
                viewModel.usage.setValue(UsageParameter(Usage.GIFT))
            }
        }

        // READ_OTHER_CARDS shares the read screen name with EDY_HISTORY. Only GIFT logs the redeem
        // name.
        val screenName: String?
        when (viewModel.currentUsage()) {
            Usage.EDY_HISTORY, Usage.READ_OTHER_CARDS -> screenName =
                "[Android_app]edycard_func:read" // Edyカード読み取り
            Usage.GIFT ->
                // ギフトクーポン合わせ
                screenName = "[Android_app]edycard_func:redeem"
        }
        val screenParams = AnalyticsParams()
        // The caller app is taken from the deeplink info even when the screen was not opened by a
        // deeplink.
        screenParams.putCallerApp(
            ApplicationShareInfo.getInstance().getDeeplinkUri(this).callerApp)
        Analytics.logScreen(
            null,
            screenName,
            screenParams)

        // Only READ_OTHER_CARDS opens the read dialog as soon as the screen is created.
        when (viewModel.currentUsage()) {
            Usage.READ_OTHER_CARDS -> {
                // 他カード読み取り
                ReadCardDialogFragment.showDialog(supportFragmentManager, true, false, true, null)
            }
            Usage.GIFT ->
                // ギフトクーポン合わせ
                setTitle(R.string.title_coupon_collate)
            else -> {}
        }



        val readNextButton = findViewById<Button>(R.id.readNextBottomButton)
        readNextButton.setOnClickListener(UnregisteredCardClickListener(this))
    }

    /**
     * Read errors show the message in an alert with the error title and a close button, and the
     * screen stays open.
     */
    override fun onError(message: String) {
        val dialogParams = DialogParams()
        dialogParams.message = message
        dialogParams.title = getString(R.string.dialog_title_error)
        dialogParams.positiveLabel = getString(R.string.btn_close)
        StandardAlertDialogFragment.showDialog(this, dialogParams)
    }

    override fun onCancelled() {
        // キャンセルは何も行わない
    }

    override fun onReadSuccess(feliCaBean: CardDetails) {
        val eventName: String?
        val actionParameter: String?

        when (viewModel.currentUsage()) {
            // The event and action names follow the same split as the screen names in onCreate, so
            // each usage logs a matching pair.
            Usage.EDY_HISTORY, Usage.READ_OTHER_CARDS -> {
                // Edyカード読み取り
                eventName = "edycard_func_read_comp"
                actionParameter = "[Android_app]edycard_func:read"
            }
            Usage.GIFT -> {
                // ギフトクーポン合わせ
                eventName = "edycard_func_redeem_comp"
                actionParameter = "[Android_app]edycard_func:redeem"
            }
        }

        val eventParams = AnalyticsParams()
        eventParams.putCallerApp(
            ApplicationShareInfo.getInstance().getDeeplinkUri(this).callerApp)
        // The event carries the card's Edy number along with the caller app.
        eventParams.putEdyNo(feliCaBean?.edyNo)
        Analytics.logEvent(actionParameter, null,
                           eventParams,
                           eventName)


        when (viewModel.currentUsage()) {
            Usage.EDY_HISTORY, Usage.READ_OTHER_CARDS -> {
                // Edy利用履歴一覧
                val historyIntent = Intent(this, EdyHistory::class.java)
                // With NO_HISTORY the history screen is dropped once the user leaves it, so back
                // does not return to it.
                historyIntent.flags = Intent.FLAG_ACTIVITY_NO_HISTORY
                historyIntent.putExtra("TRANSITION_PARAMETER", feliCaBean)
                startActivity(historyIntent)
            }
            Usage.GIFT -> {
                // ギフトクーポン合わせ
                val giftIntent = Intent(this, GiftList::class.java)
                // GiftList receives the card wrapped in a TransitionParameter, while EdyHistory
                // receives the card details directly.
                giftIntent.putExtra("TRANSITION_PARAMETER", GiftListViewModel.TransitionParameter(feliCaBean))
                startActivity(giftIntent)
            }
        }
    }

    companion object {

        @JvmStatic
        fun start(callingActivity: BaseActivity, usage: Usage) {
            // NO_HISTORY removes this reading screen from the back stack once another screen opens
            // over it. The usage is wrapped in a UsageParameter under the key the view model's
            // saved state reads.
            val intent = Intent(callingActivity, ReadUnregisteredCard::class.java).setFlags(
                Intent.FLAG_ACTIVITY_NO_HISTORY)
            val usageParameter = UsageParameter(usage)
            intent.putExtra("TRANSITION_PARAMETER", usageParameter)
            callingActivity.startActivity(intent)
        }
    }
}
