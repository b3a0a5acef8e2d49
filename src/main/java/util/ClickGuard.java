package util;

import click.ClickTimer;

/**
 * Drops a second tap that comes within {@link ClickTimer#INTERVAL} ms of the last accepted one.
 * A listener asks {@code ClickGuard.hasElapsed(ClickGuard.lastClickTime)} (or one of the other
 * names below); when true it stores the current time and acts, otherwise it ignores the tap.
 * {@code lastClickTime} is the app-wide field of {@link ClickTimer}.
 */
public class ClickGuard extends ClickTimer {

    public static boolean hasElapsed(long time) {
        return isIntervalElapsed(time);
    }

    public static boolean isAllowed(long time) {
        return isIntervalElapsed(time);
    }

    public static boolean isClickAllowed(long time) {
        return isIntervalElapsed(time);
    }

    public static boolean canClick(long time) {
        return isIntervalElapsed(time);
    }

    public static boolean isClickable(long time) {
        return isIntervalElapsed(time);
    }

    public static boolean check(long time) {
        return isIntervalElapsed(time);
    }
}
