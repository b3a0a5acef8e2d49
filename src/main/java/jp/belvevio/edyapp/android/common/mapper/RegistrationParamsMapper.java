package jp.belvevio.edyapp.android.common.mapper;

import jp.belvevio.edyapp.android.model.servreg.RegistrationModel.RegistrationParams;
import jp.belvevio.edyapp.android.model.servreg.CreditCardConfirmModel.CreditCardConfirmParameter;

/**
 * Copies what the confirmation parameter and the completion parameter share: the Edy card
 * (IDm, Edy number) and the request code the completion screen reports back under.
 */
public final class RegistrationParamsMapper {

    private RegistrationParamsMapper() {
    }

    public static void copy(CreditCardConfirmParameter from, RegistrationParams to) {
        to.accountId = from.accountId;
        to.accountKey = from.getAccountKey();
        to.requestCode = from.requestCode;
    }
}
