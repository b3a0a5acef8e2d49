/*
 * Receives the group's combined result, either onValid or onInvalid, once for each validation run.
 */
package app.input.validation;

/**
 * ValidationGroupの結果を受け取るためのリスナーです。
 */
public interface ValidationStateListener {

    void onValid();

    void onInvalid();
}
