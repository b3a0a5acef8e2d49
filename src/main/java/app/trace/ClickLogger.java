package app.trace;

import advice.ClickAdvice;
import reflect.signature.Invocation;

/** Logs a woven click; see {@link ClickAdvice}. */
public final class ClickLogger {

    private ClickLogger() {
    }

    public static void log(Invocation jp) {
        ClickAdvice.beforeClick(jp);
    }
}
