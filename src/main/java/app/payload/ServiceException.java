/*
 * AppError subtype that forwards domain, code, cause, localized message and title to its parent,
 * always passing null as the third argument.
 */
package app.payload;

import app.error.AppError;

// File: ServiceException.java
public final class ServiceException extends AppError {
    public ServiceException(String domain, Integer code, Throwable cause, String localizedMessage, String title) {
        super(domain, code, null, cause, localizedMessage, title);
    }
}
