package f.a.a.a;

import org.aspectj.lang.JoinPoint;

import app.crash.ErrorReporter;

/** The onClick advice under the obfuscated name that woven listeners call it by: logs the click's join point. */
public final class a {
    private a() {
    }

    public static void L(JoinPoint joinPoint) {
        ErrorReporter.getInstance().logJoinPoint("onClick", joinPoint);
    }
}
