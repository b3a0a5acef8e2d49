package app.ltv

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.util.Log
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import payment.ChargeType
import payment.LtvType
import payment.model.ChargeSetting

/**
 * LTV (life-time value) tracking through the attribution SDK (Adjust). Written for the project: the first commit only
 * imports it. An LTV event (issue, online-account linkage, charge) is sent once per [LtvType]: the first time, after
 * which [LtvType.updateFirstFlg] marks it as sent. Every event handed to Adjust is also kept in [sentEvents].
 */
object LtvTracker {
    private const val TAG = "LtvTracker"

    /**
     * The app secret parts handed to AdjustConfig.setAppSecret (four decimal numbers). The app's real secret is
     * not part of the sources: it is read from the system property "edyapp.adjust.secret" (comma separated), and
     * is four zeros otherwise.
     */
    @JvmStatic
    val keyWords: List<String>
        get() {
            val parts = System.getProperty("edyapp.adjust.secret", "")!!
                .split(',').map { it.trim() }.filter { it.isNotEmpty() && it.all(Char::isDigit) }
            return if (parts.size >= 4) parts else listOf("0", "0", "0", "0")
        }

    /** One event handed to Adjust. */
    data class SentEvent(val type: LtvType, val eventToken: String, val params: Map<String, String>, val amount: Int)

    private val sent = ArrayList<SentEvent>()

    /** The LTV events sent so far in this process, oldest first. */
    @JvmStatic
    val sentEvents: List<SentEvent>
        get() = synchronized(sent) { ArrayList(sent) }

    /**
     * Sends the LTV event of [type] if it was never sent on this device. [amount] (yen) becomes the revenue
     * when positive.
     */
    @JvmStatic
    fun sendLtvEvent(
        context: Context,
        type: LtvType,
        edyNo: String?,
        chargeType: ChargeType?,
        chargeSetting: ChargeSetting?,
        amount: Int
    ) {
        val appCtx = context.applicationContext ?: context
        if (!type.isFirstLtv(appCtx)) {
            return
        }
        val params = LinkedHashMap<String, String>()
        params["ltv_value"] = type.value.toString()
        if (!edyNo.isNullOrEmpty()) params["edy_no"] = edyNo
        if (chargeType != null) params["charge_type"] = chargeType.value
        if (chargeSetting != null) params["charge_setting"] = chargeSetting.value
        val event = AdjustEvent(type.eventToken)
        for ((k, v) in params) {
            event.addCallbackParameter(k, v)
        }
        if (amount > 0) {
            event.setRevenue(amount.toDouble(), "JPY")
        }
        Adjust.trackEvent(event)
        synchronized(sent) { sent.add(SentEvent(type, type.eventToken, params, amount)) }
        Log.d(TAG, "LTV ${type.name} $params amount=$amount")
        type.updateFirstFlg(appCtx)
    }

    /** Same as [sendLtvEvent]. */
    @JvmStatic
    fun track(
        context: Context,
        type: LtvType,
        edyNo: String?,
        chargeType: ChargeType?,
        chargeSetting: ChargeSetting?,
        amount: Int
    ) = sendLtvEvent(context, type, edyNo, chargeType, chargeSetting, amount)

    /**
     * An auto charge completed in the background: sent as [sendLtvEvent] with the charge amount of the
     * auto-charge setting when it gives one (a number, or an object with an "amount").
     */
    @JvmStatic
    fun send(
        context: Context,
        type: LtvType,
        edyNo: String?,
        chargeType: ChargeType?,
        chargeSetting: ChargeSetting?,
        autoChargeSetting: Any?
    ) {
        val amount = when (autoChargeSetting) {
            is Number -> autoChargeSetting.toInt()
            is String -> autoChargeSetting.toIntOrNull() ?: 0
            else -> 0
        }
        sendLtvEvent(context, type, edyNo, chargeType, chargeSetting, amount)
    }

    /**
     * The start-up check read the chip successfully: the link that opened [activity] (if any) is handed to
     * Adjust so that the attribution of this launch is updated.
     */
    @JvmStatic
    fun update(context: Context, activity: Activity) {
        val uri = activity.intent?.data ?: return
        Adjust.appWillOpenUrl(uri, context.applicationContext ?: context)
    }

    /** Tells Adjust when an activity of the app comes to the front or leaves it. */
    class AdjustLifecycleCallbacks : Application.ActivityLifecycleCallbacks {
        override fun onActivityResumed(activity: Activity) = Adjust.onResume()
        override fun onActivityPaused(activity: Activity) = Adjust.onPause()
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }
}
