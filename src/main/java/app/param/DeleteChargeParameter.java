package app.param;

import java.io.Serializable;

import app.model2.EdyCardRef;

/**
 * State of the charge-setting delete confirmation (ChargeConfigRakutenIdDeleteConfirm): the card whose
 * charge method is deleted. Kept across re-creation.
 */
public final class DeleteChargeParameter implements Serializable {

    private static final long serialVersionUID = 1L;

    public final EdyCardRef cardRef;

    public DeleteChargeParameter(EdyCardRef cardRef) {
        this.cardRef = cardRef;
    }
}
