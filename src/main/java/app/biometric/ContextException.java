/*
 * Collects the biometric feature's failure types as nested classes of ContextException, whose own
 * constructor hands a Context, the causing exception and a feature string to ContextError. Each
 * nested type extends Exception directly rather than ContextException, so it can be thrown and
 * caught on its own or passed in as the exception argument of the wrapper. The first seven declare
 * a public ERROR_CODE constant; the six biometric-state types after them declare none.
 */
package app.biometric;

import android.content.Context;

import app.error.ContextError;

public final class ContextException extends ContextError {
    /**
     * Adds no state or checks of its own; all three arguments reach ContextError unchanged and in
     * the same order.
     */
    public ContextException(Context context, Exception exception, String feature) {
        super(context, exception, feature);
    }

    /**
     * Every nested type takes only a message and no cause, so an underlying throwable is not
     * chained through it.
     */
    public static final class ServerError extends Exception {
        /**
         * Static, so it is read from the class and is the same for every ServerError thrown.
         */
        public static final int ERROR_CODE = 0;

        public ServerError(String message) {
            super(message);
        }
    }

    public static final class ConnectionError extends Exception {
        public static final int ERROR_CODE = 0;

        public ConnectionError(String message) {
            super(message);
        }
    }

    public static final class ParseError extends Exception {
        public static final int ERROR_CODE = 0;

        public ParseError(String message) {
            super(message);
        }
    }

    public static final class AuthError extends Exception {
        public static final int ERROR_CODE = 0;

        public AuthError(String message) {
            super(message);
        }
    }

    public static final class TimeoutError extends Exception {
        public static final int ERROR_CODE = 0;

        public TimeoutError(String message) {
            super(message);
        }
    }

    public static final class ValidationError extends Exception {
        public static final int ERROR_CODE = 0;

        public ValidationError(String message) {
            super(message);
        }
    }

    public static final class StorageError extends Exception {
        public static final int ERROR_CODE = 0;

        public StorageError(String message) {
            super(message);
        }
    }

    /** No biometric hardware can be used. */
    public static final class HardwareError extends Exception {
        /**
         * Like the other state types below, this is a checked exception, so callers must catch or
         * declare it.
         */
        public HardwareError(String message) {
            super(message);
        }
    }

    /** Biometrics are locked for a while after too many attempts. */
    public static final class LockoutError extends Exception {
        public LockoutError(String message) {
            super(message);
        }
    }

    /** Biometrics are locked until the device is unlocked otherwise. */
    public static final class PermanentLockoutError extends Exception {
        public PermanentLockoutError(String message) {
            super(message);
        }
    }

    /** The biometric check was cancelled. */
    public static final class CanceledError extends Exception {
        public CanceledError(String message) {
            super(message);
        }
    }

    /** No biometrics are enrolled. */
    public static final class NoBiometricsError extends Exception {
        public NoBiometricsError(String message) {
            super(message);
        }
    }

    /** The biometric check failed. */
    public static final class OtherError extends Exception {
        public OtherError(String message) {
            super(message);
        }
    }
}
