package binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

/**
 * The content views of the charge input screen, in the order ChargeInputFragment looks them up:
 * the amount buttons, the amount and balance texts, the service row, the auth choice.
 */
public final class ChargeInputViews {

    public final TextView labelText;
    public final View hintView;
    public final Button btnChargeAmountPlus1000;
    public final Button btnChargeAmountClear;
    public final Button btnChargeAmountPlus1000000;
    public final Button btnChargeAmountPlus5000000;
    public final ImageButton btnChargeAmountReset;
    /** The charge amount (ChargeBalanceObserver). */
    public final TextView balanceText;
    public final TextView termsOfUse2;
    /** The balance after the charge (ChargeAmountObserver). */
    public final TextView chargeText;
    public final TextView tVService;
    public final RadioButton rbAuthFp;
    public final RadioButton rbAuthPw;
    public final ImageView btnReissuePassword;
    public final TextView messageText;
    /** The limit error row and its text (ChargeResultObserver). */
    public final View errorView;
    public final TextView errorText;
    public final ImageView imgServiceIcon;
    public final RadioGroup radiogroupAuthSelect2;
    /** The row of the charge amount, shrunk and greyed while the amount is zero. */
    public final View amountContainer;

    public ChargeInputViews(TextView labelText, View hintView, Button btnChargeAmountPlus1000,
            Button btnChargeAmountClear, Button btnChargeAmountPlus1000000,
            Button btnChargeAmountPlus5000000, ImageButton btnChargeAmountReset,
            TextView balanceText, TextView termsOfUse2, TextView chargeText, TextView tVService,
            RadioButton rbAuthFp, RadioButton rbAuthPw, ImageView btnReissuePassword,
            TextView messageText, LinearLayout errorView, TextView errorText,
            ImageView imgServiceIcon, RadioGroup radiogroupAuthSelect2, View amountContainer) {
        this.labelText = labelText;
        this.hintView = hintView;
        this.btnChargeAmountPlus1000 = btnChargeAmountPlus1000;
        this.btnChargeAmountClear = btnChargeAmountClear;
        this.btnChargeAmountPlus1000000 = btnChargeAmountPlus1000000;
        this.btnChargeAmountPlus5000000 = btnChargeAmountPlus5000000;
        this.btnChargeAmountReset = btnChargeAmountReset;
        this.balanceText = balanceText;
        this.termsOfUse2 = termsOfUse2;
        this.chargeText = chargeText;
        this.tVService = tVService;
        this.rbAuthFp = rbAuthFp;
        this.rbAuthPw = rbAuthPw;
        this.btnReissuePassword = btnReissuePassword;
        this.messageText = messageText;
        this.errorView = errorView;
        this.errorText = errorText;
        this.imgServiceIcon = imgServiceIcon;
        this.radiogroupAuthSelect2 = radiogroupAuthSelect2;
        this.amountContainer = amountContainer;
    }
}
