package cache;

import java.util.HashMap;
import java.util.Map;

import app.edy.errors.ApplicationShareInfo;
import balance.CardBalanceInfo;
import entry.AppEntry;
import felica.model.CardDetails;

/**
 * The balances of the cards the app has read, from their entries in {@link ApplicationShareInfo}
 * (the chip read keeps the balance in {@code CardDetails.recordIndex}; the result of a chip write
 * replaces it with the balance after the write, see {@code FelicaHelper.applyTradeHistory}).
 * A charge that starts marks the card: until a new trade reaches its entry, the balance held is
 * the one from before the charge.
 */
public final class CardBalanceManager {

    private static final CardBalanceManager INSTANCE = new CardBalanceManager();

    /** Cards whose charge started: the entry's last trade number at that moment. */
    private final Map<String, Integer> chargeStarts = new HashMap<>();

    public static CardBalanceManager getInstance() {
        return INSTANCE;
    }

    /** Marks the start of a charge of the card with this number. */
    public synchronized void chargeStarted(String edyNo) {
        AppEntry entry = edyNo == null ? null : ApplicationShareInfo.getInstance().getEntry(edyNo);
        if (entry != null) {
            chargeStarts.put(edyNo, entry.cardDetails.executionId);
        }
    }

    /** The card's entry (its details and whether it is the phone's own chip), or null when it has not been read. */
    public synchronized AppEntry get(String cardId) {
        return cardId == null ? null : ApplicationShareInfo.getInstance().getEntry(cardId);
    }

    /** The balance held for the card, or null when the card has not been read. */
    public synchronized CardBalanceInfo find(String cardId) {
        AppEntry entry = cardId == null ? null : ApplicationShareInfo.getInstance().getEntry(cardId);
        if (entry == null) {
            return null;
        }
        CardDetails details = entry.cardDetails;
        Integer startTrade = chargeStarts.get(cardId);
        boolean beforeCharge = startTrade != null && startTrade == details.executionId;
        if (startTrade != null && !beforeCharge) {
            chargeStarts.remove(cardId);
        }
        return new CardBalanceInfo(new CardBalanceInfo.Card(cardId, details.recordIndex), beforeCharge);
    }
}
