/*
 * Marks TopPage as needing a restart and then opens the top link URL from resources through
 * UrlLauncher's dialog; the row has no value.
 */
package app.details.menu;

import android.content.Context;

import app.charge.UrlLauncher;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.details.DetailsPage;
import jp.belvevio.edyapp.android.view.top.TopPage;

public final class TopPageItem implements DetailsMenuItem {
    public final Context context;

    public TopPageItem(Context context) {
        super();
        this.context = context;
    }

    @Override
    public final boolean isEnabled() {
        return true;
    }

    @Override
    public final String getTitle() {
        return this.context.getString(R.string.top_title);
    }

    @Override
    public final void performAction(DetailsPage page) {
        // The flag is set on every tap, before the dialog is shown.
        TopPage.markRestartNeeded();
        UrlLauncher.openUrlWithDialog(page, page.getString(R.string.top_linkUrl), null);
    }

    @Override
    public final String getValue() {
        return null;
    }
}
