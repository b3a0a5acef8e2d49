package qc;

import java.lang.ref.WeakReference;

import androidx.fragment.app.FragmentActivity;

import ae.ChargeModel;
import app.charge2.CardChargeFlow;
import app.charge2.ChargeConfigNavigator;
import app.model2.BaseRecord;
import charge.state.ChargeMethodState;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetCardTokenListResultBean;

/**
 * The member's-card charge setting started from SelectChargeMethodNew: the screen (held weakly),
 * the card's parameters and the signed-in member's ID token (payerId) and session cookie
 * (payerType) that the card list request sends.
 */
public final class RakutenCardCharge {

    private RakutenCardCharge() {
    }

    public static final class Params {
        public final WeakReference<FragmentActivity> activityRef;
        public final ChargeModel.ChargeParams params;
        public final String payerId;
        public final String payerType;
        public final boolean useRpp;

        public Params(FragmentActivity activity, ChargeModel.ChargeParams params, String payerId, String payerType,
                      boolean useRpp) {
            this.activityRef = new WeakReference<>(activity);
            this.params = params;
            this.payerId = payerId;
            this.payerType = payerType;
            this.useRpp = useRpp;
        }
    }

    /**
     * The member's cards as the charge-method screen handles them (ChargeConfigNavigator's card
     * selection: the one usable card to its confirmation, several to the card choice).
     */
    public static final class LaunchCallback implements CardChargeFlow.ChargeFlowCallback {
        public final ChargeConfigNavigator.CardSelectionCallback selection;

        public LaunchCallback(Params launch) {
            ChargeMethodState.ChargeMethodDetail card = new ChargeMethodState.ChargeMethodDetail();
            BaseRecord.copyFrom(launch.params, card);
            card.cardInfo = launch.params.chargeMethodType;
            card.chargeKind = launch.params.cardStatus;
            card.creditCardChargeInfo = launch.params.creditCardChargeInfo;
            card.uucCardChargeInfo = launch.params.uucCardChargeInfo;
            card.bankChargeInfo = launch.params.bankChargeInfo;
            this.selection = new ChargeConfigNavigator.CardSelectionCallback(card, launch.payerType);
        }

        @Override
        public void onCardTokenListLoaded(FragmentActivity activity, ChargeGetCardTokenListResultBean result,
                                          String pointRank, boolean showDialog, String pvPin) {
            selection.onCardTokenListLoaded(activity, result, pointRank, showDialog, pvPin);
        }

        @Override
        public void onDismissed(FragmentActivity activity) {
            selection.onDismissed(activity);
        }

        @Override
        public void onCompleted(FragmentActivity activity) {
            selection.onCompleted(activity);
        }
    }
}
