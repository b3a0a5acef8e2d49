/*
 * Empty subclass that fixes TypeCapture's type argument to RatTrackerFactory.c_2.
 */
package app.analytics;

import reflection.TypeCapture;

import com.valvilio.tech.mobile.analytics.rat.RatTrackerFactory;

public final class RatTrackerFactoryProvider extends TypeCapture<RatTrackerFactory.c_2> {
}
