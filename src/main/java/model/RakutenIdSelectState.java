package model;

import java.io.Serializable;

/** What the Rakuten point member select (RakutenPointRakutenIdSelect) keeps: the parameter it was opened with. */
public class RakutenIdSelectState implements Serializable {
    private static final long serialVersionUID = 1L;

    public SelectParameter parameter;

    /** The card whose points are linked (rakutenId = its Edy number, memberId = its IDm). */
    public static class SelectParameter implements Serializable {
        private static final long serialVersionUID = 1L;

        public int mRequestCode;
        public String rakutenId;
        public String memberId;
    }
}
