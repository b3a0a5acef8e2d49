package historymodel;

import java.io.Serializable;

/**
 * What the centre history screen needs to show (and reopen) the history: the card it is shown for and the last
 * page of the history site that was shown. Kept in the screen's saved state.
 */
public final class HistoryConditions implements Serializable {
    private static final long serialVersionUID = 1L;

    /** Card number the history is shown for (posted to the history site). */
    public String edyNo;

    /** Last page of the history site that finished loading; null until one did. */
    public String url;
}
