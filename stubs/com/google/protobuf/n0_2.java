/*
 * Stand-in for the obfuscated name (com.google.protobuf.n0_2, member b) under which first-commit screens call
 * androidx view binding's ViewBindings.findChildViewById. The viewbinding library is not in the build: the lookup
 * is the app's own analytics.AnalyticsTracker.findChildViewById (same rule).
 */
package com.google.protobuf;

import android.view.View;

import analytics.AnalyticsTracker;

/** The view-binding lookup of the generated bindings. */
public final class n0_2 {

    private n0_2() {
    }

    /** The view with {@code id} under one of the direct children of {@code rootView}; null when there is none. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T b(View rootView, int id) {
        return (T) AnalyticsTracker.findChildViewById(rootView, id);
    }
}
