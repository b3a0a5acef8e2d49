package app.logging

import telemetry.OpenTelemetry

/**
 * allowSensitiveData decides whether client and easy IDs are put on spans.
 */
data class TelemetryTracerContainer(
    val openTelemetry: OpenTelemetry,
    val allowSensitiveData: Boolean
) {
    /** Whether request and response details (URL, headers, body) may go on the spans. */
    val enabled: Boolean
        get() = allowSensitiveData
}
