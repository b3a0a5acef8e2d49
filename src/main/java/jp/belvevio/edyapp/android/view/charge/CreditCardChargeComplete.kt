/*
 * Shows a card charge setting for confirmation, using a SettingHistory record taken from the
 * intent or restored from saved state. It displays the charge amount, a total, the card name and
 * the card number. The charge and cancel buttons get listeners that receive this activity. Token
 * exchange results from the user authorization view model are observed by CreditCardAuthCallback,
 * and back navigation returns to the top page.
 */
package jp.belvevio.edyapp.android.view.charge

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import reflect.signature.SignatureFactory
import app.auth3.UserAuthorizationViewModel
import base.BaseActivity
import app.charge.callback.CreditCardAuthCallback
import app.charge.callback.CreditCardCompleteSetChargeCardClickListener
import app.charge.callback.CreditCardCompleteClickListener
import app.charge.callback.CreditCardCompleteDialogListener
import app.charge.callback.SelectChargeSettingViewModel
import app.crashlytics.aspect.CrashlyticsAspect
import app.format.NumberFormatter
import jp.belvevio.edyapp.R
import jp.belvevio.edyapp.android.view.top.TopPage
import livedata.LiveDataObserver
import app.model4.SettingHistory
import toppage.TopPageParams

class CreditCardChargeComplete: BaseActivity() {
    /**
     * Comes from ViewModelProvider, so it outlives configuration changes, while model travels
     * through the saved-state bundle.
     */
    lateinit var viewModel: SelectChargeSettingViewModel
    /**
     * Assigned in onCreate before any view is filled, because every displayed value is read from
     * its record.
     */
    lateinit var model: SettingHistory

    /**
     * Join-point descriptors for onCreate and onBackPressed, paired with this instance when those
     * methods run.
     */
    companion object {
        private val signatureFactory = SignatureFactory(CreditCardChargeComplete::class.java, "CreditCardChargeComplete.java")
        @JvmField
        val ON_CREATE_JOIN_POINT = signatureFactory.createMethodExecution(signatureFactory.parseMethod("4", "onCreate", "jp.belvevio.edyapp.android.view.charge.CreditCardChargeComplete", "android.os.Bundle", "savedInstanceState", "void"))
        @JvmField
        val ON_BACK_PRESSED_JOIN_POINT = signatureFactory.createMethodExecution(signatureFactory.parseMethod("1", "onBackPressed", "jp.belvevio.edyapp.android.view.charge.CreditCardChargeComplete", "", "", "void"))
    }

    override fun onBackPressed() {
        // Logs the back press through CrashlyticsAspect before leaving.
        val joinPoint = SignatureFactory.makeJoinPoint(ON_BACK_PRESSED_JOIN_POINT, this, this)
        CrashlyticsAspect.getInstance()
        CrashlyticsAspect.logOnBackPressed(joinPoint)

        // Goes to the top page instead of the previous screen, then finishes this activity.
        TopPage.startTopPage(this, TopPageParams.TopPageTransition(), false)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The creation join point, with its bundle argument, is recorded through
        // CreditCardCompleteDialogListener before super.onCreate.
        CreditCardCompleteDialogListener.logJoinPoint(SignatureFactory.makeJoinPointWithArg(ON_CREATE_JOIN_POINT, this, this, savedInstanceState))
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_charge_card_complete)

        if (savedInstanceState == null) {
            this.model = SettingHistory()

            // A first launch reads only the record from the TRANSITION_PARAMETER extra into a new
            // SettingHistory.
            var record: SettingHistory.SettingRecord? = intent.getSerializableExtra("TRANSITION_PARAMETER") as SettingHistory.SettingRecord?

            this.model.record = record
        } else {
            // A recreation restores the model saved under SAVED_KEY_MODEL instead of rereading the
            // intent.
            this.model = savedInstanceState.getSerializable("SAVED_KEY_MODEL") as SettingHistory
        }

        viewModel = ViewModelProvider(this).get(SelectChargeSettingViewModel::class.java)

        viewModel.userAuthorizationViewModel = ViewModelProvider(this).get(UserAuthorizationViewModel::class.java)
        // Mediation is begun on every create, including after rotation.
        viewModel.userAuthorizationViewModel.beginMediation(this)

        // トークン交換の結果を監視する
        LiveDataObserver.observe(viewModel.userAuthorizationViewModel.exchangeTokenData, this, CreditCardAuthCallback(viewModel, this))

        // 画面のViewに紐づける
        val chargeText = findViewById<TextView>(R.id.charge_auto_card_charge_amount_text)
        // Receives the header's priority plus the record's chargeAmount, formatted; for example,
        // 3000 plus 5000 shows 8000.
        val totalAmountText = findViewById<TextView>(R.id.charge_auto_card_total_amount_text)
        val creditNameText = findViewById<TextView>(R.id.charge_auto_card_name_text)
        val creditNumberText = findViewById<TextView>(R.id.charge_auto_card_number_text)

        // チャージボタン
        val chargeButton = findViewById<Button>(R.id.charge_auto_card_charge_button)

        // キャンセルボタン
        val cancelButton = findViewById<Button>(R.id.charge_auto_card_cancel_button)

        // カードチャージ設定履歴情報を取得
        val record = model.record

        // 拡張カードチャージ設定情報Beanを取得
        val extendBean = record.header

        // チャージ使用額
        val amountChargeValue = record.chargeAmount

        // 画面にチャージする金額を表示
        chargeText.text = NumberFormatter.formatNumber(amountChargeValue)

        // 合計金額
        val amountSumValue = extendBean.priority + amountChargeValue

        // 画面に合計を表示
        totalAmountText.text = NumberFormatter.formatNumber(amountSumValue)

        // カード名称
        val cardNameValue = record.cardName

        // 画面にカード名称を表示
        creditNameText.text = cardNameValue

        // カード番号
        val cardNumberValue: String? = record.cardNumber

        // 画面にカード番号を表示
        creditNumberText.text = cardNumberValue

        // チャージボタンによるクリックリスナー
        chargeButton.setOnClickListener(CreditCardCompleteClickListener(this))

        // キャンセルボタンによるクリックリスナー
        cancelButton.setOnClickListener(CreditCardCompleteSetChargeCardClickListener(this))
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Read back in onCreate when savedInstanceState is not null.
        outState.putSerializable("SAVED_KEY_MODEL", model)
    }
}
