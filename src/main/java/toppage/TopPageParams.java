package toppage;

import java.io.Serializable;

import jp.belvevio.edyapp.android.common.network.servers.duc.responses.CardGetDeviceCardInfoResultBean;
import point.linkage.ActivePointStatus;

/**
 * State of the top page ({@code jp.belvevio.edyapp.android.view.top.TopPage}): which tab shows, what
 * the page is doing, and the point-programme check that runs on it. The nested
 * {@link TopPageTransition} is what other screens hand to {@code TopPage.startTopPage} to say where
 * the top page should open and what it should do once it is shown.
 */
public class TopPageParams implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Tab index of the chip ("osaifu") tab. */
    public static final int TAB_OSAIFU = 0;
    /** Tab index of the card tab. */
    public static final int TAB_CARD = 1;

    /** Whether the page is being refreshed (a card read then skips the card-number check). */
    public enum PageState {
        NOT_DEFINED,
        REFRESH
    }

    /** What the page was opened for. */
    public enum TopPageKind {
        NORMAL,
        CHARGE
    }

    /** NORMAL, or ADD_EDY while a further card is being set up from the page. */
    public enum Mode {
        NORMAL,
        ADD_EDY
    }

    /** Result of the active point-programme check for the card shown on the page. */
    public static final class ActivePointPageParams implements Serializable {
        private static final long serialVersionUID = 1L;

        public final String serviceId;
        public final String transactionId;
        public final ActivePointStatus status;

        public ActivePointPageParams(String serviceId, String transactionId, ActivePointStatus status) {
            this.serviceId = serviceId;
            this.transactionId = transactionId;
            this.status = status;
        }
    }

    /** The transition the page was opened with (never null once the page is created). */
    public TopPageTransition transition = new TopPageTransition();
    public PageState pageState = PageState.NOT_DEFINED;
    public TopPageKind kind = TopPageKind.NORMAL;
    public Mode mode = Mode.NORMAL;
    public ActivePointPageParams activePointParams;
    /** Card number (EdyNo) the page should show first; null for the default card. */
    public String edyNo;
    /** Currently selected tab ({@link #TAB_OSAIFU} or {@link #TAB_CARD}). */
    public int tab = TAB_OSAIFU;
    /**
     * The server's information on this phone's cards (charge settings of the chip, registered
     * cards with their credit-card availability and point links); null until it has been fetched.
     */
    public CardGetDeviceCardInfoResultBean cardInfo;
    /**
     * Registration and eKYC status of the member for this page (what decides whether the chip tab
     * offers the charge button); every status UNKNOWN and the charge reason NONE until fetched.
     */
    public app.ekyc.EkycState.StatusHolder serviceRegistrationStatusParameter = new app.ekyc.EkycState.StatusHolder();

    /**
     * Where the top page opens and what it does next. All fields are optional; a fresh instance
     * opens the page on the chip tab and does nothing further.
     */
    public static class TopPageTransition implements Serializable {
        private static final long serialVersionUID = 1L;

        /** The kind of screen the top page forwards to once shown (deep links, notifications). */
        public enum TransactionType {
            NOTHING,
            CHARGE,
            POINT_CHARGE,
            GIFT,
            POINT_SETTING,
            NOTIFICATION,
            REO,
            EDY_CARD
        }

        /** An action the top page runs for the card {@link #label} once shown. */
        public enum TransactionAction {
            NOTHING,
            CHARGE,
            GIFT
        }

        /** Where the page goes straight away (from a notification). */
        public enum Destination {
            NONE,
            CHARGE
        }

        /** What a closing sub-screen asks the top page to continue with. */
        public enum CloseTarget {
            NOTHING,
            CHARGE
        }

        /** Tab to open ({@link TopPageParams#TAB_OSAIFU} or {@link TopPageParams#TAB_CARD}). */
        public int tab = TAB_OSAIFU;
        /** Sub-tab within the tab (card index on the card tab). */
        public int subTab = 0;
        /** Card id of a registered card to show on the card tab. */
        public String cardId;
        /** Card number (EdyNo) to show. */
        public String edyNo;
        /** Card number (label) that {@link #action} applies to. */
        public String label;
        public TransactionType type = TransactionType.NOTHING;
        public TransactionAction action = TransactionAction.NOTHING;
        public Destination destination = Destination.NONE;
        public CloseTarget closeTarget = CloseTarget.NOTHING;
        /** Clear the screens above an existing top page instead of stacking a new one. */
        public boolean clearTop = true;
        /** Start a new task with the top page as its root. */
        public boolean clearTask = false;

        public TopPageTransition() {
        }

        @Override
        public String toString() {
            return "TopPageTransition(tab=" + tab + ", subTab=" + subTab + ", cardId=" + cardId
                    + ", edyNo=" + edyNo + ", label=" + label + ", type=" + type + ", action=" + action
                    + ", destination=" + destination + ", closeTarget=" + closeTarget + ")";
        }
    }

    /** Another spelling callers use for a plain {@link TopPageTransition} (open the page, do nothing). */
    public static class Request extends TopPageTransition {
        private static final long serialVersionUID = 1L;
    }

    /** Another spelling callers use for a plain {@link TopPageTransition}. */
    public static class Transition extends TopPageTransition {
        private static final long serialVersionUID = 1L;
    }

    /** The page opened after a member-ID sign-in: the member's access token and sign-in. */
    public static class Login extends TopPageTransition {
        private static final long serialVersionUID = 1L;
        public String accessToken;
        public account.LoginInfo loginInfo;
    }

    /** Another spelling callers use for a plain {@link TopPageTransition}. */
    public static class Default extends TopPageTransition {
        private static final long serialVersionUID = 1L;
    }

    /** A {@link TopPageTransition} filled field by field (tab, subTab) before the page is opened. */
    public static class Builder extends TopPageTransition {
        private static final long serialVersionUID = 1L;
    }
}
