package deletion;

import java.io.Serializable;

/**
 * State of the removal-complete screen ({@code jp.belvevio.edyapp.android.view.delete.EdyDeleteComplete}).
 * The screen needs nothing from its caller but the request code of the launch.
 */
public class CompleteParams implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Request code under which the complete screen is started. */
    public static final int REQUEST_CODE = 0x4D2;

    /** Transition to the complete screen. */
    public static class CompleteTransition implements Serializable {

        private static final long serialVersionUID = 1L;

        /** Request code of the launch. */
        public int count = REQUEST_CODE;
    }
}
