package app.logging

import telemetry.OpenTelemetry

/**
 * allowSensitiveData decides whether client and easy IDs are put on spans.
 */
data class TelemetryTracerContainer(
    val openTelemetry: OpenTelemetry,
    val allowSensitiveData: Boolean
)
