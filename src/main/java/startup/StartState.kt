package startup

import java.io.Serializable
import toppage.TopPageParams

/**
 * State of the start screen (Start.model, saved across recreation) and of its start-up checks
 * (StartupChecker.state): what the chip check found, whether the remote config has been fetched,
 * and where the app goes next.
 */
class StartState : Serializable {

    /** What the phone's chip supports, as found by the start-up chip check. */
    enum class CompatibilityState {
        /** The phone has no usable contactless chip. */
        NOT_COMPATIBLE,
        /** The chip is usable and the e-money is issued on it. */
        COMPATIBLE,
        /** The chip is usable but the e-money is not issued yet. */
        COMPATIBLE_NOT_ISSUE,
        /** The phone has a chip but its client app (mobile FeliCa client) is missing. */
        COMPATIBLE_MFC_NOT_FOUND;

        /** True when the e-money is issued on the chip. */
        fun isEdyIssued(): Boolean = this == COMPATIBLE

        /** True when the phone's chip can be used by the app. */
        fun doesSupport(): Boolean = this == COMPATIBLE || this == COMPATIBLE_NOT_ISSUE
    }

    /** Progress of a start-up step that completes asynchronously (the remote config fetch). */
    enum class IssueState {
        NOT_COMPLETE,
        COMPLETE_SUCCESS,
        COMPLETE_FAILED
    }

    // ---- start screen model ----

    /** The top-page screen a deep link or notification asked for. */
    @JvmField
    var transitionType: TopPageParams.TopPageTransition.TransactionType =
        TopPageParams.TopPageTransition.TransactionType.NOTHING

    /** Set by the "forceLeadPushNotify" extra: show the push-notification lead on the top page. */
    @JvmField
    var forceLeadPushNotify: Boolean = false

    /** True once the start-up routing has run. */
    @JvmField
    var started: Boolean = false

    /** Tab and sub-tab the top page opens on. */
    @JvmField
    var topTab: Int = TopPageParams.TAB_OSAIFU

    @JvmField
    var topSubTab: Int = 0

    /** The same as [topTab]: the card check reads the tab the top page opens on under this name. */
    var tab: Int
        get() = topTab
        set(value) {
            topTab = value
        }

    /** Card the top page opens on (a deep link's card); null opens the default card. */
    @JvmField
    var cardId: String? = null

    /** True while the e-money is being issued on the chip. */
    @JvmField
    var isIssuing: Boolean = false

    // ---- start-up checks ----

    /** IDm and card number (EdyNo) read from the chip. */
    @JvmField
    var idm: String? = null

    @JvmField
    var edyNo: String? = null

    /** Result of the chip check; null until it finishes. */
    @JvmField
    var compatibility: CompatibilityState? = null

    /** Result of the remote config fetch. */
    @JvmField
    var remoteConfigState: IssueState = IssueState.NOT_COMPLETE

    /** The same as [remoteConfigState]: the routing waits until it is no longer NOT_COMPLETE. */
    var issueState: IssueState
        get() = remoteConfigState
        set(value) {
            remoteConfigState = value
        }

    /** True once the remote config fetch has finished (either way). */
    val fetched: Boolean
        get() = remoteConfigState != IssueState.NOT_COMPLETE

    /** Set when the user dismissed the Play services prompt; start-up then goes on without it. */
    @JvmField
    var playServiceSkipped: Boolean = false

    /** Set to false while a Play services problem is waiting for the user's answer. */
    @JvmField
    var playServiceAvailable: Boolean = true

    /** True when the Play services step is done: available, or skipped by the user. */
    val verified: Boolean
        get() = playServiceAvailable || playServiceSkipped

    companion object {
        private const val serialVersionUID = 1L
    }
}
