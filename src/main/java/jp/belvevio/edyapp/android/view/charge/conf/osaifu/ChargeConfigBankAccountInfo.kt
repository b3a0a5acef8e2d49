/*
 * Shows the bank accounts saved for charging and lets the user pick one, start registering a new
 * one, or open the delete screen. onCreate restores a ChargeState from the bundle or builds one
 * from the intent, lists only the complete account entries in a list sized to fit them, and wires
 * the buttons. Each click handler writes its choice into the shared chargeConfigModel, shows a
 * non-cancelable progress dialog and calls requestAuthorization. The API callbacks branch on
 * ListenerType and chain card-info refresh, auto-charge setup and proceedToCharge. Every listener
 * and callback holds the activity weakly and returns early once it is gone or finishing.
 */
package jp.belvevio.edyapp.android.view.charge.conf.osaifu

import app.aspect.DoubleTapAspect
import app.auth3.UserAuthorizationViewModel
import app.autocharge.AutoChargeFlow
import base.BaseActivity
import app.charge.AppPrefs
import app.charge.AutoChargeSettings
import app.charge.ViewHelpers as ClickInterval
import app.charge.ErrorHandler
import app.charge.NfcUtils
import app.charge.UrlLauncher
import app.charge.listeners.BankAccountCookieHandler
import app.charge.callback.ChargeAuthViewModel as BankChargeViewModel
import app.charge2.BankChargeHelper
import app.charge2.ChargeErrorDialogs
import app.dialog.ProgressDialogFragment
import app.dialog.StandardAlertDialogFragment
import app.dialog2.SerializableDialogButtonClickListener
import app.dialog2.SerializableDialogDismissListener
import app.edy.request.AutoChargeRequester as AutoChargeRequests
import app.edy.request.CardInfoRefresher as CardInfoRequests
import app.model2.BaseRecord
import app.model4.BankChargeHistory
import params.ConfirmDialogParams
import params.DialogParams
import app.crash.ErrorReporter
import toppage.TopPageParams
import charge.state.ChargeResult
import charge.state.ChargeState
import edy.net.request.ApiAsyncTask
import jp.belvevio.edyapp.R
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.AutoChargeSetRequestBean
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.ChargeSetChargeMethodRequestBean
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.EdyCardInformationRefreshScreenRequestBean
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.AutoChargeSetResultBean
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeSetChargeMethodResultBean
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.EdyCardInformationRefreshScreenResultBean
import jp.belvevio.edyapp.android.view.top.TopPage
import payment.model.AccountInfo
import payment.model.BankSettingStatus
import payment.model.BankType
import payment.model.ChargeSetting
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Adapter
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import java.lang.ref.WeakReference

class ChargeConfigBankAccountInfo : BaseActivity() {
    /**
     * Set in onCreate. It carries the userAuthorizationViewModel that requestAuthorization reads,
     * so no listener may call requestAuthorization before onCreate has run.
     */
    lateinit var chargeConfigViewModel: BankChargeViewModel
    /**
     * Mutable state shared by this activity, its listeners and its callbacks. Listeners write
     * bankAccountId, chargeMethod and accountInfo; callbacks read bankCharge back.
     * onSaveInstanceState saves it so a selection survives recreation.
     */
    lateinit var chargeConfigModel: ChargeState

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.fragment_config_bank_account)

        // 1. 先にchargeConfigModelを初期化
        if (bundle == null) {
            // On first launch the model starts fresh and only its bankCharge comes from the
            // "TRANSITION_PARAMETER" extra, the same key that start() writes.
            chargeConfigModel = ChargeState()
            @Suppress("UNCHECKED_CAST", "DEPRECATION")
            val bankModel = intent.getSerializableExtra("TRANSITION_PARAMETER") as ChargeState.BankChargeState
            chargeConfigModel.bankCharge = bankModel
        } else {
            // On recreation the whole model comes back from the bundle, including any selection a
            // listener already wrote, and the intent extra is not read again.
            chargeConfigModel = bundle.getSerializable(KEY_SAVED_MODEL) as ChargeState
        }

        // 2. ViewModelを取得
        chargeConfigViewModel = ViewModelProvider(this).get(BankChargeViewModel::class.java)
        // Both ViewModels come from the provider scoped to this activity. The authorization one is
        // attached to the charge one before beginMediation, so requestAuthorization can reach it
        // later through chargeConfigViewModel alone.
        val userAuthViewModel = ViewModelProvider(this).get(UserAuthorizationViewModel::class.java)
        chargeConfigViewModel.userAuthorizationViewModel = userAuthViewModel
        userAuthViewModel.beginMediation(this)

        // 3. chargeConfigModel初期化後に口座リスト構築
        val accountInfoList = chargeConfigModel.bankCharge.bankChargeInfo.bankInfoList
        val registeredList = ArrayList<AccountInfo>()
        // Only entries that ChargeErrorDialogs.isBankInfoComplete accepts are shown. For example,
        // three entries with one incomplete give two rows. If none pass, the "none" message
        // appears and the remove button is hidden.
        for (item in accountInfoList) {
            if (ChargeErrorDialogs.isBankInfoComplete(item))
                registeredList.add(item)
        }

        val registerButton = findViewById<Button>(R.id.register_bank_account_button)
        val removeButton = findViewById<Button>(R.id.remove_bank_account_button)

        if (registeredList.isNotEmpty()) {
            findViewById<TextView>(R.id.bank_info_title).visibility = View.VISIBLE
            val adapter = BankInfoAdapter(registeredList)
            val bankAccountList = findViewById<ListView>(R.id.bankAccountList)
            bankAccountList.adapter = adapter

            // Fit the list height to the sum of its item heights
            val listAdapter: Adapter? = bankAccountList.adapter
            // Each row is inflated and measured with measure(0, 0), which is UNSPECIFIED for both
            // axes, so it reports its natural height; the heights are then summed.
            if (listAdapter != null) {
                var totalHeight = 0
                for (i in 0 until listAdapter.count) {
                    val itemView = listAdapter.getView(i, null, bankAccountList)
                    itemView.measure(0, 0)
                    totalHeight += itemView.measuredHeight
                }
                val layoutParams = bankAccountList.layoutParams
                val dividerHeight = bankAccountList.dividerHeight
                // Dividers sit only between rows, so there are count - 1 of them. With three rows
                // of 120px and 2px dividers the list becomes 2 * 2 + 360 = 364px. count is at
                // least one here because registeredList is not empty.
                layoutParams.height = (listAdapter.count - 1) * dividerHeight + totalHeight
                bankAccountList.layoutParams = layoutParams
                bankAccountList.requestLayout()
            }

            val bankType = registeredList[0].bankType
            // Remove is hidden only when exactly one account is listed and its type is one of
            // these two. Two accounts of that type still show the button.
            val shouldHideRemove = registeredList.size == 1 &&
                    (bankType == BankType.RAKUTEN || bankType == BankType.RAKUTEN_FIRST_TIME)
            removeButton.visibility = if (shouldHideRemove) View.GONE else View.VISIBLE
        } else {
            findViewById<TextView>(R.id.bank_info_none_message).visibility = View.VISIBLE
            removeButton.visibility = View.GONE
        }

        // Both listeners receive the activity but keep it only weakly, so a pending click does not
        // hold a destroyed screen.
        registerButton.setOnClickListener(ButtonListener(this))
        removeButton.setOnClickListener(ButtonListenerDelete(this))
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Written under KEY_SAVED_MODEL and read back by the bundle branch in onCreate; this
        // requires ChargeState to be Serializable.
        outState.putSerializable(KEY_SAVED_MODEL, this.chargeConfigModel)
    }

    /**
     * Binds each AccountInfo to a row. The row's button starts the account-selection flow for that
     * row's paymentWayId and bankType.
     */
    inner class BankInfoAdapter(val bankInfoList: ArrayList<AccountInfo>) :
        ArrayAdapter<AccountInfo>(this@ChargeConfigBankAccountInfo, R.layout.bank_account_info, bankInfoList) {

        val activity = this@ChargeConfigBankAccountInfo

        @SuppressLint("ViewHolder")
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var view = convertView
            val viewHolder: BankInfoViewHolder

            // A new row is inflated from bank_info_widget and its views are cached in a holder
            // stored in the tag. A recycled row reuses the holder instead of calling findViewById
            // again.
            if (view == null) {
                val inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                view = inflater.inflate(R.layout.bank_info_widget, parent, false)
                viewHolder = BankInfoViewHolder().apply {
                    bankNameView = view!!.findViewById(R.id.bank_name_display)
                    branchNameView = view.findViewById(R.id.branch_name_display)
                    accountNumberView = view.findViewById(R.id.account_number_display)
                    deleteButton = view.findViewById(R.id.delete_button)
                }
                view.tag = viewHolder
            } else {
                viewHolder = view.tag as BankInfoViewHolder
            }

            val info = bankInfoList[position]
            viewHolder.bankNameView.text = info.bankName
            viewHolder.branchNameView.text = info.branchName
            viewHolder.accountNumberView.text = info.accountNumber

            // A fresh listener is set on every bind, so a recycled row never keeps the id and type
            // of the position it showed before.
            val deleteListener = BankAccountListener(activity, info.paymentWayId, info.bankType)
            viewHolder.deleteButton.setOnClickListener(deleteListener)

            return view
        }
    }

    /**
     * Caches the four child views of a row so rebinding skips the view lookups.
     */
    class BankInfoViewHolder {
        lateinit var bankNameView: TextView
        lateinit var branchNameView: TextView
        lateinit var accountNumberView: TextView
        lateinit var deleteButton: Button
    }

    /**
     * Handles the register-new-account button.
     */
    class ButtonListener(infoActivity: ChargeConfigBankAccountInfo?) : View.OnClickListener {
        val infoRef: WeakReference<ChargeConfigBankAccountInfo> = WeakReference(infoActivity)

        fun handleClick() {
            // Returns early when the weak reference has been cleared or NfcUtils.isActivityGone
            // rejects the activity, so nothing touches a dead screen.
            val activity = infoRef.get() ?: return
            if (NfcUtils.isActivityGone(activity)) return

            val context: Context = activity.applicationContext
            // With auto charge off, the flow starts directly. A null bankAccountId plus
            // BUTTON_LISTENER makes the charge-method success open the registration URL. With auto
            // charge on, a notice appears first, and its OK button (NoSettingDialogListener) turns
            // auto charge off and then does the same steps.
            if (!AutoChargeSettings.isAutoChargeEnabled(context)) {
                val config = activity.chargeConfigModel
                config.bankAccountId = null
                config.accountInfo = ListenerType.BUTTON_LISTENER

                // The blocking, non-cancelable progress dialog stays up until a later callback
                // dismisses it.
                ProgressDialogFragment.show(activity,
                    ConfirmDialogParams().apply {
                        ErrorHandler.setBlockingProgress(this, activity)
                        cancelable = false
                    })

                requestAuthorization(activity)
            } else {
                val dialogParams = DialogParams().apply {
                    title = context.getString(R.string.for_your_information)
                    message = context.getString(R.string.charge_config_auto_to_manual)
                    buttonListener = NoSettingDialogListener()
                    buttonLabel = context.getString(R.string.ok)
                }
                StandardAlertDialogFragment.showDialog(activity, dialogParams)
            }
        }

        override fun onClick(view: View) {
            // Ignore taps that come too soon after the last one; reset the time if the clock went back
            try {
                // lastClickTime is one static value shared by all three click listeners, so a tap
                // on any button opens the ignore window for all of them. Any Throwable from
                // handleClick is recorded and swallowed, so a click cannot crash the activity.
                if (ClickInterval.hasElapsedSince(DoubleTapAspect.lastClickTime)) {
                    DoubleTapAspect.lastClickTime = System.currentTimeMillis()
                    handleClick()
                } else {
                    val currentTimeMillis = System.currentTimeMillis()
                    if (currentTimeMillis < DoubleTapAspect.lastClickTime) {
                        DoubleTapAspect.lastClickTime = currentTimeMillis - 500L
                    }
                }
            } catch (e: Throwable) {
                ErrorReporter.getInstance().recordException(e)
            }
        }
    }

    class ButtonListenerDelete(infoActivity: ChargeConfigBankAccountInfo?) : View.OnClickListener {
        val infoRef: WeakReference<ChargeConfigBankAccountInfo> = WeakReference(infoActivity)

        fun handleClick() {
            val activity = infoRef.get() ?: return
            if (NfcUtils.isActivityGone(activity)) return

            // Copies the current bankCharge into a BankChargeRecord and sets bankChargeInfo
            // explicitly after the copy. It then starts ChargeSettingBankDelete with
            // parameters.count as the request code and finishes this screen.
            val parameters = BankChargeHistory.BankChargeRecord()
            val bankCharge = activity.chargeConfigModel.bankCharge
            BaseRecord.copyFrom(bankCharge, parameters)
            parameters.bankChargeInfo = bankCharge.bankChargeInfo
            val intent = Intent(activity, ChargeSettingBankDelete::class.java).apply {
                putExtra("TRANSITION_PARAMETER", parameters)
            }
            activity.startActivityForResult(intent, parameters.count)
            activity.finish()
        }

        override fun onClick(view: View) {
            try {
                if (ClickInterval.hasElapsedSince(DoubleTapAspect.lastClickTime)) {
                    DoubleTapAspect.lastClickTime = System.currentTimeMillis()
                    handleClick()
                } else {
                    val currentTimeMillis = System.currentTimeMillis()
                    if (currentTimeMillis < DoubleTapAspect.lastClickTime) {
                        DoubleTapAspect.lastClickTime = currentTimeMillis - 500L
                    }
                }
            } catch (e: Throwable) {
                ErrorReporter.getInstance().recordException(e)
            }
        }
    }

    /**
     * Bound to one list row and carries that account's paymentWayId and bankType into the
     * selection flow.
     */
    class BankAccountListener(
        activity: ChargeConfigBankAccountInfo?,
        val paymentWayId: String?,
        val bankType: BankType?
    ) : View.OnClickListener {
        val infoRef: WeakReference<ChargeConfigBankAccountInfo> = WeakReference(activity)

        fun handleClick() {
            val activity = infoRef.get() ?: return
            if (NfcUtils.isActivityGone(activity)) return

            val config = activity.chargeConfigModel
            // The chosen id and type go into the shared model. chargeMethod is later compared with
            // RAKUTEN_FIRST_TIME in ChargeSetChargeMethodCallback, and BANK_ACCOUT_LISTENER routes
            // that callback away from the URL branch.
            config.bankAccountId = paymentWayId
            config.chargeMethod = bankType
            config.accountInfo = ListenerType.BANK_ACCOUT_LISTENER

            ProgressDialogFragment.show(activity,
                ConfirmDialogParams().apply {
                    ErrorHandler.setBlockingProgress(this, activity)
                    cancelable = false
                })

            requestAuthorization(activity)
        }

        override fun onClick(v: View) {
            try {
                if (ClickInterval.hasElapsedSince(DoubleTapAspect.lastClickTime)) {
                    DoubleTapAspect.lastClickTime = System.currentTimeMillis()
                    handleClick()
                } else {
                    val currentTimeMillis = System.currentTimeMillis()
                    if (currentTimeMillis < DoubleTapAspect.lastClickTime) {
                        DoubleTapAspect.lastClickTime = currentTimeMillis - 500L
                    }
                }
            } catch (e: Throwable) {
                ErrorReporter.getInstance().recordException(e)
            }
        }
    }

    /**
     * Runs when the user confirms the auto-to-manual notice. It turns auto charge off first, so
     * the later charge-method success takes the branch for inactive auto charge, then repeats
     * ButtonListener's steps. The host must be this activity because of the cast.
     */
    class NoSettingDialogListener : SerializableDialogButtonClickListener {
        override fun onButtonClick(fragmentActivity: FragmentActivity, dialog: DialogInterface, which: Int) {
            val activity = fragmentActivity as ChargeConfigBankAccountInfo
            AutoChargeSettings.setAutoChargeEnabled(activity.applicationContext, false)

            val config = activity.chargeConfigModel
            config.bankAccountId = null
            config.accountInfo = ListenerType.BUTTON_LISTENER

            ProgressDialogFragment.show(activity,
                ConfirmDialogParams().apply {
                    ErrorHandler.setBlockingProgress(this, activity)
                    cancelable = false
                })

            requestAuthorization(activity)
        }
    }

    /**
     * Used when one of the cached auto-charge values is zero. It fetches threshold, amount and
     * daily limit, caches them, and then issues setAutoCharge with them, reusing the card number
     * and idm from the request header.
     */
    class EdyCardInfoRefreshCallback(
        activity: ChargeConfigBankAccountInfo?,
        val bankAccountId: String?
    ) : ApiAsyncTask.ApiAsyncTaskCallbacks<EdyCardInformationRefreshScreenRequestBean, EdyCardInformationRefreshScreenResultBean> {

        val infoRef: WeakReference<ChargeConfigBankAccountInfo> = WeakReference(activity)

        override fun onStart(
            context: Context, request: EdyCardInformationRefreshScreenRequestBean,
            apiTask: ApiAsyncTask<EdyCardInformationRefreshScreenRequestBean, EdyCardInformationRefreshScreenResultBean>
        ) {
            // no-op
        }

        override fun onFailure(
            result: EdyCardInformationRefreshScreenResultBean,
            context: Context,
            request: EdyCardInformationRefreshScreenRequestBean
        ) {
            // On failure it dismisses the progress dialog and turns auto charge off. An
            // ERROR_DIALOG action gets a dialog whose dismissal continues to proceedToCharge;
            // every other action is passed to ErrorHandler.showError.
            val activity = infoRef.get() ?: return
            if (activity.isFinishing) return

            ProgressDialogFragment.dismissIfShowing(activity)
            AutoChargeSettings.setAutoChargeEnabled(context, false)
            val action = ErrorHandler.resolveErrorAction(result)
            if (action == ErrorHandler.ErrorAction.ERROR_DIALOG) {
                val perror = DialogParams()
                AutoChargeFlow.fillErrorDialog(perror, context, DismissDialogListener())
                StandardAlertDialogFragment.showDialog(activity, perror)
            } else {
                ErrorHandler.showError(activity, result, action)
            }
        }

        override fun onSuccess(
            result: EdyCardInformationRefreshScreenResultBean,
            context: Context,
            request: EdyCardInformationRefreshScreenRequestBean
        ) {
            val activity = infoRef.get() ?: return
            if (activity.isFinishing) return

            val bankCharge = activity.chargeConfigModel.bankCharge
            val threshold = result.threshold
            val chargeAmount = result.chargeAmount
            val limitAmount = result.limitAmount

            // The three values are cached in prefs, so a later charge-method success finds them
            // non-zero and skips this refresh. If the server returns a zero, the next run
            // refreshes again.
            AppPrefs.getInstance(context).let {
                AppPrefs.PrefKey.AC_THRESHOLD.manipulator.write(threshold, it)
            }
            AppPrefs.getInstance(context).let {
                AppPrefs.PrefKey.AC_AMOUNT.manipulator.write(chargeAmount, it)
            }
            AppPrefs.getInstance(context).let {
                AppPrefs.PrefKey.AC_DAILY_LIMIT.manipulator.write(limitAmount, it)
            }

            AutoChargeRequests.setAutoCharge(activity.applicationContext,
                AutoChargeSetCallback(activity),
                request.header.edyNo,
                request.header.idm,
                threshold,
                chargeAmount,
                limitAmount,
                bankCharge.bankName,
                bankAccountId
            )
        }
    }

    /**
     * Final step of the auto-charge path. On success it records BANK_CHARGE as the charge type,
     * dismisses the progress dialog and calls proceedToCharge. Failure is handled as in the
     * card-info refresh callback.
     */
    class AutoChargeSetCallback(activity: ChargeConfigBankAccountInfo?) :
        ApiAsyncTask.ApiAsyncTaskCallbacks<AutoChargeSetRequestBean, AutoChargeSetResultBean> {
        val infoRef: WeakReference<ChargeConfigBankAccountInfo> = WeakReference(activity)

        override fun onStart(
            context: Context, request: AutoChargeSetRequestBean,
            apiTask: ApiAsyncTask<AutoChargeSetRequestBean, AutoChargeSetResultBean>
        ) {
            // no-op
        }

        override fun onFailure(
            result: AutoChargeSetResultBean,
            context: Context,
            request: AutoChargeSetRequestBean
        ) {
            val activity = infoRef.get() ?: return
            if (activity.isFinishing) return

            ProgressDialogFragment.dismissIfShowing(activity)
            AutoChargeSettings.setAutoChargeEnabled(context, false)
            val action = ErrorHandler.resolveErrorAction(result)
            if (action == ErrorHandler.ErrorAction.ERROR_DIALOG) {
                val perror = DialogParams()
                AutoChargeFlow.fillErrorDialog(perror, context, DismissDialogListener())
                StandardAlertDialogFragment.showDialog(activity, perror)
            } else {
                ErrorHandler.showError(activity, result, action)
            }
        }

        override fun onSuccess(
            result: AutoChargeSetResultBean,
            context: Context,
            request: AutoChargeSetRequestBean
        ) {
            val activity = infoRef.get() ?: return
            if (activity.isFinishing) return

            val bankCharge = activity.chargeConfigModel.bankCharge
            // The charge type is stored before proceedToCharge so the next screen already sees
            // bank charging selected.
            AutoChargeSettings.setChargeType(context, ChargeSetting.BANK_CHARGE)
            ProgressDialogFragment.dismissIfShowing(activity)
            proceedToCharge(activity, bankCharge)
        }
    }

    /**
     * Continues to proceedToCharge after an error or notice dialog closes, so those dialogs never
     * leave the user stranded on this screen. The host must be this activity because of the cast.
     */
    class DismissDialogListener : SerializableDialogDismissListener {
        override fun onDismiss(fragmentActivity: FragmentActivity?, dialog: DialogInterface?) {
            val activity = fragmentActivity as ChargeConfigBankAccountInfo
            val bankCharge = activity.chargeConfigModel.bankCharge
            proceedToCharge(activity, bankCharge)
        }
    }

    /**
     * Handles the result of setting the charge method. pattern records which control started the
     * flow, and bankAccountId is passed on to any auto-charge request.
     */
    class ChargeSetChargeMethodCallback(
        activity: ChargeConfigBankAccountInfo?,
        val pattern: ChargeConfigBankAccountInfo.ListenerType,
        val bankAccountId: String?
    ) : ApiAsyncTask.ApiAsyncTaskCallbacks<ChargeSetChargeMethodRequestBean, ChargeSetChargeMethodResultBean> {

        val infoRef: WeakReference<ChargeConfigBankAccountInfo> = WeakReference(activity)

        override fun onStart(
            context: Context, request: ChargeSetChargeMethodRequestBean,
            apiTask: ApiAsyncTask<ChargeSetChargeMethodRequestBean, ChargeSetChargeMethodResultBean>
        ) {
            // no-op
        }

        override fun onFailure(
            result: ChargeSetChargeMethodResultBean,
            context: Context,
            request: ChargeSetChargeMethodRequestBean
        ) {
            // Returns silently once the activity is gone; otherwise the result goes to
            // ErrorHandler with no extra listeners.
            ErrorHandler.showErrorWithDialog(infoRef.get() ?: return, result, null, null)
        }

        override fun onSuccess(
            result: ChargeSetChargeMethodResultBean,
            context: Context,
            request: ChargeSetChargeMethodRequestBean
        ) {
            val activity = infoRef.get() ?: return
            if (activity.isFinishing) return

            // The commission-fee notice is marked as shown before the branch, so every success
            // path records it.
            BankChargeHelper.setCommissionFeeNotified(context)
            val config = activity.chargeConfigModel
            val bankCharge = config.bankCharge
            val bankName = bankCharge.bankName

            // For a new registration, the URL is the url_transfer_appl string followed by
            // ?edyNo=<label>&cardIDm=<name> from the bankCharge model, opened through UrlLauncher.
            if (pattern == ListenerType.BUTTON_LISTENER) {
                run {
                    ProgressDialogFragment.dismissIfShowing(activity)
                    val model = config.bankCharge
                    val url = StringBuffer(1024)

                    val base = activity.getString(R.string.url_transfer_appl)
                    url.append(base)
                    url.append("?edyNo=").append(model.label)
                    url.append("&cardIDm=").append(model.name)
                    UrlLauncher.openUrlWithDialog(activity, url.toString(), null)
                }

            } else {
                // For a chosen account the outcome depends on auto charge. If it is on and the
                // method is RAKUTEN_FIRST_TIME, auto charge is turned off and a notice is shown.
                // If it is on with an empty bankName after an app update, it goes to the top page.
                // If it is on otherwise, it sets up auto charge. If it is off, it proceeds
                // directly.
                val isActive = AutoChargeSettings.isAutoChargeEnabled(context)
                if (isActive && config.chargeMethod == BankType.RAKUTEN_FIRST_TIME) {
                    ProgressDialogFragment.dismissIfShowing(activity)
                    AutoChargeSettings.setAutoChargeEnabled(context, false)
                    val perror = DialogParams()
                    perror.title = context.getString(R.string.charge_history_payoff)
                    perror.message = context.getString(R.string.payoff_error_bank_saving)
                    perror.dismissListener = DismissDialogListener()
                    StandardAlertDialogFragment.showDialog(activity, perror)
                } else if (isActive) {
                    val newRegistration = AutoChargeSettings.isApplicationUpdated(context)
                    if (bankName.isEmpty() && newRegistration) {
                        ProgressDialogFragment.dismissIfShowing(activity)
                        AutoChargeSettings.setAutoChargeEnabled(context, false)
                        // The top page opens with the CHARGE action for this card's label, and
                        // auto charge has already been switched off.
                        val top = TopPageParams.TopPageTransition()
                        top.action = TopPageParams.TopPageTransition.TransactionAction.CHARGE
                        top.edyNo = activity.chargeConfigModel.bankCharge.label
                        TopPage.startTopPage(activity, top, true)
                    } else {
                        val prefs = AppPrefs.getInstance(context)
                        // Reads the cached auto-charge values. Any zero triggers a server refresh;
                        // for example, threshold 1000, amount 3000 and limit 0 lead to
                        // CardInfoRequests.refresh. When all three are non-zero, the request takes
                        // its values from the AutoChargeSettings getters, not from these reads.
                        val threshold = AppPrefs.PrefKey.AC_THRESHOLD.manipulator.read(prefs) as Int
                        val chargeAmount = AppPrefs.PrefKey.AC_AMOUNT.manipulator.read(prefs) as Int
                        val limit = AppPrefs.PrefKey.AC_DAILY_LIMIT.manipulator.read(prefs) as Int
                        if (threshold != 0 && chargeAmount != 0 && limit != 0) {
                            AutoChargeRequests.setAutoCharge(activity,
                                AutoChargeSetCallback(activity),
                                request.header.edyNo,
                                request.header.idm,
                                AutoChargeSettings.getAutoChargeThreshold(context),
                                AutoChargeSettings.getAutoChargeAmount(context),
                                AutoChargeSettings.getAutoChargeDailyLimit(context),
                                bankName,
                                bankAccountId
                            )
                        } else {
                            CardInfoRequests.refresh(
                                activity,
                                EdyCardInfoRefreshCallback(activity, bankAccountId),
                                request.header.edyNo,
                                request.header.idm
                            )
                        }
                    }
                } else {
                    ProgressDialogFragment.dismissIfShowing(activity)
                    proceedToCharge(activity, bankCharge)
                }
            }
        }
    }

    /**
     * Records which control started the authorization flow; ChargeSetChargeMethodCallback branches
     * on it.
     */
    enum class ListenerType {
        BUTTON_LISTENER,
        BANK_ACCOUT_LISTENER
    }

    companion object {
        /** The onCreate join point the screen's dialog listeners (ChargeConfigBankAccountDialogListener) name. */
        @JvmField
        val onCreateJoinPoint: reflect.signature.Invocation.InvocationTarget =
            reflect.signature.SignatureFactory(ChargeConfigBankAccountInfo::class.java, "ChargeConfigBankAccountInfo.kt").let {
                it.makeStaticPart(it.makeMethodSignature("4", "onCreate",
                    "jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigBankAccountInfo",
                    "android.os.Bundle", "savedInstanceState", "void"), 66)
            }

        @JvmStatic
        fun start(from: Activity, config: ChargeState.BankChargeState) {
            val intent = Intent(from, ChargeConfigBankAccountInfo::class.java).apply {
                putExtra("TRANSITION_PARAMETER", config)
            }
            from.startActivityForResult(intent, config.count)
        }

        @JvmStatic
        fun requestAuthorization(activity: ChargeConfigBankAccountInfo) {
            val viewModel = activity.chargeConfigViewModel
            val userAuthViewModel = viewModel.userAuthorizationViewModel
            userAuthViewModel.fetchArtifactString(BankAccountCookieHandler(viewModel, activity))
        }

        @JvmStatic
        fun proceedToCharge(
            activity: ChargeConfigBankAccountInfo,
            bankCharge: ChargeState.BankChargeState
        ) {
            val isNoRegisteredBank = BankSettingStatus.NG_NO_REGISTERED_BANK_SETTING ==
                    bankCharge.bankChargeInfo.conditionCode

            val prefs = AppPrefs.getInstance(activity.applicationContext)
            val isUpdated = AppPrefs.PrefKey.APPLICATION_UPDATED_FLAG.manipulator.read(prefs) as Boolean

            if (bankCharge.confirmed && (isUpdated || isNoRegisteredBank)) {
                val param = TopPageParams.TopPageTransition()
                param.action = TopPageParams.TopPageTransition.TransactionAction.CHARGE
                param.edyNo = activity.chargeConfigModel.bankCharge.label
                TopPage.startTopPage(activity, param, false)
            } else {
                val currentCharge = activity.chargeConfigModel.bankCharge
                val result = ChargeResult.ChargeResultDetail()
                BaseRecord.copyFrom(currentCharge, result)
                result.count = 0
                ChargeConfigComplete.start(activity, result)
            }
        }

        /**
         * Bundle key shared by onSaveInstanceState and the restore branch in onCreate.
         */
        private const val KEY_SAVED_MODEL = "SAVED_KEY_MODEL"
    }
}
