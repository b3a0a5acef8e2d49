package jp.belvevio.edyapp.android.logic.limit;

import charge.ChargeLimits;

/** The chip's limits under the name the deposit confirmation uses ({@link ChargeLimits}). */
public class EdyLimitBean extends ChargeLimits {
}
