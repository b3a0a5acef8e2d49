/*
 * Declares two shared Symbol constants, named NONE and PENDING, for flow code.
 */
package app.flow;

import coroutines.Symbol;

public final class FlowStates {
    public static final Symbol NONE = new Symbol("NONE");
    public static final Symbol PENDING = new Symbol("PENDING");
}
