package nonissue

import android.app.Application
import android.content.Context
import android.content.Intent
import androidx.lifecycle.AndroidViewModel
import app.auth3.UserAuthorizationViewModel
import app.config2.NoticeKey
import app.config2.RemoteConfigInformationForNonIssueTop
import app.crash.ErrorReporter
import jp.belvevio.edyapp.android.view.initsetting.NonIssueTop
import kotlinx.serialization.json.Json
import model.IssueProcessModel

/**
 * View model of the non-issue start screen (NonIssueTop): the A/B test pictures and label of the
 * screen, the member's sign-in state, and the start of the issue on the phone's chip.
 * Not in the first commit.
 */
class NonIssueViewModel(application: Application) : AndroidViewModel(application) {

    /** Set by the screen before it observes the sign-in state. */
    lateinit var userAuthorizationViewModel: UserAuthorizationViewModel

    /** Card ID of the signed-in member, handed to the issue so the new Edy is linked to it. */
    var cardId: String? = null

    /** Whether the exchange token and the RA cookie of a signed-in member are both at hand. */
    var signedIn: Boolean = false

    /** The screen's remote configuration, read once. */
    val config: Config by lazy { Config.from(readConfig()) }

    fun getContext(): Context = getApplication<Application>().applicationContext

    /**
     * Opens the issue wait screen, which issues the Edy on the chip. It answers RESULT_OK under
     * [REQUEST_ISSUE], upon which the screen moves to the top page.
     */
    fun start(top: NonIssueTop) {
        val param = IssueProcessModel.TransitionParameter()
        param.requestCode = REQUEST_ISSUE
        param.cardId = cardId
        // Named rather than referenced: the wait screen drives the issue flow, which needs the
        // error routing and the start screen, while those route to this screen.
        val intent = Intent().setClassName(top, ISSUE_PROCESS_WAIT)
        intent.putExtra("TRANSITION_PARAMETER", param)
        top.startActivityForResult(intent, REQUEST_ISSUE)
    }

    private fun readConfig(): RemoteConfigInformationForNonIssueTop? = try {
        val value = NoticeKey.INFORMATION_FOR_NON_ISSUE_TOP.valueAsString
        if (value.isEmpty()) null
        else json.decodeFromString(RemoteConfigInformationForNonIssueTop.serializer(), value)
    } catch (e: Exception) {
        // A broken configuration gives the bundled pictures.
        ErrorReporter.getInstance().report(e)
        null
    }

    /** The A/B test pattern and its pictures; all null without a pattern. */
    class Config(
        val patternNameForAbTest: String?,
        val bgImageUrl: String?,
        val topLogoUrl: String?,
        val bottomLogoUrl: String?,
        val startButtonText: String?
    ) {
        companion object {
            @JvmStatic
            fun from(info: RemoteConfigInformationForNonIssueTop?): Config = Config(
                info?.patternNameForAbTest,
                info?.backgroundImage,
                info?.topTextImage,
                info?.bottomTextImage,
                info?.startButtonText
            )
        }
    }

    companion object {
        /** NonIssueTop.onActivityResult acts on this code only. */
        const val REQUEST_ISSUE = 500

        /** The issue wait screen (IssueProcessWait). */
        const val ISSUE_PROCESS_WAIT = "jp.belvevio.edyapp.android.view.initsetting.IssueProcessWait"

        private val json = Json { ignoreUnknownKeys = true }
    }
}
