/*
 * Writes messages to Android's log under one tag, and every public method funnels into
 * logWithLevel. It drops debug-level output unless loggable is set, prefixes that output with the
 * caller's class, method and line, and appends any throwable's stack trace. Messages of 4000
 * characters or more are logged one line per call.
 */
package app.logging2

import android.util.Log
import java.io.PrintWriter
import java.io.StringWriter
import kotlin.math.min

open class TaggedLogger(val tag: String) {
    var loggable = false

    /**
     * Number of stack frames to skip before looking for the caller; callerLocation clamps it into
     * the trace's range and stores the clamped value back.
     */
    var stackOffset = 5

    fun debugWithCause(
        format: String?,
        throwable: Throwable?,
        vararg args: Any?
    ) = logWithLevel(Log.DEBUG, throwable, format, *args)

    fun debug(format: String?, vararg args: Any?) = logWithLevel(Log.DEBUG, null, format, *args)

    fun error(format: String?, vararg args: Any?) = logWithLevel(Log.ERROR, null, format, *args)

    fun callerLocation(): String {
        val stacks = Thread.currentThread().stackTrace
        when {
            stackOffset >= stacks.size -> stackOffset = stacks.size - 1
            stackOffset < 0 -> stackOffset = 0
        }
        var stackElement: StackTraceElement? = null
        for (i in min(stackOffset, stacks.size) until stacks.size) {
            // Skips frames whose class name equals this instance's runtime class, so the first
            // frame outside it is taken.
            if (javaClass.name == stacks[i].className) continue
            stackElement = stacks[i]
            break
        }
        return if (stackElement != null)
            "${stackElement.className}#${stackElement.methodName}:${stackElement.lineNumber} "
        else ""
    }

    @Synchronized
    fun logWithLevel(priority: Int, throwable: Throwable?, format: String?, vararg args: Any?) {
        // This check covers Log.DEBUG and Log.VERBOSE; warn and error always get past it.
        if (priority <= Log.DEBUG && !loggable) return
        val stringWriter = StringWriter(256)
        if (priority <= Log.DEBUG) {
            stringWriter.append(callerLocation())
        }
        // Formatting runs only when there are args, so a format such as "50%" with no args is
        // logged as written.
        stringWriter.append(if (format?.isNotEmpty() == true && args.isNotEmpty()) String.format(format, *args) else format)
        throwable?.let {
            stringWriter.append("\nCaused by: ").also {
                val printWriter = PrintWriter(stringWriter, false)
                printWriter.also {
                    throwable.printStackTrace(it)
                    it.flush()
                }
            }
        }
        val message = stringWriter.toString()
        when {
            message.length < 4000 && priority == Log.ASSERT -> Log.wtf(tag, message)
            message.length < 4000 -> Log.println(priority, tag, message)
            else -> {
                // A single line of 4000 or more characters is still sent whole in one call.
                message.split("\n").forEach { part ->
                    part.lines().forEach { line ->
                        if (priority == Log.ASSERT) Log.wtf(tag, line)
                        else Log.println(priority, tag, line)
                    }
                }
            }
        }
    }

    fun warnWithCause(
        format: String?,
        throwable: Exception?,
        vararg args: Any?
    ) = logWithLevel(Log.WARN, throwable, format, *args)

    fun warn(format: String?, vararg args: Any?) = logWithLevel(Log.WARN, null, format, *args)
}
