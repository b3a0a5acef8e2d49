package usage;

/** How much detail a usage-detail request asks for (app.model3.UsageDetailRequest starts at NO_DETAIL). */
public enum DetailLevel {
    NO_DETAIL
}
