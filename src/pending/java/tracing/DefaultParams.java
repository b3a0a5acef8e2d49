/*
 * Generated trace-context value type whose shared DEFAULT instance is built from constant ids,
 * TraceOptions.DEFAULT, StateDefaults.EMPTY and false.
 */
package tracing;

import com.google.auto.value.AutoValue;

import tracecontext.StateDefaults;
import tracecontext.TraceContext;
import tracecontext.TraceOptions;

@AutoValue public abstract class DefaultParams implements TraceContext {

    public static final AutoValue_DefaultParams DEFAULT = new AutoValue_DefaultParams("00000000000000000000000000000000", "0000000000000000", TraceOptions.DEFAULT, StateDefaults.EMPTY, false);

    public abstract boolean isEnabled();
}
