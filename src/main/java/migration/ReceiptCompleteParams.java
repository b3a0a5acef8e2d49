package migration;

import transition.TransitionParameter;

/** Launch parameters of the receipt completion after a move onto the chip (ReceiptComplete). */
public final class ReceiptCompleteParams {

    private ReceiptCompleteParams() {
    }

    public static class Data extends TransitionParameter {
        private static final long serialVersionUID = 1L;
    }
}
