package linkage;

import android.app.Activity;
import android.content.Intent;

import app.charge.AppUtils;
import app.edy.errors.ApplicationShareInfo;
import balance.CardBalanceInfo;
import cache.CardBalanceManager;
import entity.CardInfo;
import entry.AppEntry;
import jp.belvevio.edyapp.android.view.charge.PointCharge;
import model.ChargeModel;
import point.PointInfo;
import result.OtpParameter;
import transition.TransitionOption;

/**
 * Opens the point charge (PointCharge) for the card the member's points were linked for: the card as the
 * app last read it and the member's points; a charge right after the member's sign-in asks for no
 * further confirmation.
 */
public final class ChargeNavigator {

    private ChargeNavigator() {
    }

    public static void start(Activity activity, TransitionOption option, OtpParameter otp) {
        CardInfo card = new CardInfo();
        card.edyNo = otp.cardNumber;
        AppEntry entry = ApplicationShareInfo.getInstance().getEntry(otp.cardNumber);
        if (entry != null) {
            card.areaCode = AppUtils.toHex(entry.details.idm);
            card.balanceLimit = entry.details.retentionLimit;
            card.chargeCount = entry.details.executionId;
            CardBalanceInfo balance = CardBalanceManager.getInstance().find(otp.cardNumber);
            card.balance = balance == null ? 0 : balance.card.balance;
            // the card's own charge limit when it was read, else the room under its holding limit (as the gift
            // receive takes it)
            card.cardChargeLimit = entry.details.chargeLimit > 0 ? entry.details.chargeLimit
                    : Math.max(card.balanceLimit - card.balance, 0);
        }
        PointInfo point = new PointInfo();
        point.rakutenAuthRequired = !otp.afterLogin;
        point.rakutenId = otp.memberId;
        point.accountId = otp.memberId;
        point.accountData = otp.accessToken;
        point.onceLimit = card.cardChargeLimit;
        point.periodLimit = otp.pointBalance;
        point.minChargePoint = 1;
        ChargeModel.TransitionParameter params = new ChargeModel.TransitionParameter();
        params.cardInfo = card;
        params.pointInfo = point;
        Intent intent = new Intent(activity, PointCharge.class);
        intent.putExtra("TRANSITION_PARAMETER", params);
        activity.startActivity(intent);
    }
}
