package transition;

import java.io.Serializable;

/**
 * Transition parameters of the gift list (GiftChargeList), passed as the intent extra
 * TRANSITION_PARAMETER: the list shows the gifts of every card of the device, so it carries no
 * fields; a start without it closes the screen.
 */
public class GiftListArgs implements Serializable {
}
