/*
 * Runs the setup welcome screen. onCreate inflates the layout, checks that each required view
 * exists, and builds NonIssueTopBinding. It then links NonIssueViewModel with
 * UserAuthorizationViewModel and observes their combined token and cookie data. Next it restores
 * or builds NonIssueParams, may show a welcome dialog, loads three images from A/B test settings
 * or bundled resources, registers the notification-permission launcher and wires the start button
 * and checkbox. A tap on the start button, through StartButtonListener, either shows a
 * notification-permission dialog or calls viewModel.start. Back, and a RESULT_OK for request code
 * 500, both go to TopPage and finish this screen.
 */
package jp.belvevio.edyapp.android.view.initsetting

import app.dialog.StandardAlertDialogFragment
import app.analytics.params.Analytics
import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.lifecycle.ViewModelProvider
import app.auth3.UserAuthorizationViewModel
import base.BaseActivity
import aspect.ClickAspect
import app.crash.ErrorReporter
import databinding.NonIssueTopBinding
import params.DialogParams
import app.aspect.DoubleTapAspect
import image.ImageLoader
import jp.belvevio.edyapp.android.view.top.TopPage
import livedata.CombinedLiveData
import livedata.LiveDataObserver
import app.crashlytics.aspect.CrashlyticsAspect
import nonissue.NonIssueParams
import nonissue.CheckedChangeHandler
import nonissue.NonIssueViewModel
import nonissue.NotificationSettingsAction
import nonissue.ObserverCallback
import nonissue.PermissionRationaleCallback
import app.push.NotificationPermissionDialogs
import reflect.signature.Invocation
import reflect.signature.SignatureFactory
import toppage.TopPageParams
import tracking.OnCreateAspect
import app.charge.ViewHelpers
import java.lang.ref.WeakReference
import java.util.HashMap

open class NonIssueTop : BaseActivity() {

    /**
     * Assigned only after every required view has been found in onCreate.
     */
    lateinit var binding: NonIssueTopBinding

    /**
     * Registered in onCreate through NotificationPermissionDialogs with a
     * PermissionRationaleCallback bound to this activity.
     */
    lateinit var permissionLauncher: ActivityResultLauncher<String>

    /**
     * Handles taps on the start button. It holds the activity weakly and drops taps that
     * ViewHelpers.hasElapsed rejects against the shared last click time.
     */
    class StartButtonListener constructor(top: NonIssueTop) : View.OnClickListener {

        val topRef: WeakReference<NonIssueTop> = WeakReference(top)

        override fun onClick(v: View?) {
            // The click invocation is handed to ClickAspect before the tap is judged.
            ClickAspect.beforeOnClick(
                SignatureFactory.invocationWithArgument(onClickPoint, this, this, v)
            )
            try {
                // An accepted tap stores its own time in DoubleTapAspect.lastClickTime, so the
                // next tap is measured against it.
                if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                    DoubleTapAspect.lastClickTime = System.currentTimeMillis()
                    proceedToStart(this)
                } else {
                    val now = System.currentTimeMillis()
                    // If the clock now reads earlier than the stored time, the stored time moves
                    // to 500 ms before now. For example, stored 10000 and now 8000 gives 7500, so
                    // the stored time is no longer in the future.
                    if (now < DoubleTapAspect.lastClickTime) {
                        DoubleTapAspect.lastClickTime = now - 500L
                    }
                }
            } catch (e: Throwable) {
                // Any exception from handling the tap is reported and not rethrown.
                ErrorReporter.getInstance().report(e)
            }
        }

        companion object {
            @JvmField
            val onClickPoint: Invocation.InvocationTarget

            init {
                val factory = SignatureFactory(StartButtonListener::class.java, "NonIssueTop.java")
                onClickPoint = factory.createSite(
                    factory.methodSignature(
                        "1", "onClick",
                        "jp.belvevio.edyapp.android.view.initsetting.NonIssueTop\$StartButtonListener",
                        "android.view.View", "v",
                        "void"
                    )
                )
            }

            @JvmStatic
            fun proceedToStart(listener: StartButtonListener) {
                // The activity must still be reachable; otherwise !! throws and the catch in
                // onClick reports it.
                val top = listener.topRef.get()!!
                val pattern = top.viewModel.config.patternNameForAbTest
                val eventParams = HashMap<String, String?>()
                eventParams["esq"] = pattern
                // The start tap is logged with the A/B pattern and the label initialset_start.
                Analytics.sendEventWithLabel(
                    "[Android_app]initialset:welcome:osaifu",
                    null,
                    eventParams,
                    "initialset_start"
                )
                // The notification permission dialog is only shown on API 33 and up, when
                // isNotificationPermissionDenied returns true and no rationale is due. Every other case
                // starts at once.
                val shouldRequestPermission = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                        && NotificationPermissionDialogs.isNotificationPermissionDenied(top)
                        && !top.shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS))
                if (shouldRequestPermission) {
                    // On this path viewModel.start is not called; the dialog's positive action is
                    // a NotificationSettingsAction.
                    val param = DialogParams()
                    param.title = top.getString(2131755645)
                    param.message = top.getString(2131755644)
                    param.positiveLabel = top.getString(2131756174)
                    param.positiveAction = NotificationSettingsAction()
                    StandardAlertDialogFragment.showDialog(top, param)
                } else {
                    top.viewModel.start(top)
                }
            }
        }
    }

    /**
     * Set in onCreate; the start button and image loading read its config.
     */
    lateinit var viewModel: NonIssueViewModel

    /**
     * Holds the transition for this screen, saved in onSaveInstanceState and read back in
     * onCreate.
     */
    lateinit var model: NonIssueParams

    final override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 500 with RESULT_OK leads to the top page; any other result leaves this
        // screen open.
        if (requestCode == 500 && resultCode == Activity.RESULT_OK) {
            val param = TopPageParams.Transition()
            TopPage.startTopPage(this, param, false)
            finish()
        }
    }

    final override fun onBackPressed() {
        val invocation = SignatureFactory.invocation(onBackPressedPoint, this, this)
        // The back press is logged through CrashlyticsAspect. super is not called, so the screen
        // closes only through the finish below.
        CrashlyticsAspect.aspectOf()
        CrashlyticsAspect.logOnBackPressed(invocation)
        // back to top page
        val param = TopPageParams.Transition()
        // clearTop is set only when leaving by back, not in the result path above.
        param.clearTop = true
        TopPage.startTopPage(this, param, false)
        finish()
    }

    final override fun onCreate(savedInstanceState: Bundle?) {
        OnCreateAspect.beforeOnCreate(
            SignatureFactory.invocationWithArgument(onCreatePoint, this, this, savedInstanceState)
        )

        super.onCreate(savedInstanceState)
        val inflater = layoutInflater
        // Each required view is checked in turn. rid tracks the id being checked, so a missing
        // background view leaves rid at that view's id, and a missing message text sets rid to the
        // message id. Only a complete set reaches the early return; every other path ends at the
        // throw below.
        val view = inflater.inflate(2131493047, null, false)
        var rid = 2131296275
        val activateButton: Button? = view.findViewById(2131296275)
        if (activateButton != null) {
            rid = 2131296379
            val backgroundImageView: ImageView? = view.findViewById(2131296379)
            if (backgroundImageView != null) {
                rid = 2131296395
                val bottomTextView: ImageView? = view.findViewById(2131296395)
                if (bottomTextView != null) {
                    rid = 2131296899
                    val check: CheckBox? = view.findViewById(2131296899)
                    if (check != null) {
                        // The checkbox and message text are checked here but not kept in the
                        // binding; they are looked up again after setContentView.
                        val checkMessage: TextView? = view.findViewById(2131296900)
                        if (checkMessage != null) {
                            val topTextView: ImageView? = view.findViewById(2131297398)
                            if (topTextView != null) {
                                // The inflated root is cast to RelativeLayout for the binding, and
                                // the cast throws if it is any other type.
                                val root = view as RelativeLayout
                                this.binding = NonIssueTopBinding(
                                    root,
                                    activateButton,
                                    backgroundImageView,
                                    bottomTextView,
                                    topTextView
                                )
                                val viewModel = ViewModelProvider(this).get(NonIssueViewModel::class.java)
                                this.viewModel = viewModel

                                // Start observing the login state
                                val uaViewModel = ViewModelProvider(this).get(UserAuthorizationViewModel::class.java)
                                viewModel.userAuthorizationViewModel = uaViewModel
                                uaViewModel.beginMediation(this)
                                // The token and cookie live data are merged into one source,
                                // observed for this activity's lifecycle by an ObserverCallback
                                // that holds the view model.
                                val storageCombined = CombinedLiveData(
                                    applicationContext,
                                    viewModel.userAuthorizationViewModel.exchangeTokenData,
                                    viewModel.userAuthorizationViewModel.raCookieData
                                )
                                LiveDataObserver.observe(
                                    storageCombined,
                                    this,
                                    ObserverCallback(viewModel, this)
                                )

                                val pattern = this.viewModel.config.patternNameForAbTest
                                val param = HashMap<String, String?>()
                                param["esq"] = pattern
                                Analytics.sendEvent(
                                    null,
                                    "[Android_app]initialset:welcome:osaifu",
                                    param
                                )
                                // The screen shows the same inflated root, so the binding fields
                                // are the views on screen.
                                this.setContentView(this.binding.root)
                                // A fresh start takes the Transition extra; a restore takes the
                                // whole NonIssueParams saved by onSaveInstanceState.
                                if (savedInstanceState == null) {
                                    this.model = NonIssueParams()
                                    val transition = intent.getSerializableExtra("TRANSITION_PARAMETER")
                                    this.model.transition = transition as NonIssueParams.Transition?
                                } else {
                                    val savedModel = savedInstanceState.getSerializable("SAVED_KEY_MODEL")
                                    this.model = savedModel as NonIssueParams
                                }

                                // shows a success message dialog after login
                                if (this.model.transition.showWelcomeDialog) {
                                    val welcomeParams = DialogParams()
                                    welcomeParams.message = getString(2131756589)
                                    welcomeParams.positiveLabel = getString(2131755687)
                                    StandardAlertDialogFragment.showDialog(this, welcomeParams)
                                }

                                // Images come from the A/B test configuration when a pattern is set,
                                // else from the bundled pictures.
                                // image1
                                val config = this.viewModel.config
                                val placeholderRes: Int = 2131231199
                                // With a pattern and a URL, the placeholder shows while the URL
                                // loads. With a pattern but no URL, or with no pattern, the
                                // bundled picture itself is loaded, so every branch gives the
                                // background a request.
                                val backgroundRequest = if (config.patternNameForAbTest != null) {
                                    val bgImageUrl = config.bgImageUrl
                                    if (bgImageUrl != null) {
                                        val request = ImageLoader.instance
                                            .from(this.viewModel.getContext())
                                            .loadUrl(bgImageUrl)
                                        request.placeholder = 2131231199
                                        request
                                    } else {
                                        ImageLoader.instance
                                            .from(this.viewModel.getContext())
                                            .loadResource(placeholderRes)
                                    }
                                } else {
                                    ImageLoader.instance
                                        .from(this.viewModel.getContext())
                                        .loadResource(placeholderRes)
                                }
                                backgroundRequest.prepare()
                                backgroundRequest.into(this.binding.backgroundImageView)

                                // image2
                                val config2 = this.viewModel.config
                                // Unlike the background, a pattern without a top logo URL yields
                                // null, and into is not called, so the view keeps what the layout
                                // gave it.
                                val topRequest = if (config2.patternNameForAbTest != null) {
                                    val topLogoUrl = config2.topLogoUrl
                                    if (topLogoUrl != null) {
                                        ImageLoader.instance
                                            .from(this.viewModel.getContext())
                                            .loadUrl(topLogoUrl)
                                    } else {
                                        null
                                    }
                                } else {
                                    ImageLoader.instance
                                        .from(this.viewModel.getContext())
                                        .loadResource(2131231201)
                                }
                                topRequest?.into(this.binding.topTextView)

                                // image3
                                val config3 = this.viewModel.config
                                // Same rule as the top logo: with a pattern but no URL, nothing is
                                // loaded into the bottom view.
                                val bottomRequest = if (config3.patternNameForAbTest != null) {
                                    val bottomLogoUrl = config3.bottomLogoUrl
                                    if (bottomLogoUrl != null) {
                                        ImageLoader.instance
                                            .from(this.viewModel.getContext())
                                            .loadUrl(bottomLogoUrl)
                                    } else {
                                        null
                                    }
                                } else {
                                    ImageLoader.instance
                                        .from(this.viewModel.getContext())
                                        .loadResource(2131231200)
                                }
                                bottomRequest?.into(this.binding.bottomTextView)

                                // Request dialog for the notification permission
                                val permissionCallback = PermissionRationaleCallback(this)
                                this.permissionLauncher = NotificationPermissionDialogs.registerRationaleLauncher(
                                    this,
                                    permissionCallback
                                )

                                // Set the start button label if one is configured
                                val imgLabel = this.viewModel.config.startButtonText
                                // Without a configured text, the button keeps its layout label.
                                if (imgLabel != null) {
                                    this.binding.activateButton.text = imgLabel
                                }

                                // Set start button action
                                val onClickListener = StartButtonListener(this)
                                this.binding.activateButton.setOnClickListener(onClickListener)

                                // Looked up on the activity, which works here because
                                // setContentView has already run.
                                val checkBox: CompoundButton = findViewById<CheckBox>(2131296899)
                                val textView = findViewById<TextView>(2131296900)
                                // Enable link
                                textView.setMovementMethod(ViewHelpers.ActivityLinkTarget(this))
                                // Enable Html.
                                val rs = getString(2131756267)
                                // Flag 0 is Html.FROM_HTML_MODE_LEGACY; this overload of fromHtml
                                // with flags exists from API 24.
                                textView.setText(Html.fromHtml(rs, 0))
                                // The handler is built with this activity.
                                checkBox.setOnCheckedChangeListener(CheckedChangeHandler(this))

                                // The only successful exit from onCreate.
                                return
                            }
                            rid = 2131297398
                        } else {
                            rid = 2131296900
                        }
                    }
                }
            }
        }

        // The failing id is turned into its resource name for the exception message.
        val resourceName = view.resources.getResourceName(rid)
        val s = "Missing required view with ID: ".plus(resourceName)
        throw NullPointerException(s)
    }

    final override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saved under the key that onCreate reads on restore.
        outState.putSerializable("SAVED_KEY_MODEL", model)
    }

    /**
     * Holds the signature records for onCreate and onBackPressed, built once when the class loads,
     * and the launch helper.
     */
    companion object {
        @JvmField
        val onCreatePoint: Invocation.InvocationTarget

        @JvmField
        val onBackPressedPoint: Invocation.InvocationTarget

        init {
            val factory = SignatureFactory(NonIssueTop::class.java, "NonIssueTop.java")
            onCreatePoint = factory.createSite(
                factory.methodSignature(
                    "4", "onCreate",
                    "jp.belvevio.edyapp.android.view.initsetting.NonIssueTop",
                    "android.os.Bundle", "savedInstanceState",
                    "void"
                )
            )
            onBackPressedPoint = factory.createSite(
                factory.methodSignature(
                    "1", "onBackPressed",
                    "jp.belvevio.edyapp.android.view.initsetting.NonIssueTop",
                    "", "",
                    "void"
                )
            )
        }

        @JvmStatic
        fun launch(activity: Activity, transition: NonIssueParams.Transition) {
            val intent = Intent(activity, NonIssueTop::class.java)
            intent.putExtra("TRANSITION_PARAMETER", transition)
            activity.startActivityForResult(intent, transition.requestCode)
        }
    }
}
