package app.charge.info;

import java.io.Serializable;

/**
 * What a card-selection step hands on to the security-code dialog: the flow's state and the card
 * chosen, so that the entered code continues that flow (see SecurityCodeSubmitListener). Kept in
 * the dialog's arguments, so it must stay serializable.
 */
public interface SelectionCallback extends Serializable {
}
