package ua;

import java.io.Serializable;

import tabcard.TabCardItem;

/**
 * Launch parameters of the card design type screen (CardDesignTypeSelect): the card tile whose
 * picture is changed (its card number and design picture id).
 */
public class TransitionParameter implements Serializable {

    public final TabCardItem cardInfo;

    public TransitionParameter(TabCardItem cardInfo) {
        this.cardInfo = cardInfo;
    }
}
