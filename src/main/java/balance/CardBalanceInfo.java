package balance;

/**
 * The balance the app holds for one card (as the chip was last read or written), as the charge
 * completion screen shows it.
 */
public final class CardBalanceInfo {

    /** The card's number and balance. */
    public static final class Card {
        public final String edyNo;
        public final int balance;

        public Card(String edyNo, int balance) {
            this.edyNo = edyNo;
            this.balance = balance;
        }
    }

    public final Card card;
    /** True while the balance is the one read before a charge that started since (not yet written back). */
    public final boolean beforeCharge;

    public CardBalanceInfo(Card card, boolean beforeCharge) {
        this.card = card;
        this.beforeCharge = beforeCharge;
    }
}
