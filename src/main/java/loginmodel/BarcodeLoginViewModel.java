package loginmodel;

import java.io.Serializable;

/** What the barcode member login keeps (saved whole on re-creation): the arguments it was opened with. */
public final class BarcodeLoginViewModel implements Serializable {
    private static final long serialVersionUID = 1L;

    public Args args;

    /** For which partner service the signed-in member's account is kept, and the code the caller's result comes back under. */
    public static final class Args implements Serializable {
        private static final long serialVersionUID = 1L;

        public int requestCode;
        public String serviceId;
        public String loginInfo;
    }
}
