package model;

import java.io.Serializable;

/**
 * What the Rakuten point link screen (RakutenPointInput) keeps (saved whole on re-creation): the
 * parameter it was opened with and the ids of the link attempt.
 */
public class PointInputState implements Serializable {
    private static final long serialVersionUID = 1L;

    public TransitionParameter parameter;
    public String sessionId;
    public String transactionId;

    /** The card whose points are linked (rakutenId = its Edy number, memberId = its IDm) and the completion's title. */
    public static class TransitionParameter implements Serializable {
        private static final long serialVersionUID = 1L;

        public int mRequestCode;
        public String rakutenId;
        public String memberId;
        public String title;
    }
}
