/*
 * Declares the outgoing pipeline's phases in the order Before, State, Transform, Render, Send,
 * with a concurrency flag fixed at construction. Its Before and State phases are separate objects
 * from the incoming pipeline's, despite the same names.
 */
package app.pipeline;

import app.context.Phase;
import app.phases.PhasePipeline;

public final class OutgoingPipeline extends PhasePipeline<Object, BodyBuilder> {
    public static final Phase beforePhase = new Phase("Before");
    public static final Phase statePhase = new Phase("State");
    public static final Phase transformPhase = new Phase("Transform");

    public static final Phase renderPhase = new Phase("Render");
    public static final Phase sendPhase = new Phase("Send");

    public final boolean concurrent;

    public OutgoingPipeline(boolean concurrent) {
        super(new Phase[]{beforePhase, statePhase, transformPhase, renderPhase, sendPhase});
        this.concurrent = concurrent;
    }

    @Override
    public final boolean isConcurrent() {
        return this.concurrent;
    }
}
