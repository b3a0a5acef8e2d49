package chargebase;

import android.app.Activity;
import android.view.View;

import jp.belvevio.edyapp.android.view.top.TopPage;
import toppage.TopPageParams;

/**
 * The charge popup's lead to the cash charge: the top page opens its point and cash charge (the page that
 * charges from points or the cash balance) and the popup closes.
 */
public final class ConfirmClickListener implements View.OnClickListener {
    private final Activity activity;

    public ConfirmClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        TopPageParams.TopPageTransition transition = new TopPageParams.TopPageTransition();
        transition.type = TopPageParams.TopPageTransition.TransactionType.POINT_CHARGE;
        TopPage.start(activity, transition, false);
        activity.finish();
    }
}
