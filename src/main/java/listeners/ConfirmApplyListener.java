package listeners;

import android.view.View;
import app.aspect.DoubleTapAspect;
import app.charge.ViewHelpers;
import flow.ApplyFlow;
import jp.belvevio.edyapp.android.view.mynumberpoint.MyNumberPointEdyNoConfirm;

/**
 * 「申し込む」: hands the application of the confirmed e-money to the programme.
 */
public final class ConfirmApplyListener implements View.OnClickListener {
    private final MyNumberPointEdyNoConfirm activity;

    public ConfirmApplyListener(MyNumberPointEdyNoConfirm activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Throttled like the other screen buttons: a second tap within the interval is ignored.
        if (!ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
            return;
        }
        DoubleTapAspect.lastClickTime = System.currentTimeMillis();
        ApplyFlow.start(activity, new MyNumberPointEdyNoConfirm.EdyNoConfirmNavigator(), activity.model.params.number,
                activity.model.params.type);
    }
}
