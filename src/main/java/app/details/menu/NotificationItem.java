/*
 * Opens the notification settings screen from the card details menu, recording an analytics event
 * and passing a payload built from the page's card detail model.
 */
package app.details.menu;

import android.content.Context;
import android.content.Intent;

import app.analytics.params.Analytics;
import app.model.SessionHolder;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.details.DetailsPage;
import jp.belvevio.edyapp.android.view.setting.NotificationSetting;
import reflect.signature.Invocation;

public final class NotificationItem implements DetailsMenuItem {
    public final Context context;

    public NotificationItem(Context context) {
        super();
        this.context = context;
    }

    @Override
    public final boolean isEnabled() {
        return true;
    }

    @Override
    public final String getTitle() {
        return this.context.getString(R.string.cardDetail_notification);
    }

    @Override
    public final void performAction(DetailsPage page) {
        Analytics.trackEvent("[Android_app]top_detail", "top_detail_push");
        SessionHolder.Payload payload = new SessionHolder.Payload();
        // A card detail model freshly created by the page becomes the payload's token. It is sent
        // under the same TRANSITION_PARAMETER extra key the other menu items use.
        payload.token = page.createCardDetailModel();
        Invocation.InvocationTarget target = NotificationSetting.joinPoint;
        Intent intent = new Intent(page, NotificationSetting.class);
        intent.putExtra("TRANSITION_PARAMETER", payload);
        page.startActivity(intent);
    }

    @Override
    public final String getValue() {
        // Returns null, so this row carries no value text.
        return null;
    }
}
