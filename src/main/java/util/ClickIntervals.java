package util;

/** Tap-interval checks under the name some screens use; see {@link ClickGuard}. */
public final class ClickIntervals extends ClickGuard {

    private ClickIntervals() {
    }
}
