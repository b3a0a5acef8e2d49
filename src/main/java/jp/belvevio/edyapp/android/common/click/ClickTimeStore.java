package jp.belvevio.edyapp.android.common.click;

import app.aspect.DoubleTapAspect;

/**
 * The app-wide time of the last accepted tap, read and written through accessors
 * (the same value as {@link DoubleTapAspect#lastClickTime}).
 */
public final class ClickTimeStore {

    private static final ClickTimeStore INSTANCE = new ClickTimeStore();

    private ClickTimeStore() {
    }

    /** The single instance (the woven code asks for it before reading the time). */
    public static ClickTimeStore aspectOf() {
        return INSTANCE;
    }

    public static long getLastClickTime() {
        return DoubleTapAspect.lastClickTime;
    }

    public static void setLastClickTime(long time) {
        DoubleTapAspect.lastClickTime = time;
    }
}
