/*
 * Shows the linked bank accounts and lets the user unlink them one at a time. onCreate takes the
 * charge record from the launching intent or from saved state. It moves the first RAKUTEN-type
 * account into rakutenAccounts so that account is not listed, and binds the rest to
 * BankAccountAdapter. A row's delete button leads to a confirm dialog, then a blocking progress
 * dialog, then a fetch through the authorization view model. UnlinkCallback removes an account
 * from the screen and the record on success. returnToConfig, reached when the list empties or on
 * back, puts the held-back accounts back and opens ChargeConfigBankAccountInfo.
 */
package jp.belvevio.edyapp.android.view.charge.conf.osaifu

import app.charge.ErrorHandler
import app.aspect.DoubleTapAspect
import app.charge.callback.ChargeAuthViewModel
import app.charge.listeners.ChargeSettingBankDeleteCallback
import app.charge.listeners.DataResultCallback
import app.dialog.ProgressDialogFragment
import app.dialog.StandardAlertDialogFragment
import app.dialog2.SerializableDialogButtonClickListener
import app.model4.BankChargeHistory
import app.auth3.UserAuthorizationViewModel
import charge.state.ChargeState
import app.model2.BaseRecord as ParameterCopier
import payment.model.AccountInfo
import payment.model.BankType
import reflect.signature.Invocation
import reflect.signature.SignatureFactory
import trace.ScreenTraceAspect
import backpress.BackPressAspect as BackKeyAspect
import clicklog.ClickLogAspect
import click.ClickTimer
import params.ConfirmDialogParams
import params.DialogParams
import base.BaseActivity
import app.crash.ErrorReporter
import edy.net.request.ApiAsyncTask
import edy.net.request.ApiRequest
import edy.net.request.ApiResponse
import jp.belvevio.edyapp.R
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.UnlinkBankInfoRequestBean
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.UnlinkBankInfoResultBean

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider

import java.lang.ref.WeakReference

class ChargeSettingBankDelete : BaseActivity() {
    lateinit var viewModel: ChargeAuthViewModel
    lateinit var bankAdapter: BankAccountAdapter
    /**
     * Assigned straight from bankChargeInfo.bankInfoList and not copied here, so removing from it
     * also changes the record's list that is saved and handed on.
     */
    lateinit var bankAccounts: ArrayList<AccountInfo>
    /**
     * Accounts kept off the list; they survive recreation through saved state and go back to the
     * front of the record's list in returnToConfig.
     */
    lateinit var rakutenAccounts: ArrayList<AccountInfo>
    lateinit var model: BankChargeHistory
    lateinit var transitionParams: BankChargeHistory.BankChargeRecord

    /**
     * Caches a row's three text views; the holder is kept as the row view's tag so recycled rows
     * skip findViewById.
     */
    class ViewHolder {
        lateinit var bankNameView: TextView
        lateinit var branchNameView: TextView
        lateinit var accountNumberView: TextView
    }

    class UnlinkCallback(activity: ChargeSettingBankDelete, val account: AccountInfo) : ApiAsyncTask.Callback {
        /**
         * Held weakly so a pending request does not keep a closed screen alive; if it has been
         * collected, both result handlers do nothing.
         */
        val activityRef: WeakReference<ChargeSettingBankDelete> = WeakReference(activity)

        override fun onStart(context: Context, request: ApiRequest, task: ApiAsyncTask<ApiRequest, ApiResponse>) {
            val req = request as UnlinkBankInfoRequestBean
        }

        override fun onFailure(response: ApiResponse, context: Context, request: ApiRequest) {
            val chargeResult = response as UnlinkBankInfoResultBean
            val req = request as UnlinkBankInfoRequestBean
            val act = activityRef.get() ?: return
            ErrorHandler.showErrorWithDialog(act, chargeResult, null, null)
        }

        override fun onSuccess(response: ApiResponse, context: Context, request: ApiRequest) {
            val resultBean = response as UnlinkBankInfoResultBean
            val req = request as UnlinkBankInfoRequestBean
            val act = activityRef.get()
            // A finishing screen is left alone, so the toast and list update happen only while it
            // is still shown.
            if (act != null && !act.isFinishing) {
                ProgressDialogFragment.dismissIfShowing(act)
                Toast.makeText(act, act.getString(R.string.tx_charge_setting_unregister_success), Toast.LENGTH_LONG).show()
                val accountList = act.bankAccounts
                accountList.remove(account)
                // Redraws the ListView after the adapter's list, which is the same object as
                // bankAccounts, has changed.
                act.bankAdapter.notifyDataSetChanged()
                // Keeps the record, which returnToConfig and onSaveInstanceState use, in line with
                // what the screen shows.
                act.model.record.bankChargeInfo.bankInfoList.remove(account)
                // Removing the last listed account leaves the screen on its own.
                if (act.bankAccounts.isEmpty()) {
                    act.returnToConfig()
                }
            }
        }
    }

    /**
     * 口座削除ボタンクリック時の処理
     */
    class BankAccountListener(activity: ChargeSettingBankDelete, val account: AccountInfo) : View.OnClickListener {
        val activityRef = WeakReference<ChargeSettingBankDelete>(activity)

        override fun onClick(v: View) {
            // Runs before the double-tap check, so every tap is logged, including the ones that
            // are then ignored.
            ClickLogAspect.beforeClick(SignatureFactory.createInvocationWithArgument(onClickSignature, this, this, v))
            // Taps that follow the previous one too closely are ignored
            try {
                // ClickTimer.lastClickTime is one shared value, so a tap on any row also gates
                // taps on every other row.
                if (DoubleTapAspect.hasElapsed(ClickTimer.lastClickTime)) {
                    ClickTimer.lastClickTime = System.currentTimeMillis()
                    showDeleteConfirm()
                } else {
                    val currentTimeMillis = System.currentTimeMillis()
                    // The clock went back: make the next tap count again
                    if (currentTimeMillis < ClickTimer.lastClickTime) {
                        // Example: with lastClickTime at 10000 and the clock now at 9000, it
                        // becomes 8500, a time in the past again.
                        ClickTimer.lastClickTime = currentTimeMillis - 500L
                    }
                }
            } catch (e: Throwable) {
                // Any throwable is reported and swallowed, so a failing tap does not crash the
                // screen.
                ErrorReporter.getInstance().report(e)
            }
        }

        /**
         * The message lists the bank name, the branch name and the confirm text on three lines.
         */
        private fun showDeleteConfirm() {
            val activity = activityRef.get()
            if (activity != null && !activity.isFinishing) {
                val param = DialogParams()
                // The dialog cannot be dismissed by tapping outside it or pressing back, so the
                // user must choose a button.
                param.cancelable = false
                val message = StringBuffer(1024)
                message.append(account.bankName).append("\n").append(account.branchName)
                        .append("\n").append(activity.getString(R.string.tx_charge_setting_unregister_confirm))
                param.message = message.toString()
                param.positiveButtonText = activity.getString(R.string.tx_common_btn_unregister)
                param.negativeButtonText = activity.getString(R.string.tx_common_btn_cancel)
                param.negativeListener = CancelDialogListener()
                // These listeners hold only the account and never the activity; the host activity
                // is passed in when a button is clicked.
                param.positiveListener = ChargeSettingBankDelete.UnlinkConfirmListener(account)
                StandardAlertDialogFragment.showDialog(activity, param)
            }
        }

        companion object {

            val onClickSignature: Invocation.InvocationTarget

            init {
                // Built once when the class loads and reused for every logged click.
                val factory = SignatureFactory(BankAccountListener::class.java, "ChargeSettingBankDelete.java")
                onClickSignature = factory.createMethodExecution(factory.parseMethod("1", "onClick", "jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeSettingBankDelete\$BankAccountListener", "android.view.View", "v", "void"))
            }
        }
    }

    /**
     * 登録解除ボタンクリック時処理
     */
    class UnlinkConfirmListener(val account: AccountInfo) : SerializableDialogButtonClickListener {

        override fun onButtonClick(fragment: FragmentActivity, dialog: DialogInterface, i: Int) {
            // This cast holds only while the dialog is hosted by this screen.
            val activity = fragment as ChargeSettingBankDelete
            dialog.dismiss()

            val progressParams = ConfirmDialogParams()
            // The non-cancelable progress dialog blocks input while the request runs;
            // UnlinkCallback dismisses it on success.
            ErrorHandler.setBlockingProgress(progressParams, activity)
            progressParams.cancelable = false
            ProgressDialogFragment.show(activity, progressParams)

            val context = activity.applicationContext
            val viewModel = activity.viewModel
            val callback = ChargeSettingBankDeleteCallback(activity, account, context)

            // The fetched result reaches ChargeSettingBankDeleteCallback through
            // DataResultCallback, and that callback carries the account to unlink.
            viewModel.userAuthorizationViewModel.fetchArtifactString(DataResultCallback(activity, callback))
        }

    }

    /**
     * 登録解除時の問い合わせダイアログキャンセルボタン選択時処理
     */
    class CancelDialogListener : SerializableDialogButtonClickListener {

        override fun onButtonClick(fragment: FragmentActivity, dialog: DialogInterface, i: Int) {
            dialog.dismiss()
        }
    }

    fun returnToConfig() {
        val oldHistoryRecord = model.record
        val accountInfo = oldHistoryRecord.bankChargeInfo
        // Puts the held-back accounts first, so the next screen gets the full list; nothing is
        // added when bankChargeInfo or its list is null.
        accountInfo?.bankInfoList?.addAll(0, rakutenAccounts)

        val newState = ChargeState.BankChargeState()
        newState.chargeMethod = oldHistoryRecord.chargeMethod
        newState.bankCharge = oldHistoryRecord.bankCharge
        newState.bankChargeInfo = accountInfo
        // Runs after the explicit assignments; bankName is set to null afterwards, so it ends up
        // null whatever the copy wrote.
        ParameterCopier.copyFrom(oldHistoryRecord, newState)
        newState.bankName = null

        ChargeConfigBankAccountInfo.start(this, newState)
        // Closes this screen so back from the next screen does not return here.
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        ScreenTraceAspect.beforeOnCreate(SignatureFactory.createInvocationWithArgument(onCreateSignature, this, this, savedInstanceState))
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_charge_setting_bank_delete)

        // On a fresh start the record comes from the intent extra; after recreation the whole
        // model comes from saved state.
        if (savedInstanceState == null) {
            model = BankChargeHistory()
            transitionParams = intent.getSerializableExtra("TRANSITION_PARAMETER") as BankChargeHistory.BankChargeRecord
            model.record = transitionParams
        } else {
            model = savedInstanceState.getSerializable("SAVED_KEY_MODEL") as BankChargeHistory
            transitionParams = model.record
        }
        viewModel = ViewModelProvider(this).get(ChargeAuthViewModel::class.java)
        viewModel.userAuthorizationViewModel = ViewModelProvider(this).get(UserAuthorizationViewModel::class.java)
        // Both view models are scoped to this activity, so they survive rotation, and the
        // authorization one is tied to the activity here.
        viewModel.userAuthorizationViewModel.beginMediation(this)

        @Suppress("UNCHECKED_CAST")
        rakutenAccounts = (savedInstanceState?.getSerializable("SAVED_KEY_RAKUTEN") as ArrayList<AccountInfo>?) ?: ArrayList()
        val accountInfo = transitionParams.bankChargeInfo
        if (accountInfo == null || accountInfo.bankInfoList == null) {
            // bankAccounts and bankAdapter are then left unset; back and saving still work because
            // they touch only model and rakutenAccounts.
            return
        }

        bankAccounts = transitionParams.bankChargeInfo.bankInfoList
        // Example: [A(RAKUTEN), B, C] becomes a list of [B, C] with rakutenAccounts [A]. Breaking
        // right after the remove ends the loop before the iterator sees the changed list. After
        // recreation the saved list no longer holds A, so nothing moves.
        for (info in bankAccounts) {
            val type = info.bankType
            if (type == BankType.RAKUTEN || type == BankType.RAKUTEN_FIRST_TIME) {
                rakutenAccounts.add(info)
                bankAccounts.remove(info)
                break
            }
        }

        // With no other accounts no adapter is set and the list stays empty.
        if (!bankAccounts.isEmpty()) {
            bankAdapter = BankAccountAdapter(this, bankAccounts)
            val bankAccountList = findViewById<View>(R.id.listview_bank) as ListView?
            bankAccountList!!.adapter = bankAdapter
        }

    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The saved model's list already lacks the held-back accounts, so both entries are needed
        // to rebuild the screen.
        outState.putSerializable("SAVED_KEY_MODEL", model)
        outState.putSerializable("SAVED_KEY_RAKUTEN", rakutenAccounts)
    }

    /**
     * BackキーのOn時に実行
     */
    override fun onBackPressed() {
        val invocation = SignatureFactory.createInvocation(onBackPressedSignature, this, this)
        BackKeyAspect.aspectOf()
        BackKeyAspect.beforeBackPressed(invocation)
        // Back goes to the config screen through returnToConfig instead of the default back
        // behavior, carrying over any unlinks.
        returnToConfig()
    }

    class BankAccountAdapter(val activity: ChargeSettingBankDelete, val accounts: ArrayList<AccountInfo>) : ArrayAdapter<AccountInfo>(activity, R.layout.item_charge_setting_bank_list, accounts) {

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var convertView = convertView
            val holder: ViewHolder
            // A new row is inflated and its holder created only when no recycled view is offered.
            if (convertView == null) {
                val inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                convertView = inflater.inflate(R.layout.item_charge_setting_bank_list, parent, false)
                holder = ChargeSettingBankDelete.ViewHolder()
                holder.bankNameView = convertView!!.findViewById(R.id.txBankName)
                holder.branchNameView = convertView.findViewById(R.id.txBankBranch)
                holder.accountNumberView = convertView.findViewById(R.id.txBankNum)
                convertView.tag = holder
            } else {
                holder = convertView.tag as ChargeSettingBankDelete.ViewHolder
            }
            val account = accounts[position]
            /** 口座リスト設定 */
            holder.bankNameView.text = account.bankName
            holder.branchNameView.text = account.branchName
            holder.accountNumberView.text = account.accountNumber
            /** 削除ボタン処理  */
            val listener = BankAccountListener(activity, account)
            val button = convertView.findViewById<View>(R.id.buttonDeleteBank) as Button
            button.setOnClickListener(listener)
            return convertView
        }
    }

    companion object {

        @JvmField val onCreateSignature: Invocation.InvocationTarget
        val onBackPressedSignature: Invocation.InvocationTarget

        /**
         * Built once when the class loads and used by the screen-trace and back-key hooks in
         * onCreate and onBackPressed.
         */
        init {
            val factory = SignatureFactory(ChargeSettingBankDelete::class.java, "ChargeSettingBankDelete.java")
            onCreateSignature = factory.createMethodExecution(factory.parseMethod("4", "onCreate", "jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeSettingBankDelete", "android.os.Bundle", "savedInstanceState", "void"))
            onBackPressedSignature = factory.createMethodExecution(factory.parseMethod("1", "onBackPressed", "jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeSettingBankDelete", "", "", "void"))
        }
    }


}
