/*
 * Looks up the user's registered card tokens and tells the caller whether to offer one card or a
 * choice of cards. startCardTokenFlow launches CardTokenLauncher in CHARGE_CONFIG mode.
 * CardTokenListener receives the loaded list, dismisses the progress dialog and calls exactly one
 * of the two TokenSelectionCallback methods. The count from CardUtils.countUsableRakutenCards is
 * checked before the general usable-card count, so those cards take precedence. If the activity is
 * already gone, nothing is dismissed and the caller gets no callback at all.
 */
package app.charge2;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

import app.charge.CardUtils;
import app.charge.NfcUtils;
import app.dialog.ProgressDialogFragment;
import app.model2.BaseRecord;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetCardTokenListResultBean;
import payment.model.CreditCardAvailability;

public final class CardTokenSelector {

    /**
     * カードトークン検索の結果、ユーザ操作が必要な場合に
     * {@link CardTokenSelector#startCardTokenFlow}の呼び出し側に実装させるためのインターフェースです。
     *
     */
    public interface TokenSelectionCallback {
        /**
         * カードトークンが2枚以上の場合の処理を実装します。
         *
         * @param cardTokenList カードトークンのリスト
         * @param productId 商品ID
         * @param availability クレジットカードチャージ可否
         */
        void onMultipleCards(ArrayList<ChargeGetCardTokenListResultBean.UucCardInfo> cardTokenList,
                             String productId, CreditCardAvailability availability);

        /**
         * カードトークンが１枚の場合の処理を実装します。
         *
         * @param cardTokenList カードトークンのリスト
         * @param index 対象カードのリスト上の位置
         * @param productId 商品ID
         * @param availability クレジットカードチャージ可否
         */
        void onSingleCard(ArrayList<ChargeGetCardTokenListResultBean.UucCardInfo> cardTokenList,
                          int index, String productId, CreditCardAvailability availability);
    }

    /**
     * カードトークン選択フローを開始します。
     *
     * @param activity アクティビティ
     * @param model 各種情報を保持したモデル
     * @param transactionId TransactionId
     * @param productId ProductId
     * @param callback 対象選択結果に応じた処理を受け取るコールバック
     */
    public static void startCardTokenFlow(FragmentActivity activity,
                                          BaseRecord model, String cardName, String transactionId, String productId, TokenSelectionCallback callback) {

        // The caller's two-way callback is wrapped in CardTokenListener, which adapts the
        // launcher's ChargeFlowCallback events to the single-or-multiple decision; cardName and
        // transactionId are passed through untouched.
        CardTokenLauncher.start(activity, model, cardName, transactionId, productId,
                CardChargeFlow.ChargeFlowMode.CHARGE_CONFIG, new CardTokenListener(callback));
    }

    /**
     * カードトークンを取得するフローのコールバック。
     */
    public static final class CardTokenListener implements CardChargeFlow.ChargeFlowCallback {

        /**
         * Receives exactly one onSingleCard or onMultipleCards call for each token list that
         * arrives while the activity is still alive.
         */
        public final TokenSelectionCallback selector;

        public CardTokenListener(TokenSelectionCallback selector) {
            this.selector = selector;
        }

        @Override
        public final void onCardTokenListLoaded(FragmentActivity activity,
                ChargeGetCardTokenListResultBean response, String transactionId, boolean isRmsEnabled, String productId) {
            if (NfcUtils.isActivityGone(activity)) {
                return; // 処理中止
            }
            ProgressDialogFragment.dismissIfShowing(activity);
            ArrayList<ChargeGetCardTokenListResultBean.UucCardInfo> cardTokenList = response.getUucCardList();
            CreditCardAvailability availability = response.getEdyCardCreditType();
            // Both the preferred-card count and its index are computed up front, but the index is
            // used only when that count is exactly 1.
            int rakutenTokenNum = CardUtils.countUsableRakutenCards(cardTokenList);
            int rakutenIndex = CardUtils.indexOfRakutenCard(cardTokenList);
            // Example: for a list of one preferred usable card and one other usable card, the
            // preferred count is 1, so onSingleCard gets that card's index even though two cards
            // are usable.
            if (rakutenTokenNum == 1) {
                selector.onSingleCard(cardTokenList, rakutenIndex, productId, availability);
            } else if (rakutenTokenNum > 1) {
                selector.onMultipleCards(cardTokenList, productId, availability);
            } else {
                // Reached only when the preferred count is 0 or less; the decision then falls back
                // to all usable cards.
                int usableCardTokenNum = CardUtils.countUsableCards(cardTokenList);
                if (usableCardTokenNum == 1) {
                    // Stays -1 when the list is null; otherwise it becomes the position of the
                    // first card whose isUsable() is true.
                    int index = -1;
                    if (cardTokenList != null) {
                        for (ChargeGetCardTokenListResultBean.UucCardInfo cardToken : cardTokenList) {
                            if (cardToken.isUsable()) {
                                index = cardTokenList.indexOf(cardToken);
                                break;
                            }
                        }
                    }
                    selector.onSingleCard(cardTokenList, index, productId, availability);
                } else if (usableCardTokenNum > 1) {
                    selector.onMultipleCards(cardTokenList, productId, availability);
                } else {
                    // With no usable card, a non-empty list still goes to onMultipleCards. A null
                    // or empty list goes to onSingleCard with index -1, so implementers must
                    // accept -1 and a possibly null list.
                    if (cardTokenList != null && cardTokenList.size() > 0) {
                        selector.onMultipleCards(cardTokenList, productId, availability);
                    } else {
                        selector.onSingleCard(cardTokenList, -1, productId, availability);
                    }
                }
            }
        }

        @Override
        public final void onCompleted(FragmentActivity activity) {
            if (NfcUtils.isActivityGone(activity)) {
                return; // 処理中止
            }
            // Completion only closes the progress dialog; the selection itself was already
            // reported by onCardTokenListLoaded.
            ProgressDialogFragment.dismissIfShowing(activity);
        }

        @Override
        public final void onDismissed(FragmentActivity activity) {
        }
    }
}
