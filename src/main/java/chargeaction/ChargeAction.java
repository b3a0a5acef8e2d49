package chargeaction;

import androidx.fragment.app.FragmentActivity;

import analytics.AnalyticsTracker;
import dialog.ProgressHelper;

/**
 * A charge as the screen runs it: while it runs, the blocking progress shows (the charge's callbacks close
 * it). kind names the charge in the analytics hits (5 a charge to no card, 8 a point charge to a card).
 */
public class ChargeAction {
    public final int kind;

    public ChargeAction(int kind) {
        this.kind = kind;
    }

    /** The charge starts. */
    public void start(FragmentActivity activity) {
        AnalyticsTracker.trackState(null, "[Android_app]pointcharge:charge:" + kind, null);
        ProgressHelper.show(activity);
    }

    /** The charge runs again after the member was confirmed once more. */
    public void retry(FragmentActivity activity) {
        ProgressHelper.show(activity);
    }
}
