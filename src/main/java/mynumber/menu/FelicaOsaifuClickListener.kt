/*
 * Handles the FeliCa button on the local government My Number point menu. onClick drops taps that
 * come too soon after the previous one, using a shared last-click time, and then runs
 * launchOsaifuFlow. When FeliCa is supported, that flow reads a remote config JSON whose screen
 * transition flag decides the next step: it either opens the application status menu, or starts a
 * DEJIKYU gift request for the first stored card, or creates a FeliCa controller when no card is
 * stored. Without FeliCa support it shows an alert dialog.
 */
package mynumber.menu

import android.content.Intent
import android.view.View
import params.DialogParams
import app.analytics.params.Analytics
import app.aspect.DoubleTapAspect
import app.autocharge3.SdkInitializer
import app.edy.account.CardIdentity as SavedFelicaCard
import app.charge.CardUtils
import util.ClickGuard
import app.charge.FelicaControllerFactory
import app.config2.RemoteConfigParseLocalGovernmentMyNumberJson as LocalGovernmentMyNumberJson
import app.config2.NoticeKey as RemoteConfigKey
import app.dialog.StandardAlertDialogFragment
import app.gift2.GiftSearchListSigner
import app.util.ClientFactory
import com.felicanetworks.mfc.Felica
import app.crash.ErrorReporter
import jp.belvevio.edyapp.R
import jp.belvevio.edyapp.android.view.mynumberpoint.LocalGovernmentMyNumberPointApplicationStatusMenu
import jp.belvevio.edyapp.android.view.mynumberpoint.LocalGovernmentMyNumberPointMenu
import reflect.signature.Invocation
import reflect.signature.SignatureFactory

/**
 * Listener for felica osaifu button.
 */
class FelicaOsaifuClickListener(
    private val menu: LocalGovernmentMyNumberPointMenu
) : View.OnClickListener {

    override fun onClick(v: View?) {
        // This runs before the tap filter, so it is called for every tap, including ignored ones.
        SdkInitializer.initialize(SignatureFactory.createCallPoint(joinPoint, this, this, v))
        try {
            // Ignore taps that follow the previous one too closely.
            if (ClickGuard.hasElapsed(DoubleTapAspect.lastClickTime)) {
                // The accepted tap time is recorded before launching, so a tap that arrives during
                // the flow is measured from this one.
                DoubleTapAspect.lastClickTime = System.currentTimeMillis()
                launchOsaifuFlow(this)
            } else {
                val currentTimeMillis = System.currentTimeMillis()
                // Reset the stored time when the clock went back.
                if (currentTimeMillis < DoubleTapAspect.lastClickTime) {
                    // Example: with a stored time of 10,000 and a clock reading 9,000, the stored
                    // time becomes 8,500, so the next tap is judged against a past time.
                    DoubleTapAspect.lastClickTime = currentTimeMillis - 500L
                }
            }
        } catch (e: Throwable) {
            // Errors from the guard or the flow are reported here instead of leaving the click
            // handler.
            ErrorReporter.getInstance().report(e)
        }
    }

    companion object {

        fun launchOsaifuFlow(listener: FelicaOsaifuClickListener) {
            Analytics.track(
                "[Android_app]maina:jichitai",
                "mainapoint_jichitai_osaifu"
            )

            // Check that the FeliCa chip is present and supported.
            if (Felica.isFelicaSupported()) {
                val table: LocalGovernmentMyNumberJson? =
                    LocalGovernmentMyNumberJson.parse(RemoteConfigKey.LOCAL_GOVERNMENT_MYNUMBER.valueAsString)
                // When parse returns null, the tap ends after the analytics event with no screen
                // and no dialog.
                if (table != null) {
                    // Accessing screen transition from the local government mynumber config.
                    if (table.isScreenTransition == true) {
                        // Screen transition to LocalGovernmentMyNumberPointApplicationStatusMenu screen.
                        val menuIntent = Intent(listener.menu, LocalGovernmentMyNumberPointApplicationStatusMenu::class.java)
                        listener.menu.startActivity(menuIntent)
                    } else {
                        // Only the first stored card is used; its Edy number and IDm go into the
                        // gift request.
                        val card: SavedFelicaCard? =
                            CardUtils.getFirstStoredCard(listener.menu.applicationContext)
                        if (card != null) {
                            GiftSearchListSigner.start(
                                listener.menu,
                                LocalGovernmentMyNumberPointMenu.OpenBrowserAuthListener(),
                                GiftSearchListSigner.GiftServerType.DEJIKYU,
                                card.edyNo,
                                card.idm
                            )
                        } else {
                            // When no card is stored, a controller is created in internal storage
                            // mode with the point action listener.
                            FelicaControllerFactory.createController(
                                listener.menu,
                                LocalGovernmentMyNumberPointMenu.MyNumberPointActionListener(),
                                ClientFactory.StorageMode.INTERNAL
                            )
                        }
                    }
                }
            } else {
                // The title, message and OK label all come from string resources.
                val params: DialogParams = DialogParams()
                params.title = listener.menu.getString(R.string.osaifu_dialog_title)
                params.message =
                    listener.menu.getString(R.string.local_government_mynumber_unsupported_felica_message)
                params.buttonLabel = listener.menu.getString(R.string.consumer_button_ok)
                StandardAlertDialogFragment.showReplacing(listener.menu, params)
            }
        }

        // Signature of onClick
        private val SIG = SignatureFactory(
            FelicaOsaifuClickListener::class.java,
            "LocalGovernmentMyNumberPointMenu.java"
        )
        /**
         * Describes onClick, taking a View named v and returning void; onClick passes it to
         * SdkInitializer.
         */
        @JvmField
        val joinPoint: Invocation.InvocationTarget = SIG.createMethodExecution(
            SIG.parseMethod(
                "1",
                "onClick",
                "jp.belvevio.edyapp.android.view.mynumberpoint.LocalGovernmentMyNumberPointMenu\$2",
                "android.view.View",
                "v",
                "void"
            )
        )
    }
}
