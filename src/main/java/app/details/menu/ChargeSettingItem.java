/*
 * Builds the details-page menu row for charge settings: its title, a summary value and the screen
 * a tap opens. Both performAction and getValue check whether the share-info entry for the card's
 * number is active. They also check whether edyNoHolder holds a setting other than
 * ChargeSetting.NO_CHARGE_SETTING. For an active entry, a tap opens the charge configuration
 * screen. Otherwise the tap opens a modify-select screen, shows an alert dialog or opens an unset
 * screen. The summary pairs the charge method with the auto-charge ON/OFF state.
 */
package app.details.menu;

import android.content.Context;
import android.content.Intent;

import app.analytics.params.Analytics;
import app.charge.AutoChargeSettings;
import app.dialog.StandardAlertDialogFragment;
import params.DialogParams;
import app.edy.errors.ApplicationShareInfo;
import app.crash.ErrorReporter;
import app.model2.BaseRecord;
import app.transition.TransitionParameters;
import chargeconfig.ChargeConfigModel;
import charge.state.ChargeConfirm;
import edy.member.state.CardStatusHolder;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.crashlytics.exception.UnexpectedCaseException;
import jp.belvevio.edyapp.android.view.charge.conf.card.ChargeConfigRakutenIdModifySelect;
import jp.belvevio.edyapp.android.view.charge.conf.card.ChargeConfigUnset;
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfiguration;
import jp.belvevio.edyapp.android.view.details.DetailsPage;
import payment.model.ChargeSetting;
import payment.model.CreditCardAvailability;
import reflect.signature.Invocation;

/**
 * Card state is read from the CardStatusHolder given at construction, field by field on each call,
 * so the title, value and action follow that holder's current fields.
 */
public final class ChargeSettingItem implements DetailsMenuItem {
    public final Context context;
    public final CardStatusHolder model;

    public ChargeSettingItem(Context context, CardStatusHolder model) {
        super();
        this.context = context;
        this.model = model;
    }

    @Override
    public final boolean isEnabled() {
        // Always tappable; which screen it leads to is decided inside performAction.
        return true;
    }

    @Override
    public final String getTitle() {
        return this.context.getString(R.string.cardDetail_AutoCharge);
    }

    @Override
    public final void performAction(DetailsPage page) {
        DialogParams params;
        // Active entry: track the detail event and open the charge configuration screen, then
        // return so none of the branches below run.
        if(ApplicationShareInfo.getInstance().getEntry(this.model.info.edyNumber).active) {
            Analytics.trackEvent("[Android_app]top_detail", "top_detail_chargesetting");
            ChargeConfirm.ChargeConfirmDetail detail = new ChargeConfirm.ChargeConfirmDetail();
            // A new ChargeConfirmDetail is filled from a card detail model freshly created by the
            // page, so the screen receives its own object and not the page's model.
            BaseRecord.copyFrom(page.createCardDetailModel(), detail);
            ChargeConfiguration.start(page, detail);
            return;
        }

        // Inactive entry: a different analytics category is tracked, and the target depends on the
        // current charge setting and on credit availability.
        Analytics.trackEvent("[Android_app]top_card_detail", "top_card_detail_chargesetting");
        // A charge setting exists, so open the modify-select screen, passing the card number taken
        // from the page's details model under the TRANSITION_PARAMETER key.
        if(this.model.info.edyNoHolder != null && this.model.info.edyNoHolder.edyNo != ChargeSetting.NO_CHARGE_SETTING) {
            TransitionParameters.TransitionParametersData parameters = new TransitionParameters.TransitionParametersData(page.detailsModel.cardInfo.edyNo);
            Invocation.InvocationTarget target = ChargeConfigRakutenIdModifySelect.methodSignature;
            Intent intent = new Intent(page, ChargeConfigRakutenIdModifySelect.class);
            intent.putExtra("TRANSITION_PARAMETER", parameters);
            page.startActivity(intent);
        }
        else if(this.model.info.creditAvailableFlg.equals(CreditCardAvailability.CREDIT_CARD_UNAVAILABLE.getValue())) {
            params = new DialogParams();
            params.message = this.model.info.messageRelatedEdycard;
            params.title = page.getString(R.string.alert_dialog_title);
            params.positiveLabel = page.getString(R.string.alert_dialog_ok);
            params.cancelable = true;
            params.cancelableOnTouchOutside = true;
            StandardAlertDialogFragment.showDialog(page, params);
        } else {
            // No charge setting and credit not flagged unavailable: open the unset screen with the
            // page's card number.
            ChargeConfigModel.UnsetTransitionData parameters = new ChargeConfigModel.UnsetTransitionData(page.detailsModel.cardInfo.edyNo);
            Invocation.InvocationTarget target = ChargeConfigUnset.methodSignature;
            Intent intent = new Intent(page, ChargeConfigUnset.class);
            intent.putExtra("TRANSITION_PARAMETER", parameters);
            page.startActivity(intent);
        }
    }

    @Override
    public final String getValue() {
        String text;
        StringBuilder builder = new StringBuilder();
        // Three outcomes. A setting with an active entry gives method text plus auto-charge state.
        // A setting with an inactive entry gives the ver2 none text. No setting gives the plain
        // none text.
        if(this.model.info.edyNoHolder != null && this.model.info.edyNoHolder.edyNo != ChargeSetting.NO_CHARGE_SETTING) {
            if(ApplicationShareInfo.getInstance().getEntry(this.model.info.edyNumber).active) {
                UnexpectedCaseException exception;
                switch(this.model.info.edyNoHolder.edyNo) {
                    case SERVICE_CREDIT_CARD_CHARGE: {
                        text = this.context.getString(R.string.cardDetail_chargeSetting_chargeCreditCard);
                        break;
                    }
                    case BANK_CHARGE: {
                        text = this.context.getString(R.string.cardDetail_chargeSetting_chargeBank);
                        break;
                    }
                    case RAKUTEN_CREDIT_CARD_CHARGE: {
                        text = this.context.getString(R.string.cardDetail_chargeSetting_chargeRakuten);
                        break;
                    }
                    // An unknown charge type is reported as an UnexpectedCaseException without
                    // failing; the summary falls back to the none text, still followed by the
                    // auto-charge line.
                    default: {
                        exception = new UnexpectedCaseException("Unexpected charge type: " + this.model.info.edyNoHolder.edyNo);
                        ErrorReporter.getInstance().report(exception);
                        text = this.context.getString(R.string.cardDetail_chargeSetting_none);
                        break;
                    }
                }

                // Example: a bank charge with auto-charge enabled yields the bank text, a newline,
                // the auto-charge label and " ON".
                builder.append(text);
                builder.append("\n");
                builder.append(this.context.getString(R.string.cardDetail_chargeSetting_autoCharge));
                // The ON/OFF state comes from AutoChargeSettings read through the context, not
                // from the card model, so it is the same for every card.
                if(AutoChargeSettings.isAutoChargeEnabled(this.context)) {
                    text = " ON";
                } else {
                    text = " OFF";
                }

                builder.append(text);
            }
            else {
                builder.append(this.context.getString(R.string.cardDetail_chargeSetting_none_ver2));
            }
        } else {
            builder.append(this.context.getString(R.string.cardDetail_chargeSetting_none));
        }

        return builder.toString();
    }
}
