/*
 * Handles the point-setting menu row; isEnabled, performAction and getValue each first check
 * whether the share-info entry for the card's number is active. Active entries open PointSetting
 * when the link state is registered, or PointSelect otherwise, and show the link state's HTML as
 * plain text. Inactive entries open a resource URL through a dialog and show one of two none
 * texts.
 */
package app.details.menu;

import android.content.Context;
import android.content.Intent;
import android.text.Html;

import app.analytics.params.Analytics;
import app.charge.UrlLauncher;
import app.edy.errors.ApplicationShareInfo;
import app.model.Envelope;
import edy.member.state.CardStatusHolder;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.CardGetDeviceCardInfoResultBean;
import jp.belvevio.edyapp.android.view.details.DetailsPage;
import jp.belvevio.edyapp.android.view.point.PointSelect;
import jp.belvevio.edyapp.android.view.setting.PointSetting;
import point.model.PointListHolder;

public final class PointSettingItem implements DetailsMenuItem {
    public final Context context;
    public final CardStatusHolder model;

    public PointSettingItem(Context context, CardStatusHolder model) {
        super();
        this.context = context;
        this.model = model;
    }

    @Override
    public final boolean isEnabled() {
        boolean active = ApplicationShareInfo.getInstance().getEntry(this.model.info.edyNumber).active;
        // Enabled when the entry is active, or when the card is unregistered and its type is not
        // R_CARD_WITH_EDY; && binds tighter than ||, so active alone suffices. Example: inactive,
        // unregistered, other type gives true; inactive and registered gives false.
        if(active || !this.model.info.linkState.registered && this.model.info.edyNoType != CardGetDeviceCardInfoResultBean.EdyNoType.R_CARD_WITH_EDY) {
            return true;
        }

        return false;
    }

    @Override
    public final String getTitle() {
        return this.context.getString(R.string.cardDetail_QuickPoint);
    }

    @Override
    public final void performAction(DetailsPage page) {
        Intent intent;
        // Active: registration state picks between PointSetting and PointSelect, both given the
        // card number and its formatted label from the page's details model.
        if(ApplicationShareInfo.getInstance().getEntry(this.model.info.edyNumber).active) {
            Analytics.trackEvent("[Android_app]top_detail", "top_detail_pointsetting");
            if(this.model.info.linkState.registered) {
                Envelope.Content content = new Envelope.Content();
                content.code = page.detailsModel.cardInfo.edyNo;
                content.label = page.detailsModel.cardInfo.getCardNumber();
                Envelope envelope = PointSetting.model;
                intent = new Intent(page, PointSetting.class);
                intent.putExtra("TRANSITION_PARAMETER", content);
                page.startActivity(intent);
            }
            else {
                PointListHolder.PointListInfo info = new PointListHolder.PointListInfo();
                info.code = page.detailsModel.cardInfo.edyNo;
                info.label = page.detailsModel.cardInfo.getCardNumber();
                PointSelect.launch(page, info);
            }
        }
        else {
            // Inactive: tracks under the card-detail category and opens a resource URL through
            // UrlLauncher's dialog, with null as the third argument.
            Analytics.trackEvent("[Android_app]top_card_detail", "top_card_detail_pointsetting");
            UrlLauncher.openUrlWithDialog(page, page.getString(R.string.common_cssUrl__cardDetail_qwacc), null);
        }
    }

    @Override
    public final String getValue() {
        if(ApplicationShareInfo.getInstance().getEntry(this.model.info.edyNumber).active) {
            // fromHtml parses the link state's HTML and toString drops the markup, leaving only
            // the visible text.
            return Html.fromHtml(this.model.info.linkState.displayHtml).toString();
        }

        // Same inactive test as isEnabled: unregistered and not R_CARD_WITH_EDY shows top_qpNone,
        // any other inactive card shows top_serviceNone.
        int resId = !this.model.info.linkState.registered && this.model.info.edyNoType != CardGetDeviceCardInfoResultBean.EdyNoType.R_CARD_WITH_EDY ? R.string.top_qpNone : R.string.top_serviceNone;
        return this.context.getString(resId);
    }
}
