package model;

/** What the Rakuten point link hands to its completion screen (RakutenPointComplete.start). */
public final class PointCompleteParams {
    private PointCompleteParams() {
    }

    /** The card (rakutenId = its Edy number, memberId = its IDm), the completion's title and the member's tokens of the link. */
    public static final class Builder {
        public String rakutenId;
        public String memberId;
        public String title;
        public String pointToken;
        public String pointSecret;
    }
}
