/*
 * Opens the card deletion flow from the details menu after recording an analytics event; the row
 * carries no value text.
 */
package app.details.menu;

import android.content.Context;

import app.analytics.params.Analytics;
import app.delete.EdyDeleteParams;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.delete.EdyDelete;
import jp.belvevio.edyapp.android.view.details.DetailsPage;

public final class DeleteItem implements DetailsMenuItem {
    public final Context context;

    public DeleteItem(Context context) {
        super();
        this.context = context;
    }

    @Override
    public final boolean isEnabled() {
        return true;
    }

    @Override
    public final String getTitle() {
        return this.context.getString(R.string.title_navi_delete);
    }

    @Override
    public final void performAction(DetailsPage page) {
        Analytics.trackEvent("[Android_app]top_detail", "top_detail_delete");
        EdyDeleteParams.TransitionParams options = new EdyDeleteParams.TransitionParams();
        // returnToTop is cleared in the transition params handed to the deletion screen; how that
        // flag is used is decided by EdyDelete.
        options.returnToTop = false;
        EdyDelete.launch(page, options);
    }

    @Override
    public final String getValue() {
        // No value text for this row, only its title.
        return null;
    }
}
