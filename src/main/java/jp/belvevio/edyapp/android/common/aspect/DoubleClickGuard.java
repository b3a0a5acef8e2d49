package jp.belvevio.edyapp.android.common.aspect;

import jp.belvevio.edyapp.android.common.click.ClickTimeStore;

/** The app-wide last-tap time under the name some screens use; see {@link ClickTimeStore}. */
public final class DoubleClickGuard {

    private DoubleClickGuard() {
    }

    public static ClickTimeStore aspectOf() {
        return ClickTimeStore.aspectOf();
    }

    public static long getLastClickTime() {
        return ClickTimeStore.getLastClickTime();
    }

    public static void setLastClickTime(long time) {
        ClickTimeStore.setLastClickTime(time);
    }
}
