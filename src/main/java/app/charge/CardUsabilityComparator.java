/*
 * Orders card-token entries so that usable cards sort before unusable ones and, among usable
 * cards, Rakuten cards come first. Pairs that are alike on both checks compare as 0, so a stable
 * sort keeps their order.
 */
package app.charge;

import java.util.Comparator;

import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetCardTokenListResultBean;

/**
 * Compares cards first by usability, and then such that Rakuten cards are ranked higher than the rest.
 */
public final class CardUsabilityComparator implements Comparator {
    @Override
    public final int compare(Object o1, Object o2) {
        ChargeGetCardTokenListResultBean.UucCardInfo card1 = (ChargeGetCardTokenListResultBean.UucCardInfo) o1;
        ChargeGetCardTokenListResultBean.UucCardInfo card2 = (ChargeGetCardTokenListResultBean.UucCardInfo) o2;
        int result = 0;
        // Two unusable cards return 0 without the Rakuten flag being checked.
        if (!card1.isUsable()) {
            result = card2.isUsable() ? 1 : 0;
        } else if (!card2.isUsable()) {
            result = -1;
        } else {
            if (!card1.isRakutenCard()) {
                result = card2.isRakutenCard() ? 1 : 0;
            } else if (!card2.isRakutenCard()) {
                result = -1;
            }
        }
        return result;
    }
}
