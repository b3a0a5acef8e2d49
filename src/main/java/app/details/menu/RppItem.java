/*
 * Shows whether the card's online link status is linked, not linked or neither, and on tap starts
 * RppTransparentActivity with the page's card label and request code 8001.
 */
package app.details.menu;

import android.content.Context;

import app.analytics.params.Analytics;
import edy.member.state.CardStatusHolder;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.details.DetailsPage;
import jp.belvevio.edyapp.android.view.rpp.RppTransparentActivity;
import app.model.store.ResponseHolder;

public final class RppItem implements DetailsMenuItem {
    public final Context context;
    public final CardStatusHolder model;

    public RppItem(Context context, CardStatusHolder model) {
        super();
        this.context = context;
        this.model = model;
    }

    @Override
    public final boolean isEnabled() {
        return true;
    }

    @Override
    public final String getTitle() {
        return this.context.getString(R.string.menu_top_card_rpp_link);
    }

    @Override
    public final void performAction(DetailsPage page) {
        Analytics.trackEvent("[Android_app]top_detail", "top_detail_reo");
        ResponseHolder.ResponseEntry entry = new ResponseHolder.ResponseEntry();
        // The label is taken from a card detail model freshly created by the page, not from this
        // item's holder.
        entry.name = page.createCardDetailModel().getLabel();
        entry.requestCode = 8001;
        RppTransparentActivity.start(page, entry);
    }

    @Override
    public final String getValue() {
        String text;
        // onlineLinkStatus must be non-null, since switching on a null enum throws
        // NullPointerException. Only LINKED and NOT_LINKED have their own text. Every other status
        // falls to the not-applicable text.
        switch(this.model.info.onlineLinkStatus) {
            case LINKED: {
                text = this.context.getString(R.string.cardDetail_rpp_connect);
                break;
            }
            case NOT_LINKED: {
                text = this.context.getString(R.string.cardDetail_rpp_disconnect);
                break;
            }
            default: {
                text = this.context.getString(R.string.cardDetail_rpp_notApplicable);
            }
        }

        return text;
    }
}
