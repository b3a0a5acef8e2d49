/*
 * An inline wrapper over a container that holds an OpenTelemetry instance and a sensitive-data
 * flag. startSpan creates a root CLIENT span named after the AuthStep and attaches device info to
 * it. Client and easy ids are attached only when the flag allows. textMapPropagator exposes the
 * propagator that injectTraceContext expects, taken from the container's propagators.
 */
package app.logging

import android.os.Build
import app.attributes.AttributesBuilderImpl
import app.tracing.context.DefaultContextPropagators
import app.tracing.context.TextMapPropagator
import app.tracing.trace.CallBuilder
import app.tracing.trace.CallKind
import trace.Tracer as CallTracer
import app.tracing.trace.HttpCall

@JvmInline
value class TelemetryTracer(
    val telemetryTracerContainer: TelemetryTracerContainer
) {
    fun startSpan(
        spanNames: AuthStep,
        clientId: String? = null,
        easyId: String? = null
    ): HttpCall {
        val tracer: CallTracer = telemetryTracerContainer.openTelemetry.getTracer()

        // 스팬 생성 (작업 단위)
        val spanBuilder: CallBuilder = tracer.spanBuilder(spanNames.name)

        spanBuilder.setKind(CallKind.CLIENT)  // CLIENT 타입 스팬

        // With no parent, each span starts its own trace and ignores whatever context is current.
        spanBuilder.setNoParent()

        val span: HttpCall = spanBuilder.startSpan()

        // 스팬 속성 추가
        val attributesBuilder: AttributesBuilderImpl = AttributesBuilderImpl()
        // An id is recorded only when the flag is on and the id is non-null; null ids are skipped.
        if (telemetryTracerContainer.allowSensitiveData) {
            // 민감 정보는 허용된 경우에만 기록
            clientId?.let {
                attributesBuilder.put(
                    AnalyticsKeys.clientIdKey,
                    it
                )
            }
            easyId?.let {
                attributesBuilder.put(
                    AnalyticsKeys.easyIdKey,
                    it
                )
            }
        }

        // Device info is recorded whatever the flag says, for example
        // "DeviceInfo=(os=ANDROID,version=34,model=...,brand=...,manufacturer=...)".
        attributesBuilder.put(
            AnalyticsKeys.deviceInfoKey,
            "DeviceInfo=(os=ANDROID," +
                "version=${Build.VERSION.SDK_INT}," +
                "model=${Build.MODEL}," +
                "brand=${Build.BRAND}," +
                "manufacturer=${Build.MANUFACTURER}" +
                ")"
        )

        span.setAllAttributes(attributesBuilder.build())

        return span
    }

    fun textMapPropagator(): TextMapPropagator {
        // The cast throws ClassCastException if the propagators are any other implementation.
        return (telemetryTracerContainer
            .openTelemetry
            .getPropagators() as DefaultContextPropagators)
            .textMapPropagator
    }

    /** The container this tracer wraps. */
    val container: TelemetryTracerContainer
        get() = telemetryTracerContainer

    /** Whether request and response details may go on the spans. */
    val enabled: Boolean
        get() = telemetryTracerContainer.enabled

    companion object
}
