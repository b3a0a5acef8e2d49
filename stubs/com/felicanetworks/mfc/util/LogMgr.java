/*
 * Stand-in for the contactless chip device library com.felicanetworks.mfc (MobileFeliCaClient),
 * which no package registry serves. It holds one chip in memory (see ChipStore for the settings
 * that give its contents) and offers only the members the app calls.
 */
package com.felicanetworks.mfc.util;

import android.util.Log;

/** The library's log output, written to the Android log. */
public final class LogMgr {

    private LogMgr() {
    }

    public static void log(int level, String tag, String message) {
        Log.println(level < Log.VERBOSE || level > Log.ASSERT ? Log.DEBUG : level, tag, String.valueOf(message));
    }
}
