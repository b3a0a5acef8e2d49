/*
 * Runs app startup. onCreate restores or creates a StartState, stores the app version once, wires
 * the start and authorization view models, and checks for root indicators before calling
 * handleIntent. handleIntent turns the launching intent into a top-page transition type, builds a
 * StartupChecker over the shared model, and lets that checker proceed after a 750 ms delay. The
 * dialog methods and the nested serializable listeners lead back into the activity: they exit the
 * app, open store or settings pages, or change launcher.state and call checkAndProceed again.
 * Card-read callbacks hand off to StartFlowController.
 */
package jp.belvevio.edyapp.android.view.start

import app.analytics.params.Analytics
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import appexit.AppExit
import app.auth3.UserAuthorizationViewModel
import base.BaseActivity
import app.mypage.flow.CheckFlow
import com.adjust.sdk.Adjust
import app.dialog.ReadCardDialogFragment
import app.dialog.StandardAlertDialogFragment
import app.dialog2.SerializableDialogAction
import app.dialog2.SerializableDialogButtonClickListener
import app.dialog2.SerializableDialogDismissListener
import params.DialogParams
import felica.model.CardDetails
import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader
import java.lang.ref.WeakReference
import jp.belvevio.edyapp.R
import jp.belvevio.edyapp.android.common.util.EnvironmentUtil
import app.provider.StartupChecker
import livedata.LiveDataObserver
import reflect.signature.Invocation
import reflect.signature.SignatureFactory
import app.crash.ErrorReporter
import app.edy.errors.ApplicationShareInfo
import app.start.cardcheck.CardRegistrationResultHandler
import app.start.cardcheck.LoginResultHandler
import app.start.cardcheck.StartFlowController
import app.start.cardcheck.StartViewModel
import startup.StartState
import toppage.TopPageParams
import analytics.AnalyticsTracker
import app.charge.AppPrefs
import app.charge.AppUtils
import app.charge.AppVersions
import app.charge.AutoChargeSettings
import app.charge.NfcUtils
import util.RootIndicators
import app.charge.UrlLauncher

open class Start : BaseActivity(), ReadCardDialogFragment.ReadCardListener {
    /**
     * Shared with StartupChecker, which receives this same instance in handleIntent; it is saved
     * in onSaveInstanceState and restored at the start of onCreate.
     */
    lateinit var model: StartState
    /**
     * Assigned only in handleIntent, so onActivityResult, the delayed runnable and the dialog
     * listeners that read it rely on handleIntent having run first.
     */
    lateinit var launcher: StartupChecker
    lateinit var startViewModel: StartViewModel

    public final override fun onCreate(savedInstanceState: Bundle?) {
        // Recorded before super.onCreate, using the join point built once in the companion object.
        Analytics.recordJoinPoint(SignatureFactory.createInvocationWithArg(onCreateJoinPoint, this, this, savedInstanceState))
        super.onCreate(savedInstanceState)
        // A missing or null saved value falls back to a new StartState, so model is always set
        // after this line.
        model = if (savedInstanceState == null) StartState() else savedInstanceState.getSerializable("SAVE_INSTANCE") as StartState? ?: StartState()
        setContentView(R.layout.lead_start)
        // Prepared before the root checks below, which log and record exceptions through the same
        // reporter.
        ErrorReporter.getInstance().prepare()
        val context = applicationContext
        val instance = AppPrefs.getInstance(context)
        val appPrefKey = AppPrefs.PrefKey.CURRENT_APPLICATION_VERSION
        val manipulator = appPrefKey.manipulator
        // The current version name is stored only when nothing is stored yet. An existing value is
        // never replaced here, and an empty version name is not written.
        val oldVersion = manipulator.get(instance) as String?
        if (AppUtils.isEmpty(oldVersion)) {
            val newVersion = AppVersions.getAppVersionName(context)
            if (!AppUtils.isEmpty(newVersion)) {
                manipulator.set(newVersion, instance)
            }
        }
        startViewModel = ViewModelProvider(this).get(StartViewModel::class.java)
        startViewModel.userAuthorizationViewModel =
            ViewModelProvider(this).get(
                UserAuthorizationViewModel::class.java
            )
        // Mediation starts only after the authorization view model has been attached to the start
        // view model.
        startViewModel.userAuthorizationViewModel.beginMediation(this)
        // Changes to the cookie data are passed to LoginResultHandler, which holds both the start
        // view model and this activity.
        LiveDataObserver.observe(
            startViewModel.userAuthorizationViewModel.raCookieData,
            this,
            LoginResultHandler(startViewModel, this)
        )
        // Root detection: known root apps, su binaries and an executable su on the path.
        var rooted = false
        for (rootApp in RootIndicators.rootApps) {
            // Every listed app is checked even after a match, so each detected app is logged and
            // recorded on its own.
            if (NfcUtils.isPackageInstalled(this, rootApp)) {
                ErrorReporter.getInstance().log("root app detected:$rootApp")
                ErrorReporter.getInstance().recordException(EnvironmentUtil.RootedDetectException(0))
                rooted = true
            }
        }
        // The su-path checks run only if no root app was found, and the which check runs only if
        // no listed su path exists either.
        if (!rooted) {
            for (path in RootIndicators.suPaths) {
                if (File(path).exists()) {
                    ErrorReporter.getInstance().log("detect su binary:$path")
                    ErrorReporter.getInstance().recordException(EnvironmentUtil.RootedDetectException(0))
                    rooted = true
                }
            }
            if (!rooted) {
                var exec: Process? = null
                try {
                    // Runs which su; any output line counts as an executable su, while no output
                    // leaves rooted false.
                    exec = Runtime.getRuntime().exec(arrayOf("which", "su"))
                    val line = BufferedReader(InputStreamReader(exec.inputStream)).readLine()
                    if (line != null) {
                        ErrorReporter.getInstance().log("detect executable su:$line")
                        ErrorReporter.getInstance().recordException(EnvironmentUtil.RootedDetectException(0))
                        rooted = true
                    }
                } catch (e: Throwable) {
                }
                // An exception while starting or reading the process is caught and leaves rooted
                // false; the process is destroyed in both cases.
                exec?.destroy()
            }
        }
        if (rooted) {
            // The dialog is shown until its dismiss listener stores the flag. While it is shown,
            // onCreate returns after the view models are set up, and handleIntent runs only after
            // dismissal.
            if (!(AppPrefs.PrefKey.IS_ALREADY_SHOW_ROOTED_DIALOG.manipulator
                    .get(AppPrefs.getInstance(this)) as Boolean)
            ) {
                val params = DialogParams()
                params.title = getString(R.string.str_alert_error_title)
                params.message = getString(R.string.str_root_detected_description)
                params.positiveText = getString(2131755687)
                params.dismissListener = RootedDialogDismissListener()
                StandardAlertDialogFragment.showDialog(this, params)
                return
            }
        }
        // Reached directly when no root was detected, or when root was detected but the dialog
        // flag is already stored.
        handleIntent()
    }

    fun handleIntent() {
        val intent = intent
        if (intent.getBooleanExtra("EXTRA_PARAM_KEY_EXEC_CHAEGE", false)) {
            model.transitionType = TopPageParams.TopPageTransition.TransactionType.CHARGE
        } else {
            val action = intent.action
            val data = intent.data
            if ("android.intent.action.VIEW" == action && data != null) {
                val scheme = data.scheme
                val host = data.host
                val path = data.path
                val parameter = data.getQueryParameter("prm")
                if ("edylink" == scheme) {
                    if ("actop" == host && "/initBank" == path) {
                        model.transitionType = TopPageParams.TopPageTransition.TransactionType.CHARGE
                    } else if ("apptop" == host && "/rspexchange" == path) {
                        model.transitionType = TopPageParams.TopPageTransition.TransactionType.POINT_CHARGE
                    } else if ("apptop" == host && "/gift" == path) {
                        model.transitionType = TopPageParams.TopPageTransition.TransactionType.GIFT
                    } else if ("apptop" == host && "/point" == path) {
                        model.transitionType = TopPageParams.TopPageTransition.TransactionType.POINT_SETTING
                    } else if ("apptop" == host && "/charge" == path) {
                        model.transitionType = TopPageParams.TopPageTransition.TransactionType.CHARGE
                    } else if ("apptop" == host && "/notification" == path) {
                        model.transitionType = TopPageParams.TopPageTransition.TransactionType.NOTIFICATION
                    } else if ("apptop" == host && "/reo" == path) {
                        model.transitionType = TopPageParams.TopPageTransition.TransactionType.REO
                    } else if ("apptop" == host && "/edycard" == path) {
                        model.transitionType = TopPageParams.TopPageTransition.TransactionType.EDY_CARD
                    }
                } else if (("http" == scheme || "https" == scheme) && getString(R.string.ft_url_host) == host && getString(
                        R.string.ft_url_path
                    ) == path && parameter != null
                ) {
                    // Unknown prm values match no branch. This form has no edycard case, so only
                    // the edylink form reaches EDY_CARD.
                    when (parameter) {
                        "rsptrade" -> model.transitionType = TopPageParams.TopPageTransition.TransactionType.POINT_CHARGE
                        "gift" -> model.transitionType = TopPageParams.TopPageTransition.TransactionType.GIFT
                        "point" -> model.transitionType = TopPageParams.TopPageTransition.TransactionType.POINT_SETTING
                        "charge" -> model.transitionType = TopPageParams.TopPageTransition.TransactionType.CHARGE
                        "notif" -> model.transitionType = TopPageParams.TopPageTransition.TransactionType.NOTIFICATION
                        "reo" -> model.transitionType = TopPageParams.TopPageTransition.TransactionType.REO
                    }
                }
            }
        }
        val param = intent
        // Read on every call, so the flag always comes from the current intent, even when the
        // model was restored.
        model.forceLeadPushNotify = param.getBooleanExtra("forceLeadPushNotify", false)
        // A new checker is built on each call over the current model and replaces any earlier one.
        launcher = StartupChecker(this, model)
        // The no-argument Handler posts to the current thread's looper; the runnable reaches the
        // checker through launcher after 750 ms.
        Handler().postDelayed(DelayedStartRunnable(this), 750L)
    }

    /**
     * Shows a non-cancelable notice whose only button exits the app through FinishListener. It is
     * shown with showReplacing rather than showDialog.
     */
    fun showNoticeDialog(message: String?) {
        val params = DialogParams()
        params.message = message
        params.cancelable = false
        params.positiveText = getString(R.string.str_label_ok_upper)
        params.positiveListener = FinishListener()
        StandardAlertDialogFragment.showReplacing(this, params)
    }

    /**
     * With action true, the dialog is cancelable, and both cancelling and the negative button call
     * launcher.handleAppClose. With action false, only the positive button is offered. That button
     * opens updateUrl when it is non-empty, and otherwise opens this app's own store page through
     * MarketOrWebListener, which then exits.
     */
    fun showAlertDialog(
        title: String?,
        message: String?,
        updateUrl: String?,
        positiveLabel: String?,
        action: Boolean
    ) {
        val params = DialogParams()
        params.title = title
        params.message = message
        params.cancelable = action
        if (action) {
            params.cancelListener = CancelListener()
            params.negativeText = getString(2131755687)
            params.negativeListener = ExitListener()
        }
        params.positiveText = positiveLabel
        if (!AppUtils.isEmpty(updateUrl)) {
            params.positiveListener = UrlOpenListener(updateUrl)
        } else {
            params.positiveListener = MarketOrWebListener()
        }
        StandardAlertDialogFragment.showDialog(this, params)
    }

    /**
     * Both buttons leave the app: install opens the store page for the given package and then
     * exits, and OK exits through FinishListener.
     */
    fun showMfcInstallDialog() {
        val listener = PackageMarketListener("com.felicanetworks.mfc")
        val params = DialogParams()
        params.message = getString(2131755741)
        params.positiveText = getString(R.string.str_label_install)
        params.positiveListener = listener
        params.negativeText = getString(R.string.str_label_ok)
        params.negativeListener = FinishListener()
        params.cancelable = false
        StandardAlertDialogFragment.showDialog(this, params)
    }

    public final override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 2000 is handled, and the shared lock is cleared for any result under
        // it. Results 1 and 2 mark the device compatible, and results 0 or 100 and above show an
        // install prompt. Other values, such as 3, 99 or negatives, do nothing more.
        if (requestCode == 2000) {
            ApplicationShareInfo.getInstance().locked = false
            if (resultCode == 1 || resultCode == 2) {
                launcher.applyCompatibility(StartState.CompatibilityState.COMPATIBLE_NOT_ISSUE)
            } else if (resultCode == 0 || resultCode >= 100) {
                val params = DialogParams()
                val listener = PackageMarketListener("com.felicanetworks.mfs")
                params.message = getString(R.string.str_alert_felica_installed)
                params.positiveText = getString(R.string.str_label_install)
                params.positiveListener = listener
                params.negativeText = getString(R.string.str_label_ok)
                params.negativeListener = FinishListener()
                params.cancelable = false
                StandardAlertDialogFragment.showDialog(this, params)
            }
        }
    }

    public final override fun onResume() {
        super.onResume()
        val intent = intent
        // The intent data is passed to Adjust only when AutoChargeSettings does not report an
        // update from a previous version.
        if (!AutoChargeSettings.isApplicationUpdatedFromPrevious(this)) {
            Adjust.appWillOpenUrl(intent.data, this)
        }
    }

    public final override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Reads the activity through a weak reference and does nothing when it is gone or finishing;
     * otherwise it marks the model started and lets the launcher proceed.
     */
    inner class DelayedStartRunnable(activity: Start) : Runnable {
        private val activityRef: WeakReference<Start> = WeakReference<Start>(activity)
        override fun run() {
            val activity = activityRef.get()
            if (activity != null && !activity.isFinishing) {
                activity.model.started = true
                launcher.checkAndProceed()
            }
        }

    }

    public final override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable("SAVE_INSTANCE", model)
    }

    /**
     * Stores a flag in AppPrefs whenever the dialog is dismissed.
     */
    class PlayServiceDismissListener : SerializableDialogDismissListener {
        override fun onDismiss(fragmentActivity: FragmentActivity, dialogInterface: DialogInterface) {
            val instance = AppPrefs.getInstance(fragmentActivity)
            val manipulator = AppPrefs.PrefKey.PLAYSERVICE_DIALOG_ALREADY_SHOW.manipulator
            manipulator.set(java.lang.Boolean.valueOf(true), instance)
        }
    }

    /**
     * Any RuntimeException from opening the store page shows a toast, marks the play-service step
     * skipped on the checker's state and runs the check again, so startup continues. A successful
     * open does neither.
     */
    class GmsMarketOpener : SerializableDialogButtonClickListener {
        override fun onButtonClick(fragmentActivity: FragmentActivity, dialogInterface: DialogInterface, i: Int) {
            try {
                UrlLauncher.openUrl(
                    fragmentActivity,
                    "market://details?id=com.google.android.gms"
                )
            } catch (e: RuntimeException) {
                Toast.makeText(
                    fragmentActivity.applicationContext,
                    R.string.str_msg_play_setting_nothing,
                    1
                )
                    .show()
                val launcher = (fragmentActivity as Start).launcher
                launcher.state.playServiceSkipped = true
                launcher.checkAndProceed()
            }
        }
    }

    /**
     * Skips the play-service step in the same way as the failure path above, without trying the
     * store.
     */
    class CancelRetryListener : SerializableDialogButtonClickListener {
        override fun onButtonClick(fragmentActivity: FragmentActivity, dialogInterface: DialogInterface, i: Int) {
            val launcher = (fragmentActivity as Start).launcher
            launcher.state.playServiceSkipped = true
            launcher.checkAndProceed()
        }
    }

    /**
     * Opens the system app-details settings screen for a fixed package and then exits this app.
     */
    class AppSettingsListener : SerializableDialogButtonClickListener {
        override fun onButtonClick(fragmentActivity: FragmentActivity, dialogInterface: DialogInterface, i: Int) {
            val intent = Intent(
                "android.settings.APPLICATION_DETAILS_SETTINGS",
                Uri.parse("package:com.felicanetworks.mfs")
            )
            intent.addFlags(268435456)
            fragmentActivity.startActivity(intent)
            AppExit.exit(fragmentActivity)
        }
    }

    /**
     * Exits the app unless the activity is already finishing.
     */
    class FinishListener : SerializableDialogButtonClickListener {
        override fun onButtonClick(fragmentActivity: FragmentActivity, dialogInterface: DialogInterface, i: Int) {
            if (fragmentActivity == null || fragmentActivity.isFinishing) {
                return
            }
            AppExit.exit(fragmentActivity)
        }
    }

    /**
     * The flag is stored before handleIntent resumes the deferred startup, so later launches skip
     * the dialog.
     */
    class RootedDialogDismissListener : SerializableDialogDismissListener {
        override fun onDismiss(fragmentActivity: FragmentActivity, dialogInterface: DialogInterface) {
            AppPrefs.PrefKey.IS_ALREADY_SHOW_ROOTED_DIALOG.manipulator.set(true, AppPrefs.getInstance(fragmentActivity))
            (fragmentActivity as Start).handleIntent()
        }
    }

    /**
     * Tries the market URI first and falls back to the https store page when no activity handles
     * it; the app exits after either one succeeds.
     */
    class PackageMarketListener(private val packageName: String?) : SerializableDialogButtonClickListener {
        override fun onButtonClick(fragmentActivity: FragmentActivity, dialogInterface: DialogInterface, i: Int) {
            val packageName = packageName
            try {
                val intent = Intent(
                    "android.intent.action.VIEW",
                    Uri.parse("market://details?id=$packageName")
                )
                intent.addFlags(268435456)
                fragmentActivity.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                val intent = Intent(
                    "android.intent.action.VIEW",
                    Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                )
                intent.addFlags(268435456)
                fragmentActivity.startActivity(intent)
            }
            AppExit.exit(fragmentActivity)
        }
    }

    /**
     * Opens url with a view intent and, unlike the store listeners, does not exit the app.
     */
    class UrlOpenListener(private val url: String?) : SerializableDialogButtonClickListener {
        override fun onButtonClick(fragmentActivity: FragmentActivity, dialogInterface: DialogInterface, i: Int) {
            fragmentActivity.startActivity(Intent("android.intent.action.VIEW", Uri.parse(url)))
        }
    }

    /**
     * Behaves like ExitListener: unless the activity is finishing, it asks the launcher to close
     * the app.
     */
    class CancelListener : SerializableDialogAction {
        override fun onAction(fragmentActivity: FragmentActivity, dialogInterface: DialogInterface) {
            if (fragmentActivity == null || fragmentActivity.isFinishing) {
                return
            }
            (fragmentActivity as Start).launcher.handleAppClose()
        }
    }

    class ExitListener : SerializableDialogButtonClickListener {
        override fun onButtonClick(fragmentActivity: FragmentActivity, dialogInterface: DialogInterface, i: Int) {
            if (fragmentActivity == null || fragmentActivity.isFinishing) {
                return
            }
            (fragmentActivity as Start).launcher.handleAppClose()
        }
    }

    /**
     * The finally block exits the app after the market attempt, after the https fallback, and also
     * when the fallback itself throws.
     */
    class MarketOrWebListener : SerializableDialogButtonClickListener {
        override fun onButtonClick(fragmentActivity: FragmentActivity, dialogInterface: DialogInterface, i: Int) {
            if (fragmentActivity == null || fragmentActivity.isFinishing) {
                return
            }
            val packageName = fragmentActivity.packageName
            try {
                fragmentActivity.startActivity(
                    Intent(
                        "android.intent.action.VIEW",
                        Uri.parse("market://details?id=$packageName")
                    )
                )
            } catch (e: ActivityNotFoundException) {
                fragmentActivity.startActivity(
                    Intent(
                        "android.intent.action.VIEW",
                        Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                    )
                )
            } finally {
                AppExit.exit(fragmentActivity)
            }
        }
    }

    /**
     * Starts a card-registration check with the card's edyNo and cardIdm and the token from the
     * controller's operation context; the !! throws if that context is null. The outcome goes to
     * CardRegistrationResultHandler.
     */
    final override fun onReadSuccess(feliCaBean: CardDetails) {
        val controller = StartFlowController(startViewModel)
        val context = controller.operationContext!!
        val token = context.token
        val applicationContext = applicationContext
        CheckFlow.CheckRunner.startWithDefaultOption(
            applicationContext,
            feliCaBean.edyNo,
            feliCaBean.cardIdm,
            token,
            CheckFlow.CheckPurpose.CARD_REGISTRATION,
            null,
            CardRegistrationResultHandler(controller, this, feliCaBean, applicationContext)
        )
    }

    /**
     * Shows the message as a long toast, then checks user authorization again with false, the same
     * as a cancelled read.
     */
    final override fun onError(message: String) {
        val controller = StartFlowController(startViewModel)
        Toast.makeText(this, message, 1).show()
        controller.checkUserAuthorization(this, false)
    }

    final override fun onCancelled() {
        val controller = StartFlowController(startViewModel)
        controller.checkUserAuthorization(this, false)
    }

    /**
     * Replaces the default back handling: it records the back-press join point and exits the app.
     */
    public final override fun onBackPressed() {
        AnalyticsTracker.recordJoinPoint(SignatureFactory.createInvocation(onBackPressedJoinPoint, this, this))
        AppExit.exit(this)
    }

    companion object {
        @JvmField
        val onCreateJoinPoint: Invocation.InvocationTarget

        @JvmField
        val onBackPressedJoinPoint: Invocation.InvocationTarget

        /**
         * Both join points are built once when the class loads and are reused on every onCreate
         * and onBackPressed.
         */
        init {
            val factory = SignatureFactory(Start::class.java, "Start.java")
            onCreateJoinPoint = factory.createMethodExecution(
                factory.parseMethod(
                    "4",
                    "onCreate",
                    "jp.belvevio.edyapp.android.view.start.Start",
                    "android.os.Bundle",
                    "savedInstanceState",
                    "void"
                )
            )
            onBackPressedJoinPoint = factory.createMethodExecution(
                factory.parseMethod(
                    "1",
                    "onBackPressed",
                    "jp.belvevio.edyapp.android.view.start.Start",
                    "",
                    "",
                    "void"
                )
            )
        }

        /**
         * Starts a fresh Start from the application context, then finishes the calling activity.
         */
        @JvmStatic
        fun restart(currentActivity: Activity) {
            val intent = Intent(currentActivity.applicationContext, Start::class.java)
            currentActivity.startActivity(intent)
            currentActivity.finish()
        }
    }
}
