/*
 * Runs a wait screen during card issue. onCreate restores or builds an IssueProcessModel, starts
 * cycling three step views, and builds an IssueFlow whose view is a ProcessCallback holding this
 * activity weakly. Through that callback the flow drives the percentage bar with
 * ProgressAnimation. On a result, the callback stores values in model and opens the next screen.
 * DelayedReveal and HideOnEndListener swap the step views and reschedule through animateStep, so
 * the cycle stops only once the activity is collected or finishing. model has no value until
 * onCreate sets it, and onSaveInstanceState saves it.
 */
package jp.belvevio.edyapp.android.view.initsetting

import app.analytics.params.Analytics
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.Transformation
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import base.BaseActivity
import app.crash.ErrorReporter
import app.charge.FelicaHelper
import app.flow3.IssueFlow
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.EdyOnlineShowResultBean
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.FssGetFssResultResultBean
import jp.belvevio.edyapp.android.crashlytics.exception.UnexpectedCaseException
import jp.belvevio.edyapp.android.view.melmebex.ReceiptAmountConfirm
import app.model2.ExtendedRecord
import initsettingmodel.InitialSettingModel
import model.CompleteModel
import model.IssueProcessModel
import backpress.BackPressAspect
import nonissue.NonIssueViewModel
import reflect.signature.Invocation
import reflect.signature.SignatureFactory
import app.charge.state.SessionState
import app.edy.errors.ApplicationShareInfo
import tracking.OnCreateAspect
import app.charge.AppPrefs
import app.charge.AppUtils
import app.util.ClientFactory
import java.lang.ref.WeakReference
import java.util.HashMap

open class IssueProcessWait : BaseActivity() {

    /**
     * Shared by every callback below, which read and write the Edy number, URL, ticket, caption
     * and active flag here.
     */
    lateinit var model: IssueProcessModel

    /**
     * Callback of [IssueFlow.IssueView].
     *
     * @constructor set [IssueProcessWait] to [waitRef].
     */
    class ProcessCallback constructor(wait: IssueProcessWait) : IssueFlow.IssueView {

        //region Members

        val waitRef: WeakReference<IssueProcessWait> = WeakReference(wait)

        //endregion Members

        //region Overrides

        @SuppressLint("DefaultLocale")
        override fun setProgress(progress: Int, progressEnd: Int) {
            // Each callback first resolves the weak reference and returns if the activity was
            // collected or is finishing, so late results from the flow touch no dead views.
            val wait = waitRef.get()
            if (wait == null || wait.isFinishing) {
                return
            }
            val pb = wait.findViewById<ProgressBar>(2131297184)
            val tv = wait.findViewById<TextView>(2131297154)
            // Clearing first stops an earlier animation from writing the same bar while a new one
            // starts.
            pb.clearAnimation()
            // The animation starts from the bar's current value, not from progress. For example,
            // setProgress(30, 60) with the bar at 10 animates from 10 to 60 over five seconds.
            // When progressEnd is not above progress, the value is set at once.
            if (progressEnd > progress) {
                val anim: Animation = ProgressAnimation(pb, tv, pb.progress.toFloat(), progressEnd.toFloat())
                anim.duration = 5000L
                pb.startAnimation(anim)
            } else {
                pb.progress = progress
                // %d%% prints the number followed by a percent sign, so 45 becomes "45%".
                tv.text = String.format("%d%%", progress)
            }
        }

        override fun dismissProgress() {
            val wait = waitRef.get()
            if (wait == null || wait.isFinishing) {
                return
            }
            val pb = wait.findViewById<ProgressBar>(2131297184)
            // Only the animation is cleared; the bar keeps the last value it drew.
            pb.clearAnimation()
        }

        override fun showFssResult(
            res: FssGetFssResultResultBean,
            fnStartUrl: String?,
            fnStartTicket: String?
        ) {
            val wait = waitRef.get()
            if (wait == null || wait.isFinishing) {
                return
            }

            // Mark that the initial settings are in progress.
            val pref = AppPrefs.getInstance(wait.applicationContext)
            val manipulator = AppPrefs.PrefKey.IS_WITHIN_INITIAL_SETTINGS.getManipulator()
            val enabled = true
            // This flag is written before the card lookup below, and is cleared again when that
            // lookup finds no card.
            manipulator.set(enabled, pref)

            wait.model.edyNo = res.edyNo

            // The URL, ticket and Edy number from the result are kept in model, and the lookup and
            // transition parameter below read them back from there.
            val issueModel = wait.model
            issueModel.fnStartUrl = fnStartUrl
            issueModel.fnStartTicket = fnStartTicket
            issueModel.edyNo = res.edyNo

            // The gift-target flag is set only when a non-empty start URL came with the result,
            // and nothing here clears it.
            if (!AppUtils.isEmpty(wait.model.fnStartUrl)) {
                AppPrefs.PrefKey.IS_AUTO_RSP_GIFT_TARGET.getManipulator().set(enabled, pref)
            }

            val appInfo = ApplicationShareInfo.getInstance()
            // The details registered for this Edy number in ApplicationShareInfo supply the card
            // fields for the next screen.
            val entry = appInfo.getEntry(wait.model.edyNo)
            val card = entry?.details
            // With no entry, the case is reported like in onCancel and the screen stays open.
            if (card == null) {
                manipulator.set(false, pref)
                val exc = UnexpectedCaseException(
                    "EdyNo ${wait.model.edyNo} did not exist in ApplicationShareInfo"
                )
                ErrorReporter.getInstance().report(exc)
                return
            }

            // The completion screen gets the start URL and ticket plus the card's number, issue
            // date, key version and issuer id.
            val param = CompleteModel.TransitionParameter()
            val current = wait.model
            param.fnStartTicket = current.fnStartTicket
            param.fnStartUrl = current.fnStartUrl
            param.setEdyNo(card.edyNo)
            param.issueDate = card.issueDate
            param.keyVersion = card.keyVersion
            param.issuerId = card.issuerId

            val next = Intent(wait, InitialSettingCompleteWithoutRegistration::class.java)
            next.putExtra("TRANSITION_PARAMETER", param)
            wait.startActivityForResult(next, param.requestCode)
            // Setting RESULT_OK and finishing right after starting the next screen takes this
            // screen off the back stack.
            wait.setResult(Activity.RESULT_OK)
            wait.finish()
        }

        override fun showOnlineResult(
            res: EdyOnlineShowResultBean,
            caption: String?,
            isActive: Boolean
        ) {
            val wait = waitRef.get()
            if (wait == null || wait.isFinishing) {
                return
            }

            // caption and active go into model first and are then read back into the extras.
            val model = wait.model
            model.caption = caption
            model.active = isActive

            val detail = SessionState.SessionDetail()
            val appInfo = ApplicationShareInfo.getInstance()
            val entry = appInfo.getEntry(wait.model.edyNo)
            // The detail is filled from the card's stored record, which is null when no entry
            // exists. It then gets the caption and is marked visible.
            ExtendedRecord.populateFrom(detail, entry?.details)
            detail.caption = wait.model.caption
            detail.visible = true

            val times = SessionState.SessionTimes()
            // The result's maxDown, minDown and balance travel in the endTime, createdAt and
            // startTime fields of SessionTimes.
            times.endTime = res.maxDown
            times.createdAt = res.minDown
            times.startTime = res.balance

            val flags = SessionState.SessionFlags()
            flags.active = wait.model.active

            val next = Intent(wait, ReceiptAmountConfirm::class.java)
            next.putExtra("TRANSITION_PARAMETER", detail)
            next.putExtra("TRANSITION_PARAMETER_RPP", times)
            next.putExtra("TRANSITION_PARAMETER_WAIT_NEW", flags)
            // Unlike showFssResult, this path does not finish the wait screen.
            wait.startActivityForResult(next, detail.count)
        }

        override fun onCancel() {
            val wait = waitRef.get() ?: return
            if (wait.isFinishing) {
                return
            }

            val appInfo = ApplicationShareInfo.getInstance()
            val entry = appInfo.getEntry(wait.model.edyNo)
            val card = entry?.details
            if (card == null) {
                val exc = UnexpectedCaseException(
                    "EdyNo ${wait.model.edyNo} did not exist in ApplicationShareInfo"
                )
                exc.stackTraceToString()
                ErrorReporter.getInstance().report(exc)
                return
            }

            // Only the Edy number and issuer id are passed on to the completion screen.
            val params = InitialSettingModel.InitialSettingParams()
            params.edyNo = card.edyNo
            params.issuerId = card.issuerId
            InitialSettingComplete.start(wait, params)
        }

        //endregion Overrides
    }

    /**
     * Runs one step of the cycle. layout is the view shown now and id is the view to show next.
     * After swapping them, it asks animateStep to schedule the following swap.
     */
    class DelayedReveal constructor(
        wait: IssueProcessWait,
        val layout: LinearLayout,
        val id: Int
    ) : Runnable {
        val waitRef: WeakReference<IssueProcessWait> = WeakReference(wait)

        override fun run() {
            val wait = waitRef.get()
            if (wait == null || wait.isFinishing) {
                return
            }
            val current = layout
            // The current view is made visible so its exit animation can play; HideOnEndListener
            // sets it to GONE when that animation ends.
            current.visibility = View.VISIBLE
            val closeAnim = AnimationUtils.loadAnimation(wait, jp.belvevio.edyapp.R.anim.issue_wait_step_out)
            closeAnim.setAnimationListener(HideOnEndListener(wait, current))
            current.animation = closeAnim
            closeAnim.start()
            val nextId = id
            val nextView = wait.findViewById<LinearLayout>(nextId)
            // The next view is made visible before its entry animation starts, so both animations
            // run at the same time.
            nextView.visibility = View.VISIBLE
            val openAnim = AnimationUtils.loadAnimation(wait, jp.belvevio.edyapp.R.anim.issue_wait_step_in)
            nextView.animation = openAnim
            openAnim.start()

            // schedule the following step
            wait.animateStep(nextId)
        }
    }

    /**
     * Hides the outgoing step view at the end of its exit animation, unless the activity is gone
     * or finishing.
     */
    class HideOnEndListener constructor(
        wait: IssueProcessWait,
        val view: LinearLayout
    ) : Animation.AnimationListener {
        val waitRef: WeakReference<IssueProcessWait> = WeakReference(wait)

        override fun onAnimationStart(animation: Animation) {}

        override fun onAnimationEnd(animation: Animation) {
            val wait = waitRef.get()
            if (wait == null || wait.isFinishing) {
                return
            }
            view.visibility = View.GONE
        }

        override fun onAnimationRepeat(animation: Animation) {}
    }

    /**
     * Moves the bar and its percent text from percentageFrom to percentageTo as the animation
     * advances.
     */
    class ProgressAnimation constructor(
        val pb: ProgressBar,
        val tv: TextView,
        val percentageFrom: Float,
        val percentageTo: Float
    ) : Animation() {
        @SuppressLint("DefaultLocale")
        override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
            super.applyTransformation(interpolatedTime, t)
            // Linear interpolation, truncated toward zero by toInt. From 20 to 60, time 0.5 gives
            // 40, and time 0.49 gives 39.6, shown as 39.
            val per = ((percentageTo - percentageFrom) * interpolatedTime + percentageFrom).toInt()
            pb.progress = per
            tv.text = String.format("%d%%", per)
        }
    }

    // Shows the step views in turn, switching every 3.4 seconds.
    fun animateStep(id: Int) {
        // The three step ids form a cycle, from the first to the second to the third and back to
        // the first; any other id also leads to the first.
        val layout = findViewById<LinearLayout>(id)
        val next = when (id) {
            2131296881 -> 2131296882
            2131296882 -> 2131296883
            else -> 2131296881
        }
        // The no-argument Handler posts to the calling thread's looper. Calls come from onCreate
        // and from DelayedReveal running on that looper, so each step runs on the main thread.
        Handler().postDelayed(DelayedReveal(this, layout, next), 3400L)
    }

    /**
     * The back press goes only to BackPressAspect.aroundOnBackPressed with this method's
     * invocation; super.onBackPressed is not called here.
     */
    final override fun onBackPressed() {
        BackPressAspect.aroundOnBackPressed(
            SignatureFactory.invocation(onBackPressedPoint, this, this)
        )
    }

    final override fun onCreate(savedInstanceState: Bundle?) {
        // Before anything else, the onCreate invocation built from onCreatePoint and
        // savedInstanceState is handed to OnCreateAspect.
        OnCreateAspect.beforeOnCreate(
            SignatureFactory.invocationWithArgument(onCreatePoint, this, this, savedInstanceState)
        )
        super.onCreate(savedInstanceState)

        // The A/B test pattern name from NonIssueViewModel is sent as the esq parameter of the
        // issue event.
        val viewModel = ViewModelProvider(this).get(NonIssueViewModel::class.java)
        val patternName = viewModel.config.patternNameForAbTest

        val param = HashMap<String, String?>()
        param["esq"] = patternName
        Analytics.sendEvent(
            null,
            "[Android_app]initialset:issue",
            param
        )

        setContentView(2131493054)
        // The cycle starts after setContentView because animateStep looks up its views by id.
        animateStep(2131296881)
        val transition: IssueProcessModel.TransitionParameter
        // A fresh start reads the TransitionParameter from the intent extra. A restore takes the
        // whole model saved by onSaveInstanceState, including values a callback had already
        // written.
        if (savedInstanceState == null) {
            model = IssueProcessModel()
            val old = intent.getSerializableExtra("TRANSITION_PARAMETER")
            transition = old as IssueProcessModel.TransitionParameter
            model.transition = transition
        } else {
            val old = savedInstanceState.getSerializable("SAVED_KEY_MODEL")
            model = old as IssueProcessModel
            transition = model.transition
        }
        val flow = IssueFlow(
            ProcessCallback(this),
            this,
            false,
            null,
            null,
            null
        )
        val context = flow.contextRef.get()
        // The storage client starts only while the flow's context and activity are present and the
        // activity is not finishing. Its callback is built around the flow.
        if (context != null) {
            val wait = flow.activityRef.get()
            // Start the issue request; when it cannot start, show an internal error.
            if (wait != null && !wait.isFinishing &&
                !ClientFactory.createStorage(
                    context,
                    ClientFactory.StorageMode.INTERNAL,
                    IssueFlow.IssueRequestCallback(flow)
                ).start()
            ) {
                // When start() returns false, the bar animation is cleared and the internal error
                // is shown with the flow's dismiss listener.
                flow.view.dismissProgress()
                FelicaHelper.showInternalError(null, wait, flow.dismissListener)
            }
        }
    }

    final override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saved under the key that onCreate reads on restore.
        outState.putSerializable("SAVED_KEY_MODEL", model)
    }

    /**
     * Signature records built once when the class loads and passed with each onCreate and
     * onBackPressed invocation.
     */
    companion object {
        @JvmField
        val onCreatePoint: Invocation.InvocationTarget

        @JvmField
        val onBackPressedPoint: Invocation.InvocationTarget

        init {
            val factory = SignatureFactory(IssueProcessWait::class.java, "IssueProcessWait.java")
            onCreatePoint = factory.createSite(
                factory.methodSignature(
                    "4",
                    "onCreate",
                    "jp.belvevio.edyapp.android.view.initsetting.IssueProcessWait",
                    "android.os.Bundle", "savedInstanceState",
                    "void"
                )
            )
            onBackPressedPoint = factory.createSite(
                factory.methodSignature(
                    "1",
                    "onBackPressed",
                    "jp.belvevio.edyapp.android.view.initsetting.IssueProcessWait",
                    "", "",
                    "void"
                )
            )
        }
    }
}
