package listeners;

import android.view.View;
import app.aspect.DoubleTapAspect;
import app.charge.ViewHelpers;
import jp.belvevio.edyapp.android.view.mynumberpoint.MyNumberPointDetailsSelect;
import ui.StatementFlow;

/**
 * おサイフケータイ: looks up the application of the phone's chip's e-money.
 */
public final class OsaifuButtonListener implements View.OnClickListener {
    private final MyNumberPointDetailsSelect activity;

    public OsaifuButtonListener(MyNumberPointDetailsSelect activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Throttled like the other screen buttons: a second tap within the interval is ignored.
        if (!ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
            return;
        }
        DoubleTapAspect.lastClickTime = System.currentTimeMillis();
        StatementFlow.startOsaifu(activity);
    }
}
