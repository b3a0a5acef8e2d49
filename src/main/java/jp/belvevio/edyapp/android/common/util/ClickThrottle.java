package jp.belvevio.edyapp.android.common.util;

import util.ClickGuard;

/** Tap-interval checks under the name the registration screens use; see {@link ClickGuard}. */
public final class ClickThrottle extends ClickGuard {

    private ClickThrottle() {
    }
}
