package migration;

import java.io.Serializable;

import transition.TransitionParams;

/** What the receipt amount confirmation screen is opened with after a successful receipt sign-in. */
public final class AmountConfirmModel {

    public static class Params extends TransitionParams {
        /** The token the receipt sign-in returned, sent with the receipt request. */
        public String authToken;
        public boolean needsConfirm;
        public boolean skipConfirm;
    }

    /**
     * The confirmation screen's view of the receipt: the chip's card (its record from the card list),
     * with the receipt sign-in's token as caption.
     */
    public static app.charge.state.SessionState.SessionDetail toSessionDetail(Params params) {
        app.charge.state.SessionState.SessionDetail detail = new app.charge.state.SessionState.SessionDetail();
        java.util.ArrayList<entry.AppEntry> active = app.edy.errors.ApplicationShareInfo.getInstance().listActive();
        if (!active.isEmpty()) {
            app.model2.ExtendedRecord.populateFrom(detail, active.get(0).details);
        }
        detail.caption = params.authToken;
        detail.count = params.requestCode;
        return detail;
    }

    /** The amount to receive as the confirmation screen reads it: all of the held value comes down at once. */
    public static app.charge.state.SessionState.SessionTimes toSessionTimes(UserParams user) {
        app.charge.state.SessionState.SessionTimes times = new app.charge.state.SessionState.SessionTimes();
        times.startTime = user.receiptAmount;
        times.endTime = user.receiptAmount;
        times.createdAt = user.receiptAmount;
        return times;
    }

    /** The held value to be received (amount and the server's receipt id). */
    public static class UserParams implements Serializable {
        public long receiptAmount;
        public String receiptId;
    }
}
