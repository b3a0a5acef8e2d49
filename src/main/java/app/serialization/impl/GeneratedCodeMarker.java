/*
 * Marker class with no members, hidden from Kotlin callers by its HIDDEN deprecation level.
 */
package app.serialization.impl;

import kotlin.DeprecationLevel;

@kotlin.Deprecated(
    level = DeprecationLevel.HIDDEN,
    message = "Inserted into generated code and should not be used directly"
)
public final class GeneratedCodeMarker {}
