package app.payload;

import app.error.AppError;

// File: ServiceException.java
public final class ServiceException extends AppError {
    /**
     * Forwards every argument unchanged to AppError and adds no state.
     */
    public ServiceException(String domain, Integer code, String message, Throwable cause, String title, String stackTrace, int type) {
        super(domain, code, message, cause, title, stackTrace, type);
    }
}
