/*
 * Declares the incoming pipeline's five phases in the fixed order Before, State, Monitoring,
 * Engine, Receive. The concurrency flag is fixed at construction and returned by isConcurrent. The
 * phase objects are static, so every instance shares them.
 */
package app.pipeline;

import app.context.Phase;
import app.phases.PhasePipeline;

public final class IncomingPipeline extends PhasePipeline<Object, BodyBuilder> {
    public static final Phase beforePhase = new Phase("Before");
    public static final Phase statePhase = new Phase("State");
    public static final Phase monitoringPhase = new Phase("Monitoring");
    public static final Phase enginePhase = new Phase("Engine");
    public static final Phase receivePhase = new Phase("Receive");

    public final boolean concurrent;

    public IncomingPipeline(boolean concurrent) {
        super(new Phase[]{beforePhase, statePhase, monitoringPhase, enginePhase, receivePhase});
        this.concurrent = concurrent;
    }

    @Override
    public final boolean isConcurrent() {
        return this.concurrent;
    }
}
