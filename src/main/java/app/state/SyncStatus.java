/*
 * Two-valued outcome of a sync: SUCCEEDED or FAILED.
 */
package app.state;

public enum SyncStatus {
    SUCCEEDED,
    FAILED
}
