package state;

import java.io.Serializable;
import java.util.ArrayList;

import jp.belvevio.edyapp.android.common.network.servers.duc.responses.GiftShowResultBean;

/**
 * Progress of receiving several gifts at once (GiftCollectiveChargeFragment), kept over a
 * re-creation of the screen: the gifts still to receive, how many were received and for how much,
 * and the card balance expected when all selected gifts are in.
 */
public class CollectiveState implements Serializable {

    /** Gifts still to receive, in the order they are received. */
    public ArrayList<GiftShowResultBean.GiftInfo> remainingGifts = new ArrayList<>();

    /** Number of gifts received so far. */
    public int redeemedCount;

    /** Yen received so far. */
    public int redeemedAmount;

    /** Balance of the card after the selected gifts. */
    public int balance;
}
