package tabs;

import android.view.View;

import app.aspect.DoubleTapAspect;
import app.charge.ViewHelpers;
import jp.belvevio.edyapp.android.view.details.DetailsPage;

/**
 * The details page's back button: closes the page (taps inside the app-wide double-tap window are ignored).
 */
public final class BackClickListener implements View.OnClickListener {
    public final DetailsPage page;

    public BackClickListener(DetailsPage page) {
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        if (!ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
            return;
        }
        DoubleTapAspect.lastClickTime = System.currentTimeMillis();
        page.finish();
    }
}
