/*
 * Callback that receives one crash event object each time a report is made.
 */
package app.report2;

import com.google.firebase.crashlytics.internal.common.H_2;

public interface ReportCallback {
    void onReport(H_2 customCrashEvent);
}
