/*
 * Renders one point-issuer row or a plain status text, and holds the callbacks that act on the
 * server's next-view result and on switch confirmation. onCreateView reads the issuer info, the
 * active issuer and the status text from the fragment arguments. It decides whether the row is the
 * active one and writes that flag back into the same arguments. It then inflates one of two
 * layouts. NextViewResultCallback maps the result's process type to a screen, a URL dialog or an
 * authentication step. PointSwitchConfirmListener shows progress and starts linkage with a
 * SwitchCallbackHolder as its listener.
 */
package app.point.issuer

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.auth3.UserAuthorizationViewModel
import app.charge.AppUtils
import app.charge.ErrorHandler
import app.charge.UrlLauncher
import app.crash.ErrorReporter
import app.dialog.ProgressDialogFragment
import app.dialog.StandardAlertDialogFragment
import app.dialog2.SerializableDialogButtonClickListener
import params.ConfirmDialogParams
import params.DialogParams
import app.error.ContextError
import java.lang.ref.WeakReference
import java.util.Locale
import java.util.regex.Matcher
import java.util.regex.Pattern
import jp.belvevio.edyapp.R
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.PointGetNextViewResultBean
import jp.belvevio.edyapp.android.view.point.AUPointInput
import jp.belvevio.edyapp.android.view.point.PointInput
import jp.belvevio.edyapp.android.view.point.PointSelect
import jp.belvevio.edyapp.android.view.point.PointSwitchingConfirm
import point.linkage.RakutenPointLinkage as PointLinkage
import payment.model.PointInfo
import app.pointselect.auth.PointSelectViewModel
import app.pointselect.auth.PointSelectViewModel.OperationContext
import point.model.PointAccountHolder
import point.model.PointConfirmHolder
import point.model.PointViewHolder

/**
 * 選択後の設定したポイントが表示される領域
 */
open class PointIssuerFragment : Fragment() {

    /**
     * Holds the edyNo/idm pair given at construction; each branch below copies it into its
     * transition parameter as code and label.
     */
    class NextViewResultCallback(
        val edyNo: String,
        val idm: String
    ) : NextViewFragment.NextViewListener {

        // インターフェースを実装
        override fun onNextView(fragmentActivity: FragmentActivity, nextViewResult: PointGetNextViewResultBean) {
            // 処理の途中で、すでに画面が破棄されていたら処理をキャンセル
            if (fragmentActivity.isFinishing()) {
                // This return skips every dismiss call below, so any progress dialog already
                // showing stays open.
                return
            }

            // 次の画面を取得
            if (nextViewResult.isSuccess()) {
                // 処理種別の序数で分岐する
                when (nextViewResult.processType!!.ordinal) {
                    // Branching is on the enum ordinal, so the mapping follows the declaration
                    // order of the processType enum; reordering its constants would route results
                    // to different screens. processType!! throws if a successful result carries no
                    // type.
                    0 -> {
                        //　ステータス監視用のプログレスダイアログを閉じる
                        ProgressDialogFragment.dismissIfShowing(fragmentActivity)
                        // Only this branch passes the whole result (as nextView). param.count is
                        // used as the request code, so the started screen's result comes back to
                        // this activity under that code.
                        val param = PointViewHolder.PointViewInfo()
                        param.code = edyNo
                        param.label = idm
                        param.nextView = nextViewResult
                        val intent = Intent(fragmentActivity, PointInput::class.java)
                        intent.putExtra("TRANSITION_PARAMETER", param)
                        fragmentActivity.startActivityForResult(intent, param.count)
                    }
                    1 -> {
                        // 切替処理（ポップアップ画面）
                        //　ステータス監視用のプログレスダイアログを閉じる
                        ProgressDialogFragment.dismissIfShowing(fragmentActivity)
                        // Only the issuer's id and name are taken from the result for the switch
                        // confirmation screen.
                        val param = PointConfirmHolder.PointConfirmInfo()
                        param.code = edyNo
                        param.label = idm
                        val info = nextViewResult.pointIssuerInfo
                        param.first = info.id
                        param.second = info.name
                        val intent = Intent(fragmentActivity, PointSwitchingConfirm::class.java)
                        intent.putExtra("TRANSITION_PARAMETER", param)
                        fragmentActivity.startActivityForResult(intent, param.count)
                    }
                    2 -> {
                        //　ステータス監視用のプログレスダイアログを閉じる
                        ProgressDialogFragment.dismissIfShowing(fragmentActivity)

                        // 受け取ったURLを開くボタン付きのダイアログを表示する
                        StandardAlertDialogFragment.showDialog(fragmentActivity, DialogParams().apply {
                            title = fragmentActivity.getString(R.string.CP_GLOBAL_dialog_title_01)
                            message = fragmentActivity.getString(R.string.SP_FE_ES008)
                            listener = UrlClickListener(nextViewResult.url)
                        })
                    }
                    4 -> {
                        //　ステータス監視用のプログレスダイアログを閉じる
                        ProgressDialogFragment.dismissIfShowing(fragmentActivity)
                        // Unlike branch 0, this parameter gets only the edyNo/idm pair and no
                        // next-view data. Branch order in the when does not matter because the
                        // ordinals are distinct.
                        val param = PointAccountHolder.AccountDetail()
                        param.code = edyNo
                        param.label = idm
                        val intent = Intent(fragmentActivity, AUPointInput::class.java)
                        intent.putExtra("TRANSITION_PARAMETER", param)
                        fragmentActivity.startActivityForResult(intent, param.count)
                    }
                    3 -> {
                        //　auth状態の後続処理を委譲する（画面引数をpointselectに変換し、pointselectのPointSelectViewModelに処理を委譲する）
                        val activity = fragmentActivity as PointSelect
                        val viewModel: PointSelectViewModel = activity.viewModel

                        //　ステータス監視用のプログレスダイアログを開く
                        val confirmDialogParams = ConfirmDialogParams()
                        ErrorHandler.setBlockingProgress(confirmDialogParams, activity)
                        ProgressDialogFragment.show(activity, confirmDialogParams)

                        // IDm とEdyNo のセットをPointSelectViewModelに対して行っておく
                        viewModel.operationContext.value = OperationContext(edyNo, idm)
                        viewModel.userAuthorizationViewModel.authenticate(activity)
                    }
                    else -> {
                        // Unknown ordinals only record an error; no screen opens and no progress
                        // dialog is dismissed.
                        val error = ContextError.UnexpectedContextError(fragmentActivity)
                        ErrorReporter.getInstance().recordException(error)
                    }
                }
            } else {
                //　NG系の後続処理（エラーメッセージを表示する）
                ErrorHandler.showErrorWithDialog(fragmentActivity, nextViewResult, null, null)
            }
        }
    }

    /**
     * Dialogで利用するURL押下時に利用されるリスナー
     */
    class UrlClickListener(val url: String) : SerializableDialogButtonClickListener {
        override fun onButtonClick(activity: FragmentActivity, dialog: DialogInterface, which: Int) {
            // Uses the stored URL with the activity passed in at click time; the dialog and which
            // arguments are not read.
            UrlLauncher.openUrlWithDialog(activity, url, null)
        }
    }

    /**
     * ポイント連携の完了通知
     */
    class SwitchCallbackHolder(fragmentActivity: FragmentActivity, val edyNo: String, val idm: String) : PointLinkage.LinkageListener {
        /**
         * The activity is held weakly so the listener does not keep it alive during linkage; get()
         * can return null, and readers must check for it.
         */
        @JvmField val activityRef: WeakReference<FragmentActivity>

        init {
            activityRef = WeakReference(fragmentActivity)
        }
    }

    /**
     * Carries everything linkage needs from the confirmation dialog; detailText may be null.
     */
    class PointSwitchConfirmListener(val edyNo: String, val idm: String, val pointIssuerId: String, val pointIssuerName: String, val detailText: String?) : SerializableDialogButtonClickListener {

        override fun onButtonClick(fragmentActivity: FragmentActivity, dialog: DialogInterface, position: Int) {
            val progressParam =ConfirmDialogParams()
            ErrorHandler.setBlockingProgress(progressParam, fragmentActivity)
            ProgressDialogFragment.show(fragmentActivity, progressParam)
            val listener = SwitchCallbackHolder(fragmentActivity, edyNo, idm)
            // Reads the activity back through the holder's weak reference, which is null only if
            // it was already collected.
            val context: FragmentActivity? = listener.activityRef.get()
            // The extra progress dialog appears only for a live, non-finishing activity, and it is
            // made non-cancelable.
            if (context != null && !context.isFinishing) {
                val progressParam = ConfirmDialogParams()
                ErrorHandler.setBlockingProgress(progressParam, context)
                progressParam.cancelable = false
                ProgressDialogFragment.show(context, progressParam)
            }
            // The request is issued whether or not the check above passed; completion is reported
            // to the SwitchCallbackHolder created above.
            PointLinkage.startLinkage(PointLinkage.LinkageRequest(fragmentActivity, edyNo, idm, pointIssuerId, pointIssuerName, detailText, listener))
        }
    }

    final override fun onCreateView(layoutInflater: LayoutInflater, viewGroup: ViewGroup?, bundle: Bundle?): View {

        //　有効状態をArgumentsへ設定
        //　ポイント付与元情報（pointIssuerInfo）もしくは（pointStatusTxt）を取得
        val arguments = arguments!!
        // Arguments must be set. A stored value of another type makes the cast throw. Active needs
        // both infos, a non-empty issuer id and equal ids. For example, ids "A" and "A" give true,
        // while an empty id gives false even if both are empty.
        val pointIssuerInfo: PointInfo? = arguments.getSerializable(ARGUMENT_KEY_POINTISSUERINFO) as PointInfo?
        val activePointIssuerInfo: PointInfo? = arguments.getSerializable(ARGUMENT_KEY_ACTIVEPOINTISSUER) as PointInfo?
        val active: Boolean = (
                pointIssuerInfo != null
                        && activePointIssuerInfo != null
                        && !AppUtils.isEmpty(pointIssuerInfo.id)
                        && AppUtils.equalsNullSafe(pointIssuerInfo.id, activePointIssuerInfo.id))
        // The flag is recomputed and overwritten in the fragment's own arguments Bundle on every
        // view creation, not supplied by the caller.
        arguments.putSerializable(ARGUMENT_KEY_ACTIVE, active)

        //　ポイント付与元情報（pointIssuerInfo）もしくは（pointStatusTxt）のどちらかのレイアウトを生成
        val view: View
        // This is the same null/empty-id test as in active, so the status layout is only used when
        // active is false.
        if (pointIssuerInfo != null && !AppUtils.isEmpty(pointIssuerInfo.id)) {
            // ポイント付与元アイテム
            view = layoutInflater.inflate(R.layout.point_item_layout, viewGroup, false)
            val pointIssuerId: String = pointIssuerInfo.id
            val selected = view.findViewById<TextView>(R.id.point_selected)
            selected.visibility = if (active) View.VISIBLE else View.GONE
            val logo = view.findViewById<ImageView>(R.id.point_logo)
            // Requires a non-null container; a null parent makes this line throw.
            val context = viewGroup!!.context
            // The drawable name is built from the id; id "X" gives "pt_X_logo". getIdentifier
            // returns 0 when no drawable has that name.
            logo.setImageResource(context.resources.getIdentifier(String.format(Locale.getDefault(), "pt_%s_logo", pointIssuerId), "drawable", context.packageName))
            val nameTextView = view.findViewById<TextView>(R.id.point_name)
            val name: String? = pointIssuerInfo.name
            // The name is rendered as HTML; a null or empty name leaves the text blank.
            if (!AppUtils.isEmpty(name)) {
                nameTextView.text = Html.fromHtml(name)
            } else {
                nameTextView.text = ""
            }
            val inexisting: View = view.findViewById<TextView>(R.id.point_inexisting)
            // The inexisting marker is shown only for the single issuer id compared here.
            inexisting.visibility = if (AppUtils.equalsNullSafe(pointIssuerId, "00000003")) View.VISIBLE else View.GONE
            val detailTextView = view.findViewById<TextView>(R.id.point_detail)
            var detailText: String? = pointIssuerInfo.detail
            // Shortening applies only to the active row of this one id with non-empty detail. For
            // example, "abc<BR>def" becomes "abc" because the lazy group stops at the first tag.
            if (active && "00000004" == pointIssuerId && !AppUtils.isEmpty(detailText)) {
                // 特定の付与元の場合は、詳細表示を１行のみにする対応
                // ・詳細表示テキストは、"<BR>"を含むタイプと含まないタイプがあるため<BR>が含まれていた場合は
                // 　詳細表示は<BR>より以前を表示対象とする
                val matcher: Matcher = PATTERN_BR.matcher(detailText)
                if (matcher.find()) {
                    detailText = matcher.group(1)
                }
            }
            // Any detail text other than that one case is shown in full, rendered as HTML.
            detailTextView.text = Html.fromHtml(detailText)
            val currentLayoutChangeButton = view.findViewById<Button>(R.id.point_button_current_change)
            // Hidden only for an active issuer that cannot update its id. Otherwise the text is
            // button_17 for the active row and button_24 for others, and the click listener
            // receives this fragment and the active flag.
            if (active && !pointIssuerInfo.isCanUpdateId) {
                currentLayoutChangeButton.visibility = View.GONE
            } else {
                // ボタンのテキスト差し替え
                currentLayoutChangeButton.visibility = View.VISIBLE
                currentLayoutChangeButton.setText(if (active) R.string.CP_GLOBAL_button_17 else R.string.CP_GLOBAL_button_24)
                currentLayoutChangeButton.setOnClickListener(SelectedPointClickListener(this, active))
            }
        } else {
            // ポイント付与元変更ステータステキストアイテム
            view = layoutInflater.inflate(R.layout.point_status_layout, viewGroup, false)
            // Read only for the status layout. A null or empty value leaves the layout's own text.
            val statusDetail = arguments.getSerializable(ARGUMENT_KEY_POINTSTATUSTXT) as String?
            if (statusDetail != null && !AppUtils.isEmpty(statusDetail)) {
                val statusTextView = view.findViewById<TextView>(R.id.status_txt)
                // Only lowercase "<br>" becomes a newline; "<BR>" stays as written.
                statusTextView.text = statusDetail.replace("<br>", "\n")
            }
        }
        return view
    }

    companion object {
        /**
         * The first three keys are supplied by the caller; ARGUMENT_KEY_ACTIVE is written by
         * onCreateView.
         */
        const val ARGUMENT_KEY_POINTSTATUSTXT: String = "ARGUMENT_KEY_POINTSTATUSTXT"
        const val ARGUMENT_KEY_POINTISSUERINFO: String = "ARGUMENT_KEY_POINTISSUERINFO"
        const val ARGUMENT_KEY_ACTIVEPOINTISSUER: String = "ARGUMENT_KEY_ACTIVEPOINTISSUER"
        const val ARGUMENT_KEY_ACTIVE: String = "ARGUMENT_KEY_ACTIVE"
        /**
         * Matches text before the first all-lowercase or all-uppercase br tag. Mixed case such as
         * "<Br>" does not match, and the detail then stays whole.
         */
        private val PATTERN_BR = Pattern.compile("(.*?)<(br|BR)>.*")
        const val NONE = 0
    }
}
