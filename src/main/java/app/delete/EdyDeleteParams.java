package app.delete;

import java.io.Serializable;

/**
 * State of the removal screen ({@code jp.belvevio.edyapp.android.view.delete.EdyDelete}): the transition
 * it was opened with. Callers build a {@link TransitionParams} and hand it to {@code EdyDelete.launch}.
 */
public class EdyDeleteParams implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Request code under which the removal screen is started for a result. */
    public static final int REQUEST_CODE = 0x4D1;

    /** What the screen was opened with (null only when the caller passed none). */
    public TransitionParams transition;

    /** Parameters of the transition to the removal screen. */
    public static class TransitionParams implements Serializable {

        private static final long serialVersionUID = 1L;

        /** Request code of the launch; the caller receives the screen's result under it. */
        public int requestCode = REQUEST_CODE;

        /**
         * True when the removal is forced (the chip was left half-removed, or a server error says the
         * e-money must be removed): the screen tells the user so at once, and back leaves to the top page
         * instead of returning to the caller. False when the user chose removal from settings or details.
         */
        public boolean returnToTop;
    }
}
