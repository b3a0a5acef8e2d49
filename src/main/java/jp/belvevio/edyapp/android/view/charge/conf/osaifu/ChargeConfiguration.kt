/*
 * Settings screen for charging that offers push-charge and auto-charge buttons. onCreate builds or
 * restores a ChargeConfirm model, links a ChargeOperationViewModel with a
 * UserAuthorizationViewModel, and observes the exchanged token through ChargeTokenCallback.
 * ChargeMethodCallback handles a charge-method result by publishing mediation options and then
 * starting authentication. On a request error it stores the failed task, which CancelListener
 * cancels when the user dismisses the dialog. start() opens the screen with
 * startActivityForResult, using the detail's count as the request code.
 */
package jp.belvevio.edyapp.android.view.charge.conf.osaifu

import app.analytics.params.Analytics
import app.auth3.UserAuthorizationViewModel
import app.charge2.ChargeMethodHelper
import app.dialog2.SerializableDialogAction
import charge.state.ChargeConfirm
import charge.state.ChargeConfirm.ChargeConfirmDetail
import edy.net.request.ApiAsyncTask
import jp.belvevio.edyapp.R
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetChargeMethodResultBean
import livedata.LiveDataObserver
import reflect.signature.Invocation
import reflect.signature.SignatureFactory
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import base.BaseActivity
import app.charge.listeners.ChargeConfigAutoChargeClickListener
import app.charge.listeners.ChargeTokenCallback
import app.charge.listeners.ChargeOperationViewModel
import charge.MediationOptionsBuilder

/**
 * チャージ（ Edyへの入金 ）設定画面.
 */
class ChargeConfiguration : BaseActivity() {
    /**
     * Set in onCreate and then read with !! by ChargeMethodCallback, so results must not arrive
     * before onCreate runs.
     */
    var viewModel: ChargeOperationViewModel? = null
    @JvmField var model: ChargeConfirm? = null

    /**
     * 実行中のリクエスト.
     */
    var pendingRequest: ApiAsyncTask<*, *>? = null

    /**
     * 画面生成時のイベント.
     *
     * @param savedInstanceState 保持ステート.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.charge_configuration)
        // A first launch takes the detail from the intent. A re-creation restores the whole model
        // from the key written in onSaveInstanceState.
        if (savedInstanceState == null) {
            val detail = intent.getSerializableExtra("TRANSITION_PARAMETER") as ChargeConfirmDetail?
            model = ChargeConfirm()
            model!!.detail = detail
        } else {
            model = savedInstanceState.getSerializable("SAVED_KEY_MODEL") as ChargeConfirm?
        }
        viewModel = ViewModelProvider(this).get(ChargeOperationViewModel::class.java)
        val outerViewModel = ViewModelProvider(this).get(UserAuthorizationViewModel::class.java)
        viewModel!!.userAuthorizationViewModel = outerViewModel
        outerViewModel.beginMediation(this)
        // The observer is bound to this screen's lifecycle, so ChargeTokenCallback only gets token
        // data while the screen is active.
        LiveDataObserver.observe(viewModel!!.userAuthorizationViewModel.exchangeTokenData,
            this,
            ChargeTokenCallback(viewModel!!, this)
        )

        // 以下ボタン設定処理.

        // ＜＜プッシュチャージ＞＞ボタン.
        findViewById<Button>(R.id.push_charge_button).setOnClickListener(
            ChargeConfigurationClickListener(this)
        )
        // ＜＜オートチャージ＞＞ボタン.
        findViewById<Button>(R.id.auto_charge_button).setOnClickListener(
            ChargeConfigAutoChargeClickListener(this)
        )
        // ＜＜楽天ｶｰﾄﾞで入金＞＞ボタン.
        findViewById<Button>(R.id.rakuten_card_charge_button).visibility = View.GONE

        // analytics.
        Analytics.trackPage(
            null, "[Android_app]top_detail:setting",
            null
        )
    }

    /**
     * 保持ステートを保存する.
     *
     * @param outState 保持ステート.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The key must match the one read in onCreate.
        outState.putSerializable("SAVED_KEY_MODEL", model)
    }

    class ChargeMethodCallback : ChargeMethodHelper.ChargeMethodCallback {
        override fun onChargeMethodResult(
            fragment: FragmentActivity,
            resultBean: ChargeGetChargeMethodResultBean
        ) {
            // Results delivered to any other activity are ignored.
            if (fragment !is ChargeConfiguration) {
                return
            }
            val activity: ChargeConfiguration = fragment
            val detail = activity.model!!.detail
            val viewModel = activity.viewModel!!
            // The options carry the detail and the result. The ID token and cookie are empty
            // strings, and both caching and forced refresh are off.
            val options = MediationOptionsBuilder.Options()
            options.issuedParam = detail
            options.resultBean = resultBean
            options.idToken = ""
            options.raCookie = ""
            options.useCache = false
            options.forceRefresh = false
            // The options are published on the view model before authenticate is called.
            viewModel.mediationOptions.value = options
            val outerViewModel = viewModel.userAuthorizationViewModel
            outerViewModel.authenticate(activity)
        }

        override fun onChargeMethodRequestError(
            context: FragmentActivity,
            request: ApiAsyncTask<*, *>
        ) {
            // Keeping the failed task lets CancelListener cancel it later.
            if (context !is ChargeConfiguration) {
                return
            }
            (context as ChargeConfiguration).pendingRequest = request
        }
    }

    /**
     * キャンセルした場合の処理.
     */
    class CancelListener : SerializableDialogAction {
        /**
         * This needs onChargeMethodRequestError to have stored a task first; otherwise
         * pendingRequest is null and the !! throws.
         */
        override fun onAction(context: FragmentActivity?, dialog: DialogInterface) {
            val activity = context as ChargeConfiguration
            (activity as ChargeConfiguration).pendingRequest!!.cancel()
        }
    }

    companion object {
        /** The static part of onCreate, which the screen's click listeners read. */
        @JvmField
        val joinPoint: Invocation.InvocationTarget =
            SignatureFactory(ChargeConfiguration::class.java, "ChargeConfiguration.java").let {
                // Built once with the companion object. It describes onCreate, which takes a
                // Bundle named savedInstanceState and returns void.
                it.makeStaticPart(it.makeMethodSignature("4", "onCreate",
                    "jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfiguration",
                    "android.os.Bundle", "savedInstanceState", "void"))
            }

        /**
         * 開始アクティビティ.
         *
         * @param activity 呼び出し元.
         * @param detail 遷移元からの遷移パラメータ.
         */
        @JvmStatic
        fun start(activity: Activity, detail: ChargeConfirmDetail) {
            // The detail is passed under the key that onCreate reads on a first launch.
            val intent = Intent(activity, ChargeConfiguration::class.java)
            intent.putExtra("TRANSITION_PARAMETER", detail)
            // The caller receives the result under the requestCode carried by detail.
            activity.startActivityForResult(intent, detail.count)
        }
    }
}
