package limit;

/** Why a point charge is limited: not at all, or as a beginner's (lower limits). */
public enum LimitationType {
    NONE,
    BEGINNER_LIMITATION
}
