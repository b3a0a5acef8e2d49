package livedata;

import android.content.Context;

import app.error.AppError;

/**
 * The outcome of an asynchronous step delivered through LiveData: either data or an error
 * (see DataWithError and RawDataWithError). Kotlin callers read the data as {@code result.data}.
 *
 * @param <T> type of the data
 */
public interface AsyncResult<T> {

    /** The error to show for this result; never null (a generic one when none was stored). */
    AppError resolveError(Context context);

    /** True when the step produced data. */
    boolean hasData();

    /** The data, or null when the step failed. */
    T getData();

    /** True when the step produced data. */
    default boolean isSuccess() {
        return hasData();
    }

    /** True when the step produced data (Kotlin callers read it as {@code result.isOk}). */
    default boolean isOk() {
        return hasData();
    }

    /** Same as {@link #resolveError}. */
    default AppError getError(Context context) {
        return resolveError(context);
    }

    /** Same as {@link #resolveError}. */
    default T getValue() {
        return getData();
    }

    default AppError toAppError(Context context) {
        return resolveError(context);
    }

    /** Same as {@link #resolveError}. */
    default AppError toError(Context context) {
        return resolveError(context);
    }

    /** Same as {@link #resolveError} (Kotlin callers write {@code result.error(context)}). */
    default AppError error(Context context) {
        return resolveError(context);
    }

    /** Same as {@link #resolveError} (Kotlin callers write {@code result.getAppError(context)}). */
    default AppError getAppError(Context context) {
        return resolveError(context);
    }

    default AppError createError(Context context) {
        return resolveError(context);
    }

    /** Same as {@link #resolveError}. */
    default AppError errorFor(Context context) {
        return resolveError(context);
    }
}
