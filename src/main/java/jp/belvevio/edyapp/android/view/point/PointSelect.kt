/*
 * Shows the point issuers for one card in rows of three and lets the user pick one to see its
 * details. On a first start, onCreate starts a viewless PointListFragment whose PointLoadListener
 * passes the loaded list to showPointList. After recreation, onCreate redraws from the
 * PointListHolder saved in onSaveInstanceState. showPointList groups issuers into rows for
 * addPointIssuerRows, which records each cell in pointLayouts keyed by issuer id.
 * PointClickListener later walks that map to swap logos, and calls showPointStatusFragment, which
 * keeps the chosen issuer in model.extra. Both click listeners pass their clicks through
 * ViewHelpers.hasElapsed, using the shared ClickGuard.lastClickTime.
 */
package jp.belvevio.edyapp.android.view.point

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider

import app.analytics.params.Analytics
import app.auth3.UserAuthorizationViewModel
import base.BaseActivity
import util.ClickGuard
import app.dialog.ProgressDialogFragment
import app.point.issuer.PointIssuerFragment as NormalModePointIssuerFragment
import app.point.issuer.PointListFragment
import app.charge.ErrorHandler
import jp.belvevio.edyapp.android.common.util.StringUtil as StringUtils
import app.charge.ViewHelpers
import payment.model.PointInfo
import livedata.CombinedLiveData
import livedata.LiveDataObserver
import point.model.PointListHolder
import point.model.PointListHolder.PointListInfo
import app.pointselect.auth.PointSelectAuthHandler
import app.pointselect.auth.PointSelectViewModel
import params.ConfirmDialogParams
import app.crash.ErrorReporter

import jp.belvevio.edyapp.R
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.PointGetPointListResultBean

import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

/**
 * ポイント変更画面クラス。<br></br>
 * ポイント変更のユースケースにおいて利用される。<br></br>
 */
open class PointSelect : BaseActivity() {
    /**
     * Assigned near the end of onCreate and holds the authorization view model that
     * PointSelectAuthHandler observes.
     */
    lateinit var viewModel: PointSelectViewModel

    /**ポイント変更に関わるモデルオブジェクト  */
    lateinit var model: PointListHolder

    /**
     * 画面に表示しているポイントのレイアウトを保持しておく変数
     */
    private val pointLayouts = ConcurrentHashMap<String, RelativeLayout>()

    /**
     * 画面に表示しているポイント行を追加する。
     * @param rowIssuers ポイント行の1行を表す3件のポイント情報
     * @param selectedIssuer 選択したポイント
     * @param activePoint カードにて利用設定されているポイント
     * @param pointListLayout 行を追加するレイアウト
     * @param inflater 画面表示用のLayoutInflater
     */
    fun addPointIssuerRows(
        rowIssuers: Array<PointInfo?>,
        selectedIssuer: PointInfo?,
        activePoint: PointInfo?,
        pointListLayout: LinearLayout,
        inflater: LayoutInflater
    ) {
        // This local array shadows the pointLayouts field, so the field is written only through
        // this.pointLayouts below. Index 0 is the left cell, 1 the center and 2 the right,
        // matching rowIssuers.
        val pointLayouts = arrayOfNulls<RelativeLayout>(3)
        // Each call inflates one new row and appends it to pointListLayout, so rows appear in the
        // order of the calls.
        val rowLayout = (inflater.inflate(R.layout.layout_point_issuer_select_line,
            pointListLayout, false) as LinearLayout).also {
            pointListLayout.addView(it)
        }

        pointLayouts[0] = rowLayout.findViewById(R.id.rl_point_left)
        pointLayouts[1] = rowLayout.findViewById(R.id.rl_point_center)
        pointLayouts[2] = rowLayout.findViewById(R.id.rl_point_right)

        for (i in 0 until 3) {
            val issuerInfo = rowIssuers[i]
            val pointLayout = pointLayouts[i]

            // Null entries are the unused trailing slots of a short last row; their cells are left
            // exactly as inflated.
            if (issuerInfo == null) {
                // ポイントが残っていない場合は何もしない
                continue
            }

            // マップに画面に表示するポイントを格納
            this.pointLayouts.put(issuerInfo.id, pointLayout!!)

            // The put above replaces any earlier cell with the same id, so a click redraws only
            // the latest cell for that id.
            val issuerId = issuerInfo.id
            val pointImage = pointLayout.findViewById<ImageView>(R.id.iv_point_logo)


            // 接触しているポイントのビューにアイコンを表示
            if (StringUtils.equalsNullSafe(issuerId, activePoint!!.id)) {
                // The FeliCa icon marks only the cell whose id equals the card's active point.
                pointLayout.findViewById<View>(R.id.iv_icon_felica).visibility =
                    View.VISIBLE
            }

            // This flag chooses both the generic fallback logo and, below, whether the text name
            // is shown.
            var isNotResourceFound = false
            //選択しているポイント
            var pointImageResource: Int
            if (StringUtils.equalsNullSafe(issuerId, selectedIssuer!!.id)) {
                // The drawable is found by name. For example, a selected issuer with id "xyz"
                // looks up "btn_xyz_pt_logo_on". getIdentifier returns 0 when no such drawable
                // exists, and that selects the generic "others" logo.
                pointImageResource = resources
                    .getIdentifier(
                        "btn_" + issuerId + "_pt_logo_on",
                        "drawable", packageName
                    )
                if (pointImageResource == 0) {
                    isNotResourceFound = true
                }
                if (isNotResourceFound) {
                    pointImageResource = R.drawable.btn_others_pt_logo_on
                }
            } else {
                // Unselected cells use the same name without "_on", with the matching unselected
                // fallback.
                pointImageResource = resources
                    .getIdentifier(
                        "btn_" + issuerId + "_pt_logo",
                        "drawable", packageName
                    )
                if (pointImageResource == 0) {
                    isNotResourceFound = true
                }
                if (isNotResourceFound) {
                    pointImageResource = R.drawable.btn_others_pt_logo
                }
            }
            val title = issuerInfo!!.name
            val pointName = pointLayout.findViewById<TextView>(R.id.tv_point_name)

            // ポイント名称
            if (isNotResourceFound) {
                // The name appears only when the generic logo is used, and Html.fromHtml renders
                // any markup it contains. When a specific logo is found the name is INVISIBLE
                // rather than GONE, so the cell keeps its space.
                pointName.text = Html.fromHtml(title)
                pointName.visibility = View.VISIBLE
            } else {
                pointName.visibility = View.INVISIBLE
            }
            pointImage.setImageResource(pointImageResource)
            // The issuer name stays the content description even when the text is hidden. Each
            // cell's listener carries its own issuer and the card's active point.
            pointImage.contentDescription = issuerInfo!!.name
            // イベントリスナーを登録
            pointLayout.setOnClickListener(PointClickListener(this, issuerInfo, activePoint))
        }
    }




    /**
     * ポイントリストを画面に表示する。<br></br>
     * @param result ポイントリストのレスポンスデータ
     * @param selectedIssuer 選択したポイント
     */
    fun showPointList(result: PointGetPointListResultBean?,  selectedIssuer: PointInfo?
    ) {
        // A null result draws nothing, for example when restoring a model whose list never loaded.
        if (result == null) {
            return
        }
        // OK以外のエラー文言が設定されていた場合は表示する。
        val pointError = findViewById<TextView>(R.id.tv_point_display_error)
        val errorMessage = result!!.pointErrorMessage
        // The error text is shown only when it is non-empty, and the list below is still drawn.
        if (!StringUtils.isEmpty(errorMessage)) {
            pointError.text = Html.fromHtml(errorMessage)
            pointError.visibility = View.VISIBLE
        }
        val pointListLayout = findViewById<LinearLayout>(R.id.ll_select_point_list)

        // 取得したポイントリストを3列ずつ表示する
        val pointIssuerList = result!!.pointIssuerList
        val activePoint = result!!.activePoint
        // Issuers fill a three-slot array that is flushed when full. For 7 issuers the rows are
        // [0,1,2], [3,4,5] and then [6,null,null] from the final flush.
        var issuerRows: Array<PointInfo?>? = null
        var pointIndex = 0
        val inflater = layoutInflater
        for (pointIssuer in pointIssuerList) {
            if (pointIndex == 0) {
                issuerRows = arrayOfNulls(3)
            }
            val addedPoint = pointIndex
            pointIndex++
            issuerRows!![addedPoint] = pointIssuer

            // 3枚目までポイントが格納されたら、現在のポイントリストを画面に表示する。
            if (pointIndex >= 3) {
                addPointIssuerRows(issuerRows, selectedIssuer, activePoint, pointListLayout, inflater)
                pointIndex = 0
                // Setting the array to null marks that no row is pending. A list whose size is a
                // multiple of three therefore adds no extra row, and an empty list adds no rows.
                issuerRows = null
            }
        }

        // ポイント数が3の倍数ではない時は残りの3件未満のポイントを表示する
        if (issuerRows != null) {
            addPointIssuerRows(issuerRows, selectedIssuer, activePoint, pointListLayout, inflater)
        }

        // ポイント情報表示ダイアログ
        showPointStatusFragment(selectedIssuer, result.activePoint)

        // ポイント注意書きの開閉イベントハンドラ登録
        val cautionText = findViewById<TextView>(R.id.tv_point_info_caution_heading)
        // The caution heading toggles the caution block; the listener holds this activity only
        // weakly.
        cautionText.setOnClickListener(HideCautionText(this))
    }

    /**
     * 選択したポイントの情報を表示する。
     * @param pointIssuer 選択したポイント
     * @param activePoint カードにて利用設定されているポイント
     */
    fun showPointStatusFragment(
        pointIssuer: PointInfo?,
        activePoint: PointInfo?
    ) {

        // The header's code, label and note are passed to the detail fragment as the Edy number,
        // the card IDm and the status text.
        val header = model.header
        val fragmentManager = supportFragmentManager
        val edyNo = header.code
        val cardIdm = header.label
        val pointStatusTxt = header.note

        fragmentManager.beginTransaction().apply {
            // The fragment fades in and out when it enters and leaves; there is no animation on
            // back-stack pops.
            setCustomAnimations(R.anim.fade_in, R.anim.fade_out, 0, 0)
            // replace removes the previous issuer's fragment, so only one detail view exists at a
            // time.
            replace(
                R.id.pointStatusFragmentBody, NormalModePointIssuerFragment().apply {
                    arguments = Bundle().apply {
                        putSerializable(
                            "ARGUMENT_KEY_POINTISSUERINFO",
                            pointIssuer
                        )
                        putSerializable(
                            "ARGUMENT_KEY_ACTIVEPOINTISSUER",
                            activePoint
                        )
                        putString("ARGUMENT_KEY_EDYNO", edyNo)
                        putString("ARGUMENT_KEY_CARDIDM", cardIdm)
                        putString(
                            "ARGUMENT_KEY_POINTSTATUSTXT",
                            pointStatusTxt
                        )
                    }
                }, null
            )
            // commitAllowingStateLoss does not throw if state was already saved, but such a change
            // may be lost on recreation. model.extra is then updated so onSaveInstanceState keeps
            // the selection and a restore can redraw it.
            commitAllowingStateLoss()
        }

        // MEMO 選択しているpointIssuerを保持
        model.extra = pointIssuer
    }




    /**
     * ポイントリストの取得が終了した際に呼び出される。<br></br>
     * エラー時はダイアログにて表示し、
     * 成功時は [.showPointList]で画面に表示する。<br></br>
     * 
     */
    class PointLoadListener() : PointListFragment.ResultListener {
        /**
         * The activity arrives as a parameter and is cast to PointSelect, so the listener itself
         * holds no activity reference.
         */
        override fun onPointListLoaded(activity: FragmentActivity, result: PointGetPointListResultBean) {

            val activity = activity as PointSelect
            // The result is stored even when it is a failure, so a saved model may hold an error
            // result.
            activity.model.pointList = result
            if (result.isSuccess) {
                // On success the active point is passed as the selected issuer, so the first
                // display shows the card's active point as selected. The progress dialog is
                // dismissed only in this branch.
                activity.showPointList(result, result!!.activePoint)
                ProgressDialogFragment.dismissIfShowing(activity)
            } else { // エラー処理
                ErrorHandler.showErrorWithDialog(activity, result, null, null)
            }

        }

    }



    class HideCautionText (
        activity: PointSelect
    ) : View.OnClickListener {

        /**
         * If the activity has been collected or is finishing, the click is ignored.
         */
        private val activityRef = WeakReference<Activity>(activity)
        /**
         * These values persist across clicks on this listener. They are captured when the block
         * expands and passed again unchanged when it collapses.
         */
        private var savedTop = 0
        private var savedScrollY = 0

        override fun onClick(view: View){

            try {
                if (ViewHelpers.hasElapsed(ClickGuard.lastClickTime)) {
                    ClickGuard.lastClickTime = System.currentTimeMillis()
                    val activity = activityRef.get()
                    if (activity == null || activity.isFinishing) {
                        return
                    }

                    val pointScrollLayout = activity.findViewById<ScrollView>(R.id.sv_point_list)
                    val cautionLayout =
                        activity.findViewById<LinearLayout>(R.id.point_expand_info_caution)

                    val cautionText = view as TextView
                    // The visibility of the caution block decides whether this click expands it or
                    // collapses it.
                    if (cautionLayout.visibility != View.VISIBLE) { // CAUTIONが非表示の時

                        // y座標を取得
                        val rootLayout = view.parent as View
                        val rootTop = rootLayout.top
                        val cautionTop = view.getTop()
                        // The heading's top is its parent's top plus its own offset inside that
                        // parent. For example, a parent at 400 and a heading at 20 give 420.
                        savedTop = rootTop + cautionTop
                        savedScrollY = pointScrollLayout.scrollY

                        // アイコンを 矢印▼ から 矢印▲ に変更
                        cautionText.setCompoundDrawablesWithIntrinsicBounds(
                            0, 0, R.drawable.cp_top, 0
                        )
                    } else { // CAUTIONが表示されている時

                        // アイコンを ▲ から ▼ に変更
                        cautionText.setCompoundDrawablesWithIntrinsicBounds(
                            0, 0, R.drawable.cp_down, 0
                        )
                    }

                    // 表示/非表示のアニメーションを開始
                    ViewHelpers.toggleCollapse(
                        cautionLayout,
                        pointScrollLayout, savedTop, savedScrollY
                    )
                } else {
                    // 時計の巻き戻し対応
                    val now = System.currentTimeMillis()
                    if (now < ClickGuard.lastClickTime) {
                        // When the clock has gone backwards, the stored time is set 500 ms behind
                        // now. For example, now 10000 with a stored 12000 becomes 9500.
                        ClickGuard.lastClickTime = now - 500L
                    }
                }
            } catch (t: Throwable) {
                // Any throwable from the toggle is recorded instead of crashing the screen.
                ErrorReporter.getInstance().recordException(t)
            }
        }

    }

    /**
     * ポイントを選択した際の処理を実装するクラス。<br></br>
     * 選択したポイントの情報を表示し、各ポイントのロゴ画像を切り替える。<br></br>
     * 
     */
    private class PointClickListener(
        val pointSelect: PointSelect, val issuer: PointInfo, val activePoint: PointInfo?
        ) : View.OnClickListener {

        override fun onClick(view: View) {
            try {
                if (ViewHelpers.hasElapsed(ClickGuard.lastClickTime)) {
                    ClickGuard.lastClickTime = System.currentTimeMillis()

                    // The detail fragment is replaced first; the logos are then redrawn for every
                    // cell recorded in pointLayouts.
                    pointSelect.showPointStatusFragment(issuer, activePoint)

                    // 選択したポイントのみ選択中の画像にし、その他は未選択の画像にする(ポイント名称は変更しない。)
                    for ((id, value) in pointSelect.pointLayouts) {
                        // Only the clicked issuer's id gets the "_on" logo and every other cell
                        // gets the plain one, with the same fallback as addPointIssuerRows. Name
                        // text is not changed here.
                        var pointImageResource: Int
                        val viewPoint = value.findViewById<ImageView>(R.id.iv_point_logo)
                        var isNotResourceFound = false
                        if (StringUtils.equalsNullSafe(id, issuer.id)) {
                            pointImageResource = pointSelect.resources
                                .getIdentifier(
                                    "btn_" + id + "_pt_logo_on",
                                    "drawable", pointSelect.packageName
                                )
                            if (pointImageResource == 0) {
                                isNotResourceFound = true
                            }
                            if (isNotResourceFound) {
                                pointImageResource = R.drawable.btn_others_pt_logo_on
                            }
                        } else {
                            pointImageResource = pointSelect.resources
                                .getIdentifier(
                                    "btn_" + id + "_pt_logo",
                                    "drawable", pointSelect.packageName
                                )
                            if (pointImageResource == 0) {
                                isNotResourceFound = true
                            }
                            if (isNotResourceFound) {
                                pointImageResource = R.drawable.btn_others_pt_logo
                            }
                        }
                        viewPoint.setImageResource(pointImageResource)
                    }
                } else {
                    // 時計の巻き戻し対応
                    val now = System.currentTimeMillis()
                    if (now < ClickGuard.lastClickTime) {
                        // This applies the same clock correction as the caution listener to the
                        // shared ClickGuard.lastClickTime.
                        ClickGuard.lastClickTime = now - 500L
                    }
                }
            } catch (t: Throwable) {
                // Failures while redrawing are recorded rather than thrown.
                ErrorReporter.getInstance().recordException(t)
            }
        }

    }


    companion object {
        /**
         * 指定したポイント情報を設定して、ポイントリスト画面を表示する。<br></br>
         * @param activity 呼び出し元のActivity
         * @param pointIssuer 画面遷移パラメータ
         */
        @JvmStatic
        fun launch(
            activity: Activity, pointIssuer: PointListInfo
        ) {
            // The request code is pointIssuer.count, so that is the value the caller receives in
            // onActivityResult.
            activity.startActivityForResult(
                Intent(activity.applicationContext, PointSelect::class.java).apply {
                    // onCreate reads this extra back under the same key on a first start.
                    putExtra("TRANSITION_PARAMETER", pointIssuer)
                }, pointIssuer.count
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_point_select)


        // A null bundle means a first start, which loads the list; otherwise the saved model is
        // redrawn without loading.
        if (savedInstanceState == null) { // 初期表示
            Analytics.trackPage(null, "[Android_app]pointset:selectpoint", null)
            model = PointListHolder()

            // If the extra is missing, this non-null cast throws.
            val pointListInfo = intent.getSerializableExtra("TRANSITION_PARAMETER") as PointListInfo
            model.header = pointListInfo

            val dialogParams = ConfirmDialogParams()
            ErrorHandler.setBlockingProgress(dialogParams, this)
            // The blocking progress dialog stays up until PointLoadListener dismisses it after a
            // successful load.
            ProgressDialogFragment.show(this, dialogParams)

            val ft = supportFragmentManager.beginTransaction()
            val cardIdm = pointListInfo.label
            val edyNo = pointListInfo.code
            val l = PointLoadListener()

            val tag = PointListFragment::class.java.name
            // The class-name tag finds a PointListFragment that is already attached; if there is
            // one, its loading is restarted instead of adding a second fragment.
            val pointFragment = supportFragmentManager.findFragmentByTag(tag) as? PointListFragment
            if (pointFragment != null) {
                pointFragment.startLoading(pointFragment.loaderManager, pointFragment.tag)
            } else {
                PointListFragment().apply {
                    arguments = Bundle().apply {
                        // The listener and the card identifiers reach the fragment only through
                        // these arguments.
                        putSerializable("ARGUMENT_KEY_LOAD_LISTENER", l)
                        putString("ARGUMENT_KEY_CARD_IDM", cardIdm)
                        putString("ARGUMENT_KEY_EDY_NO", edyNo)
                    }

                }.also {
                    // Container ID 0 adds the fragment without a view.
                    ft.add(0, it, tag)
                }
            }

            // The transaction is committed even when nothing was added, in which case it is empty.
            ft.commitAllowingStateLoss()
        } else {
            // 保存した画面状態から復元
            savedInstanceState.getSerializable("SAVED_KEY_MODEL")!!.also{
                // The !! throws if the key is absent; onSaveInstanceState always writes it.
                model=it as PointListHolder
                // Redraws using the stored list and the last selected issuer; a null list draws
                // nothing.
                showPointList(model.pointList, model.extra)
            }
        }

        // The view models are scoped to this activity, so they are the same instances across
        // recreation.
        viewModel=ViewModelProvider(this).get(PointSelectViewModel::class.java)
        viewModel.userAuthorizationViewModel=  ViewModelProvider(this).get( UserAuthorizationViewModel::class.java)
        viewModel.userAuthorizationViewModel.beginMediation(this)

        // The token and cookie data are combined and observed together by PointSelectAuthHandler.
        val live= CombinedLiveData(applicationContext,viewModel.userAuthorizationViewModel.exchangeTokenData, viewModel.userAuthorizationViewModel.raCookieData)
        LiveDataObserver.observe(live, this, PointSelectAuthHandler(viewModel,this))
    }

    /**
     * 画面状態を保存する。
     * @param outState 画面状態を保存する箱
     */
    override fun onSaveInstanceState(outState: Bundle) {
        // Saves the model under the key that onCreate reads when restoring.
        super.onSaveInstanceState(outState)

        // ポイント選択情報の保存
        outState.putSerializable("SAVED_KEY_MODEL", model)
    }

}
