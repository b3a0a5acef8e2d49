package model;

import java.io.Serializable;

import cardtype.CardType;
import grid.CardDesignAdapter;
import tabcard.TabCardItem;

/**
 * State of the card design screen (CardDesignSelect), kept across a recreation: its launch
 * parameters, whether the grid is in the delete-selection mode, and the rotation read from the
 * last photo taken.
 */
public class CardDesignSelectSession implements Serializable {

    public final TransitionParameter transitionParameter;
    public CardDesignAdapter.Mode mode = CardDesignAdapter.Mode.NORMAL;
    /** Degrees the last photo must be turned (from its EXIF orientation). */
    public int rotation;

    public CardDesignSelectSession(TransitionParameter transitionParameter) {
        this.transitionParameter = transitionParameter;
    }

    /**
     * The card whose picture is chosen and the kind of picture. The picture is saved as
     * {@code pictureId + ".png"} in the app's files, where the card tile reads it.
     */
    public static class TransitionParameter implements Serializable {
        public final TabCardItem cardInfo;
        public final CardType cardType;
        public final String pictureId;

        public TransitionParameter(TabCardItem cardInfo, CardType cardType) {
            this.cardInfo = cardInfo;
            this.cardType = cardType;
            // the card tile shows <design id>.png: the design id of the card's record
            this.pictureId = cardInfo.title;
        }
    }
}
