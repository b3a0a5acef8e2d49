package util;

/** Tap-interval checks under the name some screens use; see {@link ClickGuard}. */
public final class ClickIntervalChecker extends ClickGuard {

    private ClickIntervalChecker() {
    }
}
