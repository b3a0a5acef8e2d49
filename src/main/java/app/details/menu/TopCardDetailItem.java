/*
 * Records an analytics event and stores the page's card number as TopPage's pending number. It
 * then opens the card-detail link URL from resources through UrlLauncher's dialog. The row has no
 * value.
 */
package app.details.menu;

import android.content.Context;

import app.analytics.params.Analytics;
import app.charge.UrlLauncher;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.details.DetailsPage;
import jp.belvevio.edyapp.android.view.top.TopPage;

public final class TopCardDetailItem implements DetailsMenuItem {
    public final Context context;

    public TopCardDetailItem(Context context) {
        super();
        this.context = context;
    }

    @Override
    public final boolean isEnabled() {
        return true;
    }

    @Override
    public final String getTitle() {
        return this.context.getString(R.string.menu_top_card_detail);
    }

    @Override
    public final void performAction(DetailsPage page) {
        Analytics.trackEvent("[Android_app]top_card_detail", "top_card_detail_design");
        // The pending number is stored before the dialog is shown, on every tap; nothing here
        // clears it.
        TopPage.setPendingEdyNo(page.detailsModel.cardInfo.edyNo);
        UrlLauncher.openUrlWithDialog(page, page.getString(R.string.cardDetail_linkUrl), null);
    }

    @Override
    public final String getValue() {
        return null;
    }
}
