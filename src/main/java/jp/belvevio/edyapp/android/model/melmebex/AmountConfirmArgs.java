package jp.belvevio.edyapp.android.model.melmebex;

import android.app.Activity;
import android.content.Intent;

import java.io.Serializable;

import app.charge.state.SessionState;
import app.edy.errors.ApplicationShareInfo;
import app.model2.ExtendedRecord;
import entry.AppEntry;
import jp.belvevio.edyapp.android.view.melmebex.ReceiptAmountConfirm;
import transition.TransitionParams;

/**
 * Launch parameters of the receipt amount confirmation (ReceiptAmountConfirm) when the card's online
 * account is already linked: the card and the online account's limits and balance.
 */
public final class AmountConfirmArgs {

    private AmountConfirmArgs() {
    }

    /** The card the value is received onto. */
    public static class AmountConfirmBase extends TransitionParams {

        private static final long serialVersionUID = 1L;

        /** The card: its Edy number and IDm (the names the receipt sign-in reads them under). */
        public String accountId;
        public String accountName;
        /** Shown with the amount (empty: none). */
        public String message;
        public boolean rakutenIdLinked;
        public boolean deviceMigration;
    }

    /** The online account: how much may be moved down at most and at least, its balance and member ID. */
    public static class AmountConfirmDetails implements Serializable {

        private static final long serialVersionUID = 1L;

        public long maxDown;
        public long minDown;
        public long balance;
        public String rakutenId;
    }

    /**
     * Opens the confirmation as the device change's sending side does (MobileChangeViewModel): the card's
     * record (as the chip read at start holds it) in TRANSITION_PARAMETER, the online limits and balance in
     * TRANSITION_PARAMETER_RPP (maxDown as endTime, minDown as createdAt, balance as startTime).
     */
    public static void start(Activity activity, AmountConfirmBase base, AmountConfirmDetails details) {
        SessionState.SessionDetail detail = new SessionState.SessionDetail();
        AppEntry entry = ApplicationShareInfo.getInstance().entries.get(base.accountId);
        if (entry != null) {
            ExtendedRecord.populateFrom(detail, entry.details);
        } else {
            detail.setEdyNo(base.accountId);
            detail.setIdm(base.accountName);
            detail.priority = base.balance;
        }
        detail.caption = base.message;
        detail.setRequestCode(base.requestCode);
        SessionState.SessionTimes times = new SessionState.SessionTimes();
        times.endTime = details.maxDown;
        times.createdAt = details.minDown;
        times.startTime = details.balance;
        Intent intent = new Intent(activity, ReceiptAmountConfirm.class);
        intent.putExtra("TRANSITION_PARAMETER", detail);
        intent.putExtra("TRANSITION_PARAMETER_RPP", times);
        activity.startActivityForResult(intent, base.requestCode);
    }
}
