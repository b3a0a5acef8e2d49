package flow;

import androidx.fragment.app.FragmentActivity;

import helper.ActivityHelper;

/**
 * 紐づけ状況閲覧フロー of the public point programme: the service names the status page of the chosen e-money's
 * application, which is opened outside the app.
 */
public final class DetailsFlow {

    private DetailsFlow() {
    }

    /** What the screen running the flow is told (nothing yet: the page opens outside). */
    public interface Callbacks {
    }

    public static void start(FragmentActivity activity, Callbacks callbacks, String number, int type) {
        ActivityHelper.prepare(activity);
        ApplyFlow.request(activity, number, type, "details", new ApplyFlow.TargetCallback(null, false));
    }
}
