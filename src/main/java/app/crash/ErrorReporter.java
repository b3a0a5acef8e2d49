package app.crash;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * エラーレポーター<br>
 * The app's one error reporter (written for the project; the first commit only imports it, under several package
 * spellings that all point here). It keeps what the app reports in memory for the running process and writes it to
 * the log:
 * <ul>
 * <li>non-fatal errors given to {@link #report}, {@link #record}, {@link #recordException}, {@link #recordError},</li>
 * <li>breadcrumb lines given to {@link #log} (screen transitions, clicks, back presses from CrashlyticsAspect),</li>
 * <li>custom keys (card number, IDm) given to {@link #setCustomKey}, attached to every later report,</li>
 * <li>after {@link #prepare}, uncaught exceptions of the process (recorded as fatal, then handed on).</li>
 * </ul>
 */
public final class ErrorReporter {

    private static final String TAG = "ErrorReporter";

    /** 保持するレポートの上限 */
    static final int MAX_REPORTS = 64;

    /** 保持するログ行の上限 */
    static final int MAX_LOG_LINES = 64;

    /** インスタンス (Kotlin callers read it as {@code ErrorReporter.instance}) */
    public static final ErrorReporter instance = new ErrorReporter();

    /** One reported error, with the breadcrumbs and keys that stood when it was reported. */
    public static final class Report {
        public final Throwable throwable;
        public final boolean fatal;
        public final long time;
        public final List<String> logs;
        public final Map<String, String> customKeys;

        Report(Throwable throwable, boolean fatal, long time, List<String> logs, Map<String, String> customKeys) {
            this.throwable = throwable;
            this.fatal = fatal;
            this.time = time;
            this.logs = Collections.unmodifiableList(logs);
            this.customKeys = Collections.unmodifiableMap(customKeys);
        }
    }

    private final List<Report> reports = new ArrayList<>();
    private final List<String> logs = new ArrayList<>();
    private final Map<String, String> customKeys = new LinkedHashMap<>();
    private int activityTransitions;
    private int serviceStarts;
    private boolean prepared;

    private ErrorReporter() {
    }

    /** @return インスタンス */
    public static ErrorReporter getInstance() {
        return instance;
    }

    /** @return インスタンス */
    public static ErrorReporter get() {
        return instance;
    }

    /** @return インスタンス */
    public static ErrorReporter instance() {
        return instance;
    }

    /**
     * 準備処理<br>
     * Installs (once per process) a handler that records an uncaught exception as a fatal report before the
     * previous handler ends the process.
     */
    public synchronized void prepare() {
        if (prepared) {
            return;
        }
        prepared = true;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                add(throwable, true);
                if (previous != null) {
                    previous.uncaughtException(thread, throwable);
                }
            }
        });
    }

    /** @return whether {@link #prepare} has run */
    public synchronized boolean isPrepared() {
        return prepared;
    }

    /** 非致命的エラーを記録する */
    public void report(Throwable throwable) {
        add(throwable, false);
    }

    /** 非致命的エラーを記録する */
    public void record(Throwable throwable) {
        add(throwable, false);
    }

    /** 非致命的エラーを記録する */
    public void recordException(Throwable throwable) {
        add(throwable, false);
    }

    /** 非致命的エラーを記録する */
    public void recordError(Throwable throwable) {
        add(throwable, false);
    }

    /** ログ (breadcrumb) を記録する */
    public synchronized void log(String message) {
        String line = String.valueOf(message);
        logs.add(line);
        while (logs.size() > MAX_LOG_LINES) {
            logs.remove(0);
        }
        Log.d(TAG, line);
    }

    /**
     * An advised method ran (a screen's onCreate, a click, a back press): logs "{@code what} - {@code joinPoint}"
     * (the join point's text names the method, e.g. "execution(Start.onCreate(..))"). A screen creation also counts
     * as an activity transition.
     */
    public void logJoinPoint(String what, Object joinPoint) {
        if ("onCreate".equals(what)) {
            transitionActivity();
        }
        log(what + " - " + joinPoint);
    }

    /** 以降のレポートに付けるキーを設定する (null の値はキーを消す) */
    public synchronized void setCustomKey(String key, String value) {
        if (key == null) {
            return;
        }
        if (value == null) {
            customKeys.remove(key);
        } else {
            customKeys.put(key, value);
        }
    }

    /** アクティビティ遷移を記録する */
    public synchronized void transitionActivity() {
        activityTransitions++;
        customKeys.put("ActivityTransitions", String.valueOf(activityTransitions));
    }

    /** サービス起動を記録する */
    public synchronized void recordServiceStart() {
        serviceStarts++;
        customKeys.put("ServiceStarts", String.valueOf(serviceStarts));
        log("service start #" + serviceStarts);
    }

    private synchronized void add(Throwable throwable, boolean fatal) {
        if (throwable == null) {
            throwable = new NullPointerException("null reported to ErrorReporter");
        }
        reports.add(new Report(throwable, fatal, System.currentTimeMillis(), new ArrayList<>(logs),
                new LinkedHashMap<>(customKeys)));
        while (reports.size() > MAX_REPORTS) {
            reports.remove(0);
        }
        StringWriter trace = new StringWriter();
        throwable.printStackTrace(new PrintWriter(trace));
        Log.w(TAG, (fatal ? "fatal " : "non-fatal ") + customKeys + "\n" + trace);
    }

    /** @return the reports kept so far, oldest first */
    public synchronized List<Report> getReports() {
        return new ArrayList<>(reports);
    }

    /** @return the breadcrumb lines kept so far, oldest first */
    public synchronized List<String> getLogs() {
        return new ArrayList<>(logs);
    }

    /** @return the custom keys now set */
    public synchronized Map<String, String> getCustomKeys() {
        return new LinkedHashMap<>(customKeys);
    }

    /** @return how many activity transitions were recorded */
    public synchronized int getActivityTransitions() {
        return activityTransitions;
    }

    /** @return how many service starts were recorded */
    public synchronized int getServiceStarts() {
        return serviceStarts;
    }

    /** Forgets every report, log line and key (a new session). */
    public synchronized void clear() {
        reports.clear();
        logs.clear();
        customKeys.clear();
        activityTransitions = 0;
        serviceStarts = 0;
    }
}
