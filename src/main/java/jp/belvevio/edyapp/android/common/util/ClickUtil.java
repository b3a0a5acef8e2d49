package jp.belvevio.edyapp.android.common.util;

import util.ClickGuard;

/** Tap-interval checks under the names some screens use; see {@link ClickGuard}. */
public final class ClickUtil extends ClickGuard {

    private ClickUtil() {
    }
}
