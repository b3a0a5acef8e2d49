package jp.belvevio.edyapp.android.model.rpp;

import java.io.Serializable;

/**
 * What the online-account link screen (RppEdyLink) keeps (saved whole on re-creation): the parameter
 * it was opened with and the member ID and password typed.
 */
public class EdyLinkModel implements Serializable {
    private static final long serialVersionUID = 1L;

    public TransitionParameter transitionParameter;
    public String rakutenId;
    public String password;

    /** For which card (Edy number, IDm, the chip's balance read before) the link is made. */
    public static class TransitionParameter implements Serializable {
        private static final long serialVersionUID = 1L;

        public int requestCode;
        public String edyNo;
        public String idm;
        public long felicaBalance;
    }
}
