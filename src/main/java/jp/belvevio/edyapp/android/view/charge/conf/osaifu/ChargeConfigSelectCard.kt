/*
 * Shows the cards held in a TokenListState.TokenListDetail and lets the user pick a usable one.
 * onCreate builds or restores the model, links its view model to a UserAuthorizationViewModel,
 * then fills the guide text, header, card list and links from the detail. CardAdapter binds one
 * row per card and gives only usable cards a CardClickListener. RequestCallback handles the
 * set-charge-method result: on success it opens ChargeConfigRakutenIdRegisteredComplete for the
 * detail's label and closes this screen, and on failure it shows an error dialog. The model is
 * written to the saved state, so a recreated screen reads it from the Bundle rather than from the
 * intent.
 */
package jp.belvevio.edyapp.android.view.charge.conf.osaifu

import app.charge.AppUtils
import app.charge.CardUtils
import app.charge.ErrorHandler
import app.charge.NfcUtils
import app.charge.listeners.ChargeSelectCardClickListener
import app.charge.callback.ChargeAuthViewModel as ChargeSelectCardViewModel
import app.charge.listeners.SelectCardInfoListener
import app.auth3.UserAuthorizationViewModel
import app.charge2.BankChargeHelper
import app.dialog.ProgressDialogFragment
import app.model2.EdyCardRef
import charge.state.TokenListState
import edy.net.request.ApiAsyncTask
import edy.net.request.ApiRequest
import edy.net.request.ApiResponse
import jp.belvevio.edyapp.R
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.ChargeSetChargeMethodRequestBean
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetCardTokenListResultBean
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeSetChargeMethodResultBean
import jp.belvevio.edyapp.android.view.charge.conf.card.ChargeConfigRakutenIdRegisteredComplete
import payment.model.CreditCardAvailability
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import base.BaseActivity
import java.lang.ref.WeakReference

/**
 * クレジットカード選択画面.
 */
class ChargeConfigSelectCard : BaseActivity() {
    /**
     * Taken from the activity-scoped ViewModelProvider in onCreate, so it lasts across
     * configuration changes, unlike the views.
     */
    @JvmField var viewModel: ChargeSelectCardViewModel? = null
    /**
     * Holds the detail that drives the whole screen. RequestCallback.onSuccess reads its label, so
     * it must be set before any request can finish.
     */
    @JvmField var model: TokenListState? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.charge_config_select_card)
        // A null Bundle means a first launch, so the detail comes from the "TRANSITION_PARAMETER"
        // extra that start() puts in. A re-created screen instead reads back what
        // onSaveInstanceState stored.
        if (savedInstanceState == null) {
            model = TokenListState()
            model!!.detail = intent.getSerializableExtra("TRANSITION_PARAMETER") as TokenListState.TokenListDetail?
        } else {
            model = savedInstanceState.getSerializable("SAVED_KEY_MODEL") as TokenListState?
        }
        // The authorization view model is attached to viewModel before beginMediation is called,
        // so the mediation starts with the pair already linked.
        viewModel = ViewModelProvider(this).get(ChargeSelectCardViewModel::class.java)
        val outerViewModel = ViewModelProvider(this).get(UserAuthorizationViewModel::class.java)
        viewModel!!.userAuthorizationViewModel = outerViewModel
        outerViewModel.beginMediation(this)

        val detail = model!!.detail
        val targetCardType = detail.type

        // available card.
        val nfcCardId = NfcUtils.isCardRegistered(detail.label)
        // When the detail's label has no registered card, the guide text asks the user to register
        // one. The register link is shown only when the detail's type is
        // CreditCardAvailability.ONLY_RAKUTEN_CARD.
        if (!nfcCardId) {
            findViewById<TextView>(R.id.next_guide_sentence).text = getString(
                    R.string.charge_configuration_select_card_next_register_card)
            if (targetCardType == CreditCardAvailability.ONLY_RAKUTEN_CARD) {
                // only Rakuten cards can be registered: show the link to register one.
                findViewById<LinearLayout>(R.id.link_register_card).visibility =
                    View.VISIBLE
            }
        }
        // header
        val header = findViewById<TextView>(R.id.card_select_header)
        // The detail's token is formatted into the header string resource.
        header.text = getString(R.string.charge_select_card_header, detail.token)
        // list
        val recyclerView: RecyclerView = findViewById(R.id.card_recycler_view)
        recyclerView.setLayoutManager(LinearLayoutManager(this))
        // The adapter keeps a reference to detail.cards itself, so rows reflect that list as it
        // stands in the model.
        val adapter = CardAdapter(detail.cards)
        recyclerView.setAdapter(adapter)
        recyclerView.setLayoutManager(LinearLayoutManager(this))
        // footer
        val footer = findViewById<TextView>(R.id.link_to_card_info)
        footer.setOnClickListener(
                SelectCardInfoListener(this)
        )
        // 楽天カード紐付け登録.
        val countUsable = CardUtils.countUsableRakutenCards(detail.cards)
        // The extra link appears only when none of the listed cards counts as usable. For example,
        // three cards with none usable give 0 and show the link, while one usable card leaves the
        // link as the layout defines it.
        if (countUsable == 0) {
            val linkRakutenCard = findViewById<LinearLayout>(R.id.link_rakuten_card)
            linkRakutenCard.setOnClickListener(ChargeSelectCardClickListener(this))
            linkRakutenCard.visibility = View.VISIBLE
        }
    }

    /**
     * 保持ステートを保存する.
     *
     * @param outState 保持stat.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The key must match the one read in onCreate, or a re-created screen gets a null model.
        outState.putSerializable("SAVED_KEY_MODEL", model)
    }

    /**
     * Declared inner so that binding can use the activity's getString and applicationContext.
     */
    inner class CardAdapter(val cardInfoList: ArrayList<ChargeGetCardTokenListResultBean.UucCardInfo>) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /** The selection screen the list is on (its card buttons act on it). */
        val card: ChargeConfigSelectCard get() = this@ChargeConfigSelectCard

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.select_card_item, parent, false)
            return CardViewHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The cast holds because onCreateViewHolder only ever creates CardViewHolder
            // instances.
            val viewHolder = holder as CardViewHolder
            val info = cardInfoList[position]
            // ブランドアイコン.
            val resId = CardUtils.getCardIconResId(info.getBrandCode(), false)
            viewHolder.brandImage.setImageResource(resId)
            // 下4桁.
            viewHolder.last4Text.text = AppUtils.prefixWithResString(
                    applicationContext,
                    info.getLast4Digits()
            )
            // 楽天ラベル.
            if (info.isRakutenCard()) {
                // Both branches set the visibility because holders are reused. Without the GONE
                // branch, a row could keep the badge of the card it showed before.
                val rakutenBadge = viewHolder.rakutenBadge
                rakutenBadge.text = getString(R.string.iconv_rl)
                rakutenBadge.visibility = View.VISIBLE
            } else {
                viewHolder.rakutenBadge.visibility = View.GONE
            }
            // select button.
            if (info.isUsable()) {
                // The usable branch also hides the unusable layout and clears the reason text, for
                // the same reuse reason.
                viewHolder.selectButton.isEnabled = true
                viewHolder.unusableLayout.visibility = View.GONE
                viewHolder.reasonText.text = ""
                // The listener gets the adapter, the card and its position, so a tap knows which
                // card was chosen.
                viewHolder.selectButton.setOnClickListener(
                    CardClickListener(
                            this, info,
                        position
                    )
                )
            } else {
                // For an unusable card the button is disabled and the reason is shown instead.
                viewHolder.selectButton.isEnabled = false
                viewHolder.unusableLayout.visibility = View.VISIBLE
                // The reason text is parsed as HTML, so markup in it is rendered and not shown as
                // raw text.
                viewHolder.reasonText.text = Html.fromHtml(info.getReason4Unusable())
            }
        }

        override fun getItemCount(): Int {
            return cardInfoList.size
        }

        /**
         * Looks up each row view once, when the holder is created, so binding only sets values.
         */
        inner class CardViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val last4Text: TextView = view.findViewById(R.id.last4)
            val rakutenBadge: TextView = view.findViewById(R.id.rakuten_badge)
            val reasonText: TextView = view.findViewById(R.id.reason)
            val unusableLayout: RelativeLayout = view.findViewById(R.id.unusable_layout)
            val selectButton: Button = view.findViewById(R.id.select_button)
            val brandImage: ImageView = view.findViewById(R.id.brand_image)
        }
    }

    /**
     * Callback for the set-charge-method request.
     */
    class RequestCallback(activity: ChargeConfigSelectCard) :
        ApiAsyncTask.Callback {
        /**
         * A weak reference, so a request still running does not keep a closed screen in memory.
         * Every result handler checks that the reference is still set and that the screen is not
         * finishing.
         */
        val activityRef = WeakReference(activity)

        override fun onStart(
            context: Context,
            request: ApiRequest,
            task: ApiAsyncTask<ApiRequest, ApiResponse>
        ) {
            request as ChargeSetChargeMethodRequestBean
        }

        override fun onSuccess(
            response: ApiResponse,
            context: Context,
            request: ApiRequest
        ) {
            response as ChargeSetChargeMethodResultBean
            request as ChargeSetChargeMethodRequestBean
            val activity = activityRef.get()
            // If the screen is gone or closing, the result is dropped without showing anything.
            if (activity == null || activity.isFinishing) {
                return
            }

            // The commission-fee flag is recorded before the screen moves on.
            BankChargeHelper.setCommissionFeeNotified(context)

            // The progress dialog is dismissed, then the complete screen is started with an
            // EdyCardRef built from the model's label. finish() removes this screen, so Back does
            // not return to the card list.
            ProgressDialogFragment.dismissIfShowing(activity)
            val nfcCard = EdyCardRef(activity.model!!.detail.label)
            val intent = Intent(activity, ChargeConfigRakutenIdRegisteredComplete::class.java)
            intent.putExtra("TRANSITION_PARAMETER", nfcCard)
            activity.startActivity(intent)
            activity.finish()
        }

        override fun onFailure(
            response: ApiResponse,
            context: Context,
            request: ApiRequest
        ) {
            response as ChargeSetChargeMethodResultBean
            request as ChargeSetChargeMethodRequestBean
            val activity = activityRef.get()
            if (activity == null || activity.isFinishing) {
                return
            }
            // On failure the screen stays open and the response is shown in an error dialog.
            ErrorHandler.showErrorWithDialog(activity, response, null, null)
        }
    }

    companion object {
        /**
         * start this activity.
         *
         * @param activity Activity instance.
         * @param tokenDetail 遷移パラメータ.
         */
        @JvmStatic
        fun start(
            activity: Activity,
            tokenDetail: TokenListState.TokenListDetail
        ) {
            // The detail is passed under the key that onCreate reads on a first launch.
            val intent = Intent(activity, ChargeConfigSelectCard::class.java)
            intent.putExtra("TRANSITION_PARAMETER", tokenDetail)
            activity.startActivity(intent)
        }
    }
}
