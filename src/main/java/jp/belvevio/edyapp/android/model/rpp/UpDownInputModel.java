package jp.belvevio.edyapp.android.model.rpp;

import java.io.Serializable;

/** How the move between the chip and the online account (RppUpDownInput) is opened after a link. */
public class UpDownInputModel implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The card (Edy number, IDm, the chip's balance), the link's auth token (addr), the linked member,
     * whether the member was picked from the device's accounts (linkFlg), the online balance and the
     * move's limits.
     */
    public static class TransitionParameter implements Serializable {
        private static final long serialVersionUID = 1L;

        public int requestCode;
        public String edyNo;
        public String idm;
        public long felicaBalance;
        public String addr;
        public String rakutenId;
        public boolean linkFlg;
        public long balance;
        public long maxDown;
        public long maxUp;
        public long minDown;
        public long minUp;
    }
}
