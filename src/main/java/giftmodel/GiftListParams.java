package giftmodel;

import java.io.Serializable;

/**
 * Transition parameters of the card-issuer gift list (EnaviChargeList), passed as the intent extra
 * TRANSITION_PARAMETER: the list shows every card of the device, so it carries no fields; a start without it
 * closes the screen.
 */
public class GiftListParams implements Serializable {
}
