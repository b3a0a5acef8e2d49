/*
 * Fetches the CrashlyticsAspect instance, logs the click invocation through it, then runs
 * DoubleTapAspect.checkInitialized, always in that order.
 */
package app.autocharge3;

import app.aspect.DoubleTapAspect;
import app.crashlytics.aspect.CrashlyticsAspect;
import reflect.signature.Invocation;

public final class SdkInitializer {
  public static void initialize(Invocation invocation) {
    CrashlyticsAspect.getInstance();
    CrashlyticsAspect.logOnClick(invocation);
    DoubleTapAspect.checkInitialized();
  }

  /** The same calls under the name some screens use. */
  public static void beforeClick(Invocation invocation) {
    initialize(invocation);
  }
}
