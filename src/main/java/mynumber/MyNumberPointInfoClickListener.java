package mynumber;

import android.view.View;

import app.aspect.DoubleTapAspect;
import app.charge.UrlLauncher;
import app.charge.ViewHelpers;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.mynumberpoint.LocalGovernmentMyNumberPointMenu;

/**
 * The information link of the local-government point programme menu: opens the programme's
 * information page in the browser (an error dialog when nothing can open it).
 */
public final class MyNumberPointInfoClickListener implements View.OnClickListener {
    private final LocalGovernmentMyNumberPointMenu menu;

    public MyNumberPointInfoClickListener(LocalGovernmentMyNumberPointMenu menu) {
        this.menu = menu;
    }

    @Override
    public void onClick(View v) {
        // A second tap within the interval is ignored, as on the other screens.
        if (!ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
            return;
        }
        DoubleTapAspect.lastClickTime = System.currentTimeMillis();
        UrlLauncher.openUrlWithDialog(menu, menu.getString(R.string.local_government_mynumber_info_url), null);
    }
}
