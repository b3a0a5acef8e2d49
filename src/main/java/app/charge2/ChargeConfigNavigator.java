/*
 * Chooses the next screen once a card-token list has loaded for charge setup: a confirmation
 * screen when one card is to be used, or a card-selection screen when the user must pick.
 * CardSelectionCallback receives the list through ChargeFlowCallback, counts usable cards and
 * calls EdyOnlineRequests.link before opening either screen. Both navigation methods dismiss any
 * progress dialog and finish the current activity.
 */
package app.charge2;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Iterator;

import app.charge.CardUtils;
import app.charge2.CardChargeFlow.ChargeFlowCallback;
import app.dialog.ProgressDialogFragment;
import app.edy.request.EdyOnlineRequests;
import app.model2.BaseRecord;
import chargeconfig.ChargeConfigModel;
import charge.state.CardTokenState.CardTokenDetail;
import charge.state.ChargeMethodState.ChargeMethodDetail;
import charge.state.TokenListState.TokenListDetail;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetCardTokenListResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetCardTokenListResultBean.UucCardInfo;
import jp.belvevio.edyapp.android.view.charge.conf.card.ChargeConfigInfoConfirm;
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigSelectCard;
import payment.model.ChargeSetting;

public final class ChargeConfigNavigator {
    /**
     * Packs the account's copied fields, the name and the full card list into a TokenListDetail
     * and hands it to the selection screen; the current activity is finished right after starting
     * it.
     */
    public static void openSelectCard(FragmentActivity activity, BaseRecord account, String rakutenName, ArrayList<UucCardInfo> cardList) {
        TokenListDetail tokenListDetail = new TokenListDetail();
        BaseRecord.copyFrom(account, tokenListDetail);
        ChargeSetting chargeSetting = ChargeSetting.NO_CHARGE_SETTING;
        tokenListDetail.token = rakutenName;
        tokenListDetail.cards = cardList;
        ProgressDialogFragment.dismissIfShowing(activity);
        ChargeConfigSelectCard.start(activity, tokenListDetail);
        activity.finish();
    }

    /**
     * The confirmation screen gets the card list together with the index to preselect, where -1
     * marks no preselected card; the list travels inside the ChargeConfigParam extra and the index
     * in a separate extra.
     */
    public static void openConfirm(FragmentActivity activity, BaseRecord account, String rakutenName, ArrayList<UucCardInfo> cardList, int selectedIndex) {
        ChargeConfigModel.ChargeConfigParam cardDetail = new ChargeConfigModel.ChargeConfigParam(
                account.getLabel(), rakutenName, cardList, ChargeSetting.RAKUTEN_CREDIT_CARD_CHARGE, null);
        ProgressDialogFragment.dismissIfShowing(activity);
        Intent intent = new Intent(activity, ChargeConfigInfoConfirm.class);
        intent.putExtra("TRANSITION_PARAMETER", cardDetail);
        intent.putExtra("selected_index", selectedIndex);
        intent.addFlags(67108864);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Receives the result of a card-token-list load and routes it; the account is a
     * ChargeMethodDetail, used as a BaseRecord here.
     */
    public static final class CardSelectionCallback implements ChargeFlowCallback {
        public final BaseRecord account;
        public final String memberId;

        public CardSelectionCallback(ChargeMethodDetail account, String memberId) {
            this.account = account;
            this.memberId = memberId;
        }

        @Override
        public final void onCompleted(FragmentActivity activity) {
            ProgressDialogFragment.dismissIfShowing(activity);
        }

        /**
         * Usable cards of the preferred kind are counted first, and the general usable count is
         * consulted only when that count is zero; each branch calls link before navigating.
         */
        @Override
        public final void onCardTokenListLoaded(FragmentActivity activity, ChargeGetCardTokenListResultBean result, String pointRank, boolean isAutoCharge, String rakutenName) {
            String label = this.account.getLabel();
            String accountId = this.account.getIdm();
            String memberId = this.memberId;
            ArrayList<UucCardInfo> cardList = result.getUucCardList();
            int usableRakutenCards = CardUtils.countUsableRakutenCards(cardList);
            // Exactly one preferred card goes straight to confirmation with that card's index;
            // more than one opens the selection screen.
            if (usableRakutenCards == 1) {
                int selectedIndex = CardUtils.indexOfRakutenCard(cardList);
                EdyOnlineRequests.link(activity, null, label, accountId, memberId);
                ChargeConfigNavigator.openConfirm(activity, this.account, rakutenName, cardList, selectedIndex);
            } else if (usableRakutenCards > 1) {
                EdyOnlineRequests.link(activity, null, label, accountId, memberId);
                ChargeConfigNavigator.openSelectCard(activity, this.account, rakutenName, cardList);
            } else {
                // With no preferred card, the same one-or-many split is applied to usable cards of
                // any kind.
                int usableCards = CardUtils.countUsableCards(cardList);
                int defaultIndex;
                if (usableCards == 1) {
                    // Preselect the first usable card
                    defaultIndex = -1;
                    // Example: for cards [unusable, usable, unusable] the loop stops at the second
                    // card, giving index 1; the index stays -1 only if no card reports usable.
                    if (cardList != null) {
                        Iterator it = cardList.iterator();
                        while (it.hasNext()) {
                            UucCardInfo card = (UucCardInfo) it.next();
                            if (card.isUsable()) {
                                defaultIndex = cardList.indexOf(card);
                                break;
                            }
                        }
                    }
                    EdyOnlineRequests.link(activity, null, label, accountId, memberId);
                    ChargeConfigNavigator.openConfirm(activity, this.account, rakutenName, cardList, defaultIndex);
                } else if (usableCards > 1) {
                    EdyOnlineRequests.link(activity, null, label, accountId, memberId);
                    ChargeConfigNavigator.openSelectCard(activity, this.account, rakutenName, cardList);
                } else if (cardList == null || cardList.size() < 1) {
                    EdyOnlineRequests.link(activity, null, label, accountId, memberId);
                    ChargeConfigNavigator.openConfirm(activity, this.account, rakutenName, cardList, -1);
                } else {
                    EdyOnlineRequests.link(activity, null, label, accountId, memberId);
                    ChargeConfigNavigator.openSelectCard(activity, this.account, rakutenName, cardList);
                }
            }
        }

        @Override
        public final void onDismissed(FragmentActivity activity) {
        }
    }
}
