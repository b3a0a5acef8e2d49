package tracking;

import advice.ClickAdvice;
import backpress.BackPressAspect;
import lifecycle.ActivityCreateAspect;
import reflect.invocation.MemberInfo;
import reflect.signature.Invocation;
import reflect.signature.MemberSignature;

/**
 * Advice run at the start of a woven method: an onClick is logged as a tap (ClickAdvice), an
 * onBackPressed as a back press (BackPressAspect), anything else (onCreate...) as a screen start
 * (ActivityCreateAspect).
 */
public final class TraceHelper {

    private TraceHelper() {
    }

    public static void trace(Invocation jp) {
        String method = null;
        if (jp.signature instanceof Invocation.InvocationTarget) {
            MemberInfo member = ((Invocation.InvocationTarget) jp.signature).member;
            if (member instanceof MemberSignature) {
                method = ((MemberSignature) member).name;
            }
        }
        if ("onClick".equals(method)) {
            ClickAdvice.beforeClick(jp);
        } else if ("onBackPressed".equals(method)) {
            BackPressAspect.beforeBackPressed(jp);
        } else {
            ActivityCreateAspect.beforeOnCreate(jp);
        }
    }

    public static void traceOnCreate(Invocation jp) {
        trace(jp);
    }

    public static void traceCreate(Invocation jp) {
        trace(jp);
    }

    public static void traceLifecycle(Invocation jp) {
        trace(jp);
    }

    public static void beforeExecution(Invocation jp) {
        trace(jp);
    }

    public static void begin(Invocation jp) {
        trace(jp);
    }

    public static void logEntry(Invocation jp) {
        trace(jp);
    }

    /** String joining as compiled Kotlin does it: a null part is written as "null". */
    public static String concat(String first, Object second) {
        return first + second;
    }
}
