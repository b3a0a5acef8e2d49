/*
 * Shows a menu for checking a card's point status and, once a lookup succeeds, opens the in-app
 * browser with the card's details. startStatusCheck uses the first stored card if there is one;
 * otherwise it starts a card read whose StatusMessageListener shows messages and, when card data
 * arrives, continues the same way. Both paths call GiftSearchListSigner.start with the urlType
 * field, the Edy number and the IDm. StatusBrowserCallback then either builds the browser request
 * or shows an error dialog. urlType is the state the activity shares with the read callback, which
 * reads it only when the card data arrives.
 */
package jp.belvevio.edyapp.android.view.mynumberpoint

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import app.analytics.params.Analytics
import base.BaseActivity
import app.model2.BaseRecord
import app.model2.StateHolder.MessageHolder as BrowserRequest
import app.model2.StateHolder.ConnectionState
import app.edy.account.CardIdentity
import app.util.ClientFactory
import databinding.EventMetaData
import app.gift2.GiftSearchListSigner
import app.gift2.GiftSearchListSigner.GiftSearchListener
import app.gift2.GiftSearchListSigner.GiftServerType
import app.charge.CardUtils
import app.charge.ErrorHandler
import app.charge.FelicaControllerFactory
import app.charge.FelicaControllerFactory.FelicaCallback
import app.charge.FelicaHelper
import app.charge.NfcUtils

import com.google.protobuf.n0_2

import felica.model.CardDetails

import jp.belvevio.edyapp.android.common.activity.InternalBrowser
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse

import mynumber.menu.ApplicationStatusClickListener
import mynumber.menu.DejikyuSelectListener
import mynumber.menu.MkpfSelectListener

/**
 *   マイナンバーポイントの利用状況を表示する送出画面（自治体）
 */
class LocalGovernmentMyNumberPointApplicationStatusMenu :
  BaseActivity() {
  companion object {
    const val DEFAULT_ZERO = 0
  }

  /**
   * Assigned only after every required view is found in onCreate, so reading it before then throws
   * UninitializedPropertyAccessException.
   */
  lateinit var binding: EventMetaData

  /** 照会先種別  */
  var urlType: GiftServerType = GiftServerType.DEJIKYU

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // レイアウト定義
    val view: View = layoutInflater.inflate(2131493066, null, false)
    // missingId is moved forward before each lookup, so when a lookup yields null it still holds
    // that lookup's ID. For example, if the first two views are found and the third is not, it
    // holds the third ID.
    var missingId = 2131296958
    val headerText: TextView? = n0_2.b(view, 2131296958)
    if (headerText != null) {
      missingId = 2131296959
      val applicationStatusText: TextView? = n0_2.b(view, 2131296959)
      if (applicationStatusText != null) {
        missingId = 2131296960
        val mkpfButton: Button? = n0_2.b(view, 2131296960)
        if (mkpfButton != null) {
          missingId = 2131296961
          val dejikyuButton: Button? = n0_2.b(view, 2131296961)
          if (dejikyuButton != null) {
            missingId = 2131297248
            val scrollView: ScrollView? = n0_2.b(view, 2131297248)
            if (scrollView != null) {
              // The inflated root must be a LinearLayout; any other root type throws
              // ClassCastException here.
              val layout = view as LinearLayout
              binding = EventMetaData(layout, applicationStatusText, mkpfButton, dejikyuButton)
              setContentView(layout)

              // リスナのセット
              binding.applicationStatusText.setOnClickListener(ApplicationStatusClickListener(this))
              binding.dejikyuButton.setOnClickListener(DejikyuSelectListener(this))
              binding.mkpfButton.setOnClickListener(MkpfSelectListener(this))

              // タグブラウザトラッキング
              Analytics.trackPage(null, "[Android_app]maina:jichitai:select", null)
              // Returning here skips the throw below, so execution reaches the throw only when one
              // of the five lookups gave null.
              return
            }
          }
        }
      }
    }

    // 必須のビューが見つからない場合
    val resourceName = view.resources.getResourceName(missingId)
    // The message carries the resource name of the first ID that was not found rather than the raw
    // number.
    throw NullPointerException("Missing required view with ID: " + resourceName)
  }

  /**
   * 照会の開始
   */
  fun startStatusCheck() {
    // When a stored card exists no card read is needed. Otherwise the read callback supplies the
    // Edy number and IDm instead.
    val cardInfo: CardIdentity? = CardUtils.getFirstStoredCard(applicationContext)
    if (cardInfo != null) {
      // 保存済みカードを使ってブラウザを開く
      val edyNo: String = cardInfo.edyNo
      val idm: String = cardInfo.idm
      var c = StatusBrowserCallback()
      // urlType is the activity's current value at this moment, so it must be set before this
      // method is called.
      GiftSearchListSigner.start(this, c, urlType, edyNo, idm)
    } else {
      // カード情報の読み取りを実行
      FelicaControllerFactory.createController(
        this, StatusMessageListener()
        , ClientFactory.StorageMode.INTERNAL
      )
    }
  }

  /**
   * 照会処理の結果を受け取り、タグブラウザを開くコールバック
   */
  class StatusBrowserCallback : GiftSearchListener {
    override fun onSuccess(
      activity: FragmentActivity,
      urlType: GiftServerType, edyNo: String,
      idm: String,
      timeStamp: String, sign: String
    ) {
      // URLを表すオブジェクトを生成
      var appContext = activity.applicationContext
      // The URL comes from the urlType passed back here, and it is stored in the edyNumber field
      // of the connection state.
      var url = urlType.getUrl(appContext)
      val bl = ConnectionState()
      bl.edyNumber = url
      bl.registered = true
      bl.resetHistory = false

      // 保持情報アップデート用オブジェクトの生成
      bl.baseRecord = BaseRecord().apply {
        label = edyNo
      }

      // パラメータの生成
      val builder = Uri.Builder().apply {
        appendQueryParameter("edy_no", edyNo)
        appendQueryParameter("idm", idm)
        appendQueryParameter("time_stamp", timeStamp)
        appendQueryParameter("sign", sign)
      }

      // URLとPOST引数からリクエストを作成
      val req = BrowserRequest().apply {
        // encodedQuery is the percent-encoded form of the four pairs joined by "&", in the order
        // appended, e.g. "edy_no=<edyNo>&idm=<idm>&time_stamp=<timeStamp>&sign=<sign>".
        body = builder.build().encodedQuery
      }

      // タグブラウザを開き、URLのアクセスを依頼
      InternalBrowser.launchForPost(activity, bl, req)
    }

    /**
     * A failed lookup opens no browser; the response is only shown as an error dialog.
     */
    override fun onFailure(
      activity: FragmentActivity,
      result: ApiResponse
    ) {
      // エラーダイアログ表示
      ErrorHandler.showErrorWithDialog(activity, result, null, null)
    }
  }

  /**
   * 照会処理にてカード読み取り結果のメッセージ通知を実装するクラス
   */
  class StatusMessageListener : FelicaCallback<Context?> {
    override fun showMessage(
      ctx: Context?, message: String
    ) {
      // ctx must be this activity type or null; any other Context makes this cast throw
      // ClassCastException.
      val activity: LocalGovernmentMyNumberPointApplicationStatusMenu? = ctx as LocalGovernmentMyNumberPointApplicationStatusMenu?
      FelicaHelper.showDialog(activity, message, null)
    }

    override fun showError(
      ctx: Context?, message: String
    ) {
      val activity: LocalGovernmentMyNumberPointApplicationStatusMenu? = ctx as LocalGovernmentMyNumberPointApplicationStatusMenu?
      FelicaHelper.showDialog(activity, message, null)
    }

    override fun onCardInfo(
      ctx: Context?,
      bean: CardDetails
    ) {
      val activity: LocalGovernmentMyNumberPointApplicationStatusMenu? = ctx as LocalGovernmentMyNumberPointApplicationStatusMenu?
      var finished = NfcUtils.isActivityGone(activity)
      if (finished) {
        return
      }

      // URLを生成してブラウザを開く
      var c = StatusBrowserCallback()
      // urlType is read from the activity at card-read time, so a change made while the read was
      // running is used.
      GiftSearchListSigner.start(
        activity!!, c, activity.urlType, bean.edyNo
        , bean.cardIdm
      )
    }
  }
}
