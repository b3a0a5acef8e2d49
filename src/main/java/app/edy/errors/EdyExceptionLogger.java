/*
 * Function1 that casts its argument to Exception, reads the application instance and the
 * exception's text, and returns null.
 */
package app.edy.errors;

import jp.belvevio.edyapp.android.application.EdyApplication;

import kotlin.jvm.functions.Function1;

public final class EdyExceptionLogger implements Function1 {

    @Override
    public final Object invoke(Object error) {
        Exception exception = (Exception) error;
        EdyApplication edyApplication = EdyApplication.instance;
        exception.toString();
        return null;
    }
}
