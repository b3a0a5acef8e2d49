/*
 * Opens the service registration settings screen with a Receipt describing the card, built from
 * the page's details model and the application share info; its value is always the activation
 * text.
 */
package app.details.menu;

import android.content.Context;
import android.content.Intent;

import app.edy.errors.ApplicationShareInfo;
import app.model.Reply;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.details.DetailsPage;
import jp.belvevio.edyapp.android.view.setting.ServiceRegistrationSettings;
import reflect.signature.Invocation;

public final class ServiceRegistrationItem implements DetailsMenuItem {
    public final Context context;

    public ServiceRegistrationItem(Context context) {
        super();
        this.context = context;
    }

    @Override
    public final boolean isEnabled() {
        return true;
    }

    @Override
    public final String getTitle() {
        return this.context.getString(R.string.cardDetail_serviceRegisterSettings);
    }

    @Override
    public final void performAction(DetailsPage page) {
        // label holds the card number and name its formatted form, both read from the page's
        // details model rather than this item's own state, since it keeps only a context.
        Reply.Receipt receipt = new Reply.Receipt();
        receipt.label = page.detailsModel.cardInfo.edyNo;
        receipt.name = page.detailsModel.cardInfo.getCardNumber();
        // The issue date and key version are read once, at launch, from the entry keyed by detailsModel's number,
        // not this item's. Later changes are not passed on.
        receipt.sequence = ApplicationShareInfo.getInstance().getEntry(page.detailsModel.cardInfo.edyNo).card.issueDate;
        // keyVersion is narrowed to byte, so only its low eight bits reach the screen; for example
        // 0x12A becomes 0x2A.
        receipt.flags = (byte) ApplicationShareInfo.getInstance().getEntry(page.detailsModel.cardInfo.edyNo).card.keyVersion;
        Invocation.InvocationTarget target = ServiceRegistrationSettings.traceSignature;
        Intent intent = new Intent(page, ServiceRegistrationSettings.class);
        intent.putExtra("TRANSITION_PARAMETER", receipt);
        page.startActivity(intent);
    }

    @Override
    public final String getValue() {
        // The value does not depend on any card state.
        return this.context.getString(R.string.regist_activation);
    }
}
