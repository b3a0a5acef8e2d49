package jp.belvevio.edyapp.android.model.rpp;

import java.io.Serializable;

/**
 * What the online-account link's member select (RppEdyLinkRakutenIdSelect) keeps: the parameter it
 * was opened with (saved whole on re-creation).
 */
public class EdyLinkIdSelectModel implements Serializable {
    private static final long serialVersionUID = 1L;

    public TransitionParameter transitionParameter;

    /**
     * For which card (Edy number, IDm, the chip's balance read before) the link is offered, and the
     * member account found on the device: its display name, member ID and password.
     */
    public static class TransitionParameter implements Serializable {
        private static final long serialVersionUID = 1L;

        public int requestCode;
        public String edyNo;
        public String idm;
        public long felicaBalance;
        public String userName;
        public String rakutenId;
        public String password;
    }
}
