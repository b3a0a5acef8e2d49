/*
 * Shows the Edy cards stored by the app with their gift counts, and opens a charge detail screen
 * for the tapped card. onStart shows the progress bar and asks the shared
 * UserAuthorizationViewModel to create a session, and LiveData observers attached in onCreateView
 * pass the view model's results to helper observers that hold this fragment. A tap on a card
 * either opens a detail activity directly or, when the card must be read first, shows
 * ReadCardDialogFragment. In that case the card's edyNo and IDm are saved in the view model first,
 * and onReadSuccess reads them back. The display type must arrive in the arguments, which
 * addFragment sets.
 */
package jp.belvevio.edyapp.android.view.gift

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider

import params.DialogParams
import app.analytics.params.Analytics
import app.analytics.params.AnalyticsParams
import app.edy.errors.ApplicationShareInfo
import app.aspect.DoubleTapAspect
import app.auth3.UserAuthorizationViewModel
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.Unbinder
import app.crashlytics.aspect.CrashlyticsAspect
import app.dialog.ReadCardDialogFragment
import app.dialog.StandardAlertDialogFragment
import felica.model.CardDetails
import reflect.signature.Invocation
import reflect.signature.SignatureFactory
import jp.belvevio.edyapp.R
import jp.belvevio.edyapp.android.view.gift.GiftListFragmentViewModel.EdyGiftInfo
import livedata.LiveDataObserver
import app.crash.ErrorReporter
import support.CompletionHandlerWrapper
import support.DetailScreenResultObserver
import support.ErrorResultObserver
import gifttype.GiftDisplayFilter
import support.ProgressBarObserver
import giftmodel.GiftChargeModel.GiftChargeParams as EnaviChargeParamsInfo
import transition.GiftDetailArgs.GiftDetailTransition as GiftChargeParamsInfo
import app.charge.AppUtils
import app.charge.ViewHelpers

import java.lang.ref.WeakReference

class GiftListFragment : Fragment(), ReadCardDialogFragment.ReadCardListener {

    /**
     * Set by ButterKnife.bind in onCreateView and released in onDestroyView; being lateinit, it
     * must be bound before onDestroyView runs.
     */
    lateinit var unbinder: Unbinder

    @BindView(R.id.listView)
    lateinit var cardListView: ListView

    /**
     * Created in onCreateView and scoped to this fragment; CardClickListener writes edyNo and
     * targetCardIdm here before showing the card reader, and onReadSuccess reads them back.
     */
    lateinit var viewModel: GiftListFragmentViewModel

    /**
     * The card reader dialog calls this when a read succeeds; only issuerId is taken from
     * cardDetails, while edyNo and IDm come from what handleItemClick stored in the view model.
     */
    override fun onReadSuccess(cardDetails: CardDetails) {
        val edyNo = viewModel.edyNo.value
        val idm = viewModel.targetCardIdm.value
        // 固定値IDmのカードはユーザー認可を経由して処理する
        if ("9999999999999999" == idm) {
            // Inside run, this is the view model, so the callback receives the view model, the
            // fragment and the card that was just read.
            viewModel.run {
                progressBarVisibility.value = true
                userAuthorizationViewModel.fetchArtifactString(
                    GiftListRealIdCallback(
                        this,
                        this@GiftListFragment,
                        cardDetails
                    )
                )
            }
            // Returning here skips both detail transitions for this IDm; the callback passed above
            // takes over the flow.
            return
        }

        activity!!.apply {
            // The type is read again from the arguments rather than from viewModel.giftType, but
            // both come from the same GIFT_LIST_TYPE value; NORMAL opens GiftChargeListDetail for
            // a result, and any other filter opens the charge detail without one.
            if (arguments!!.getSerializable(GIFT_LIST_TYPE) == GiftDisplayFilter.NORMAL) {
                val info = GiftChargeParamsInfo().apply {
                    issuerID = cardDetails.issuerId
                    this.edyNo = edyNo
                }
                val intent = Intent(this, GiftChargeListDetail::class.java).apply {
                    putExtra(TRANSITION_PARAMETER, info)
                }
                // This is called on the activity, so the result goes to the activity's
                // onActivityResult rather than to this fragment.
                startActivityForResult(intent, info.transitionCode)
            } else {
                openChargeDetail(this, edyNo, cardDetails.issuerId)
            }
        }
    }

    /**
     * Runs on every onStart, so the list reloads each time the fragment becomes visible again,
     * including on return from a detail screen.
     */
    fun loadGiftList() {
        viewModel.run {
            progressBarVisibility.value = true
            userAuthorizationViewModel.createSession(
                CompletionHandlerWrapper(
                    GiftListRefreshCallback(
                        this@GiftListFragment,
                        this
                    )
                )
            )
        }
    }

    /**
     * The error code itself becomes the dialog message, and the dialog offers only a close button.
     */
    override fun onError(errorCode: String) {
        val params = DialogParams().apply {
            message = errorCode
            positiveLabel = context!!.getString(R.string.str_btn_close)
        }
        StandardAlertDialogFragment.showDialog(activity!!, params)
    }

    /**
     * Nothing is cleared on cancel; the stored edyNo and IDm stay in the view model until the next
     * tap overwrites them.
     */
    override fun onCancelled() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_gift_list, container, false)
        unbinder = ButterKnife.bind(this, view!!)

        // ViewModelを生成
        viewModel = ViewModelProvider(this).get(GiftListFragmentViewModel::class.java)
        activity!!.apply {
            // UserAuthorizationViewModelを取得
            viewModel.userAuthorizationViewModel = ViewModelProvider(this).get(UserAuthorizationViewModel::class.java)
            // This runs on every onCreateView, so recreating the view calls beginMediation again
            // with the same activity.
            viewModel.userAuthorizationViewModel.beginMediation(this)
        }

        // Observed with the fragment's view lifecycle as owner, unlike the observers below, which
        // follow this fragment.
        LiveDataObserver.observe(viewModel.deviceCardInfoResult, viewLifecycleOwner, GiftListUpdater(viewModel))

        // 引数でギフト一覧の種類を取得
        viewModel.giftType = arguments!!.getSerializable(GIFT_LIST_TYPE) as GiftDisplayFilter

        // Each LiveData is paired with an observer that holds this fragment, so its updates reach
        // the screen only while the fragment's lifecycle is active.
        LiveDataObserver.observe(viewModel.deviceCardInfoResultForDetailScreen, this, DetailScreenResultObserver(this))
        LiveDataObserver.observe(viewModel.deviceCardInfoResultError, this, ErrorResultObserver(this))
        LiveDataObserver.observe(viewModel.progressBarVisibility, this, ProgressBarObserver(this))
        LiveDataObserver.observe(viewModel.giftList, this, GiftCardListCallback(this))

        // The listener holds the fragment only weakly, so the list view does not keep the fragment
        // alive.
        cardListView.onItemClickListener = CardClickListener(this)

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the ButterKnife bindings once the view is gone, so cardListView must not be used
        // after this.
        unbinder.unbind()
    }

    override fun onStart() {
        super.onStart()

        loadGiftList()
    }

    /**
     * Handles taps on list rows: it logs each call, drops rapid repeat taps, and then sends the
     * chosen card to the card reader or to a detail screen.
     */
    class CardClickListener(fragment: GiftListFragment)
        : AdapterView.OnItemClickListener {

        /**
         * handleItemClick dereferences this with !!, so a cleared reference throws, and the catch
         * in onItemClick reports it.
         */
        private val fragmentRef: WeakReference<GiftListFragment> = WeakReference(fragment)

        override fun onItemClick(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
            // Records the listener, the receiver and all four arguments with the shared
            // STATIC_PART and logs them before any handling.
            val joinPoint = Invocation(STATIC_PART, this, this, arrayOf(parent, view, position, id))
            CrashlyticsAspect.aspectOf()
            CrashlyticsAspect.logJoinPoint(joinPoint)
            DoubleTapAspect.aspectOf()
            try {
                // 連続タップを抑止
                if (ViewHelpers.isClickAllowed(DoubleTapAspect.lastClickTime)) {
                    // The timestamp moves only when a tap is accepted, so rejected taps do not
                    // extend the blocking window.
                    DoubleTapAspect.lastClickTime = System.currentTimeMillis()
                    handleItemClick(parent, position)
                } else {
                    val currentTimeMillis = System.currentTimeMillis()
                    // This covers a clock that has moved backwards; for example, with
                    // lastClickTime 10000 and now 9000, lastClickTime becomes 8500, so a later tap
                    // is not held back by a time that lies in the future.
                    if (currentTimeMillis < DoubleTapAspect.lastClickTime) {
                        DoubleTapAspect.lastClickTime = currentTimeMillis - 500L
                    }
                }
            } catch (e: Throwable) {
                // Any Throwable from the handling, including a failed !! or cast, is reported here
                // instead of crashing the app.
                ErrorReporter.getInstance().report(e)
            }
        }

        /**
         * Message rows are ignored, and a card with no gifts gets a notice. Otherwise the card is
         * read first if it is unreadable from stored data, or its detail screen opens.
         */
        private fun handleItemClick(parent: AdapterView<*>, position: Int) {
            val fragment = fragmentRef.get()!!
            val activity = fragment.activity!!
            val info = parent.getItemAtPosition(position) as EdyGiftInfo

            if (info.isNotLoggedInMessage) {
                return
            } else if (info.giftCount == 0) {
                val params = DialogParams().apply {
                    message = activity.getString(R.string.str_gift_display_empty)
                    positiveLabel = activity.getString(R.string.str_btn_close)
                    negativeLabel = null
                }
                StandardAlertDialogFragment.showDialog(activity, params)
                return
            }


            // The NORMAL path differs from the other path only in sending an analytics event and
            // in opening GiftChargeListDetail for a result.
            val type = fragment.viewModel.giftType
            if (type == GiftDisplayFilter.NORMAL) {
                // EdyNo取得・編集
                val idm = info.idm
                val edyNo = info.edyNo

                val analyticsParams = AnalyticsParams().apply {
                    val pcInfo = ApplicationShareInfo.getInstance().getTaskInfo(activity)
                    putCallerApp(pcInfo.app)
                    putEdyNo(edyNo)
                }
                Analytics.sendEvent("[Android_app]gift:select", null, analyticsParams, "gift_list")

                // This throws if the edyNo is null or has no stored entry; the catch in
                // onItemClick reports it.
                val entry = ApplicationShareInfo.getInstance().getEntry(edyNo!!)!!
                val cardInfo = entry.cardDetails
                // カード読み取りが必要な場合はダイアログを表示
                if (!entry.enabled && cardInfo.recordIndex == -1) {
                    fragment.viewModel.apply {
                        // These values must be set before the dialog opens, because onReadSuccess
                        // has no other source for them.
                        this.edyNo.value = edyNo
                        targetCardIdm.value = idm
                    }

                    ReadCardDialogFragment.showDialog(
                        fragment.childFragmentManager,
                        true,
                        false,
                        true,
                        edyNo
                    )
                } else {
                    // パラメータ
                    val targetEdyno = cardInfo.edyNo
                    // The parameters come from the stored card details, not from the tapped row.
                    val targetIssuerId = cardInfo.issuerId

                    val info = GiftChargeParamsInfo().apply {
                        issuerID = targetIssuerId
                        this.edyNo = targetEdyno
                    }
                    val intent = Intent(activity, GiftChargeListDetail::class.java).apply {
                        putExtra(TRANSITION_PARAMETER, info)
                    }

                    activity.startActivityForResult(intent, info.transitionCode)
                }
            } else {
                // Non-NORMAL types run the same read check, skip analytics and open the charge
                // detail without a result.
                val entry = ApplicationShareInfo.getInstance().getEntry(info.edyNo!!)!!
                val cardInfo = entry.cardDetails

                // カード読み取りが必要な場合はダイアログを表示
                if (!entry.enabled && cardInfo.recordIndex == -1) {
                    // EdyNo取得・編集
                    val idm = info.idm
                    val edyNo = info.edyNo

                    fragment.viewModel.apply {
                        this.edyNo.value = edyNo
                        targetCardIdm.value = idm
                    }

                    ReadCardDialogFragment.showDialog(
                        fragment.childFragmentManager,
                        true,
                        false,
                        true,
                        edyNo
                    )
                } else {
                    openChargeDetail(activity, cardInfo.edyNo, cardInfo.issuerId)
                }
            }
        }

        /**
         * STATIC_PART is built once, when the class loads, and describes onItemClick's signature;
         * every click reuses it in its Invocation.
         */
        companion object {

            // onItemClickの呼び出し記録用の結合点情報
            @JvmField
            val STATIC_PART: Invocation.InvocationTarget

            init {
                val factory = SignatureFactory(CardClickListener::class.java, "GiftListFragment.java")
                STATIC_PART = factory.makeStaticPart(
                    factory.makeMethodSignature(
                        "1",
                        "onItemClick",
                        "jp.belvevio.edyapp.android.view.gift.GiftListFragment\$CardClickListener",
                        "android.widget.AdapterView:android.view.View:int:long",
                        "parent:view:position:id",
                        "void"
                    )
                )
            }
        }
    }

    /**
     * Draws two kinds of rows, a login message row or a card row, chosen by isNotLoggedInMessage,
     * and keeps the matching view holder in each view's tag.
     */
    class CardListAdapter : ArrayAdapter<EdyGiftInfo> {

        constructor() : super(null, 0)

        constructor(context: Context, resId: Int, items: List<EdyGiftInfo>)
                : super(context, resId, items)

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val context = getContext()
            val info = getItem(position)
            var view = convertView

            //初回以外パス
            if (view != null && (view.tag is MessageViewHolder) == info!!.isNotLoggedInMessage) {
                // Message rows need no data binding, so the recycled view is returned as it is,
                // and only card rows are filled again.
                return if (info.isNotLoggedInMessage) {
                    view
                } else {
                    //再利用、高速化対応
                    val cardInfoViewHolder = view.tag as CardInfoViewHolder
                    setGiftData(context, info, cardInfoViewHolder)
                    view
                }
            }

            val inflater = LayoutInflater.from(getContext())

            // セルのレイアウトでViewを構築
            if (info!!.isNotLoggedInMessage) {
                view = inflater.inflate(R.layout.gift_list_cell_message, parent, false)
                val messageViewHolder = MessageViewHolder()
                ButterKnife.bind(messageViewHolder, view)
                view.tag = messageViewHolder
            } else {
                view = inflater.inflate(R.layout.gift_list_cell, parent, false)
                val cardInfoViewHolder = CardInfoViewHolder()
                ButterKnife.bind(cardInfoViewHolder, view)
                view.tag = cardInfoViewHolder

                setGiftData(context, info, cardInfoViewHolder)
            }

            return view
        }

        /**
         * Sets the card image from designId and isOsaifu, the spaced edyNo and the gift count; the
         * holder's views must already be bound, or the !! throws.
         */
        private fun setGiftData(
            context: Context,
            info: EdyGiftInfo,
            cardInfoViewHolder: CardInfoViewHolder
        ) {
            // ギフトカード画像設定
            cardInfoViewHolder.giftCard!!.run {
                setImageBitmap(
                    ViewHelpers.loadIconBitmap(
                        context,
                        info.designId,
                        info.isOsaifu
                    )
                )
            }

            cardInfoViewHolder.edyNo!!.run {
                text = AppUtils.formatWithSpaces(info.edyNo)
            }

            cardInfoViewHolder.giftCnt!!.run {
                text = info.giftCount.toString()
            }
        }
    }

    companion object {

        /**
         * The argument key that carries the GiftDisplayFilter from addFragment to onCreateView and
         * onReadSuccess.
         */
        private const val GIFT_LIST_TYPE = "GIFT_LIST_TYPE"
        /**
         * The same extra key carries the parameters to both detail activities.
         */
        private const val TRANSITION_PARAMETER = "TRANSITION_PARAMETER"
        const val DEFAULT_MODE = 0

        /**
         * Rejects a null mode before any transaction is made, then adds rather than replaces, so
         * calling it twice puts two fragments in the container. commitAllowingStateLoss lets the
         * commit run even after the activity state is saved, but the change can be lost on
         * restore.
         */
        @JvmStatic
        fun addFragment(
            activity: FragmentActivity,
            containerViewId: Int,
            mode: GiftDisplayFilter?
        ) {
            if (mode == null) {
                throw IllegalArgumentException("parameter is wrong")
            }

            val fm = activity.supportFragmentManager
            val target = GiftListFragment()
            val args = Bundle().apply {
                putSerializable(GIFT_LIST_TYPE, mode)
            }
            target.arguments = args
            fm.beginTransaction().apply {
                add(containerViewId, target, "GIFT_LIST_FRAGMENT_TAG")
            }.commitAllowingStateLoss()
        }

        /**
         * Opens EnaviChargeListDetail with startActivity, so, unlike the GiftChargeListDetail
         * path, no result comes back.
         */
        @JvmStatic
        fun openChargeDetail(activity: FragmentActivity, edyNo: String?, issuerId: String?) {
            val info = EnaviChargeParamsInfo().apply {
                issuerID = issuerId
                this.edyNo = edyNo
            }
            val intent = Intent(activity, EnaviChargeListDetail::class.java).apply {
                putExtra(TRANSITION_PARAMETER, info)
            }
            activity.startActivity(intent)
        }
    }

    /**
     * The fields are nullable so that unbind can clear them; getView fills them with
     * ButterKnife.bind before setGiftData reads them.
     */
    class CardInfoViewHolder {
        @BindView(R.id.iv_gift_card)
        internal var giftCard: ImageView? = null
        @BindView(R.id.tv_gift_edy_no)
        internal var edyNo: TextView? = null
        @BindView(R.id.tv_gift_cnt)
        internal var giftCnt: TextView? = null
    }

    /**
     * Only bound; the adapter never writes this field, so the message text comes from the cell
     * layout.
     */
    class MessageViewHolder {
        @BindView(R.id.tv_login_message)
        internal var message: TextView? = null
    }
}
