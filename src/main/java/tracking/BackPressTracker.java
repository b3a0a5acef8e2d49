package tracking;

/** The back-key trace under the name some screens call it by; see {@link ScreenTracker#track}. */
public final class BackPressTracker {

    private BackPressTracker() {
    }

    public static void record(Object joinPoint) {
        ScreenTracker.track(joinPoint);
    }
}
