package com.exceptionlog.core;

import app.crash.ErrorReporter;

/**
 * Logs a caught exception (one that is swallowed so that a tap never crashes a screen) as a non-fatal report of the
 * app's {@link ErrorReporter}. Written for the project (the first commit only imports it).
 */
public final class ExceptionLogger {

    private ExceptionLogger() {
    }

    public static void log(Throwable throwable) {
        ErrorReporter.getInstance().record(throwable);
    }
}
