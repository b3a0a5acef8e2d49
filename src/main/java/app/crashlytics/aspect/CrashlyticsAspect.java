/*
 * Turns intercepted screen events (activity creation, back presses, view clicks and list-item
 * clicks) into one-line breadcrumb messages for ErrorReporter. A single instance is built in the
 * static initializer and handed out by getInstance and aspectOf, while the logging itself lives in
 * static methods that take an Invocation. Alias methods and logJoinPoint route differently named
 * or generic calls to the same four log methods, and the AspectJ JoinPoint overloads are first
 * converted to an Invocation. Each log method catches failures inside its own try block, so a bad
 * cast or a missing argument does not reach the intercepted call.
 */
package app.crashlytics.aspect;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import reflect.signature.Invocation;

import app.crash.ErrorReporter;

import app.weaving.InitializationException;

/**
 * クラッシュレポート ユーザーアクション記録Aspectクラス
 *
 */
public final class CrashlyticsAspect {

    /**
     * インスタンス生成時例外
     */
    public static final Throwable initError;

    /**
     * インスタンス
     */
    public static final CrashlyticsAspect instance;

    static {
        // Construction failure is kept rather than thrown, so class loading still succeeds; on
        // every path exactly one of initError and instance ends up non-null.
        Throwable t;
        CrashlyticsAspect i;
        try {
            i = new CrashlyticsAspect();
            t = null;
        } catch (Throwable e) {
            t = e;
            i = null;
        }
        initError = t;
        instance = i;
    }

    /**
     * インスタンス取得
     *
     * @return インスタンス
     */
    public static CrashlyticsAspect getInstance() {
        // When construction failed, every call throws InitializationException carrying the stored
        // cause, so the original failure shows up at first use.
        if (instance == null) {
            throw new InitializationException("jp.belvevio.edyapp.android.crashlytics.aspect.CrashlyticsAspect",
                    initError);
        }
        return instance;
    }

    /**
     * インスタンス取得 (AspectJ-style name used by some screens; same as {@link #getInstance()})
     *
     * @return インスタンス
     */
    public static CrashlyticsAspect aspectOf() {
        return getInstance();
    }

    /**
     * アクティビティ処理<br>
     * 各アクティビティが始まる際のonCreate()メソッド実行時に、Activityのクラス名をログ記録。
     *
     * @param jp ジョインポイント
     */
    public static void logOnCreate(Invocation jp) {
        // Catches Throwable, unlike the other log methods, which catch only RuntimeException; a
        // target that is not an Activity throws a ClassCastException that is dropped without
        // logging.
        try {
            Activity target = (Activity) jp.target;

            // Only the onCreate path calls transitionActivity, and it does so before the line is
            // logged.
            ErrorReporter.getInstance().transitionActivity();
            StringBuilder builder = new StringBuilder(1024);
            // getLocalClassName gives the activity's class name relative to the app package, so a
            // line reads like "onCreate - MainActivity".
            builder.append("onCreate - ").append(target.getLocalClassName());
            ErrorReporter.getInstance().log(builder.toString());

        } catch (Throwable e) {
        }
    }

    /**
     * リスナー処理<br>
     * アイテムをクリックした際のonItemClickメソッド実行時に、ActivityのクラスとViewのIDをログ記録。
     *
     * @param jp ジョインポイント
     */
    public static void logOnItemClick(Invocation jp) {
        try {
            // Expects onItemClick's argument order (AdapterView, View, boxed int position); a
            // shorter array or other types throw a RuntimeException that the catch drops, so
            // nothing is logged.
            Object[] args = jp.getArgs();
            Context context = ((AdapterView<?>) args[0]).getContext();
            View view = (View) args[1];
            Integer viewId = view.getId();
            Integer position = (Integer) args[2];

            StringBuilder builder = new StringBuilder(1024);
            builder.append("onItemClick - ");
            // Only an Activity context adds a class name; otherwise the line reads "onItemClick -
            // , View ID:12, Position:3", with nothing before the comma.
            if (context instanceof Activity) {
                builder.append(((Activity) context).getLocalClassName());
            }
            builder.append(", View ID:").append(viewId.toString()).append(
                    ", Position:").append(position.toString());
            ErrorReporter.getInstance().log(builder.toString());

        } catch (RuntimeException e) {
        }
    }

    /**
     * アクティビティ処理<br>
     * 各アクティビティでバックボタンを押した際のonBackPressedメソッド実行時に、Activityのクラス名をログ記録。
     *
     * @param jp ジョインポイント
     */
    public static void logOnBackPressed(Invocation jp) {
        try {
            // A null target passes the cast and then fails on getLocalClassName, so the line is
            // skipped.
            Activity target = (Activity) jp.target;

            StringBuilder builder = new StringBuilder(1024);
            builder.append("onBackPressed - ").append(target.getLocalClassName());
            ErrorReporter.getInstance().log(builder.toString());

        } catch (RuntimeException e) {
        }
    }

    /**
     * リスナー処理<br>
     * ボタンなどのViewをクリックした際のonClickメソッド実行時に、ActivityのクラスとViewのIDをログ記録。
     *
     * @param jp ジョインポイント
     */
    public static void logOnClick(Invocation jp) {
        try {
            Object[] args = jp.getArgs();
            View view = (View) args[0];
            // A view without an ID reports View.NO_ID, so the line ends in "View ID:-1".
            Integer viewId = view.getId();
            Context context = view.getContext();

            StringBuilder builder = new StringBuilder(1024);
            builder.append("onClick - ");
            if (context instanceof Activity) {
                builder.append(((Activity) context).getLocalClassName());
            }
            builder.append(", View ID:").append(viewId.toString());
            ErrorReporter.getInstance().log(builder.toString());

        } catch (RuntimeException e) {
        }
    }

    // Bridges: other screens' woven code calls this aspect under these names.

    public static void logClick(Invocation jp) {
        logOnClick(jp);
    }

    public static void beforeOnClick(Invocation jp) {
        logOnClick(jp);
    }

    public static void beforeOnCreate(Invocation jp) {
        logOnCreate(jp);
    }

    public static void logActivityCreate(Invocation jp) {
        logOnCreate(jp);
    }

    public static void beforeBackPressed(Invocation jp) {
        logOnBackPressed(jp);
    }

    public static void onBackPressed(Invocation jp) {
        logOnBackPressed(jp);
    }

    public static void logItemClick(Invocation jp) {
        logOnItemClick(jp);
    }

    /** Picks the log line by the woven method's name (onClick, onItemClick, onBackPressed, else onCreate). */
    public static void logJoinPoint(Invocation jp) {
        // method stays null when the signature is not an InvocationTarget or its member is not a
        // MemberSignature; null, like any unmatched name, falls through to logOnCreate.
        String method = null;
        if (jp.signature instanceof Invocation.InvocationTarget) {
            Object member = ((Invocation.InvocationTarget) jp.signature).member;
            if (member instanceof reflect.signature.MemberSignature) {
                method = ((reflect.signature.MemberSignature) member).name;
            }
        }
        if ("onClick".equals(method)) {
            logOnClick(jp);
        } else if ("onItemClick".equals(method)) {
            logOnItemClick(jp);
        } else if ("onBackPressed".equals(method)) {
            logOnBackPressed(jp);
        } else {
            logOnCreate(jp);
        }
    }

    // Screens woven with the AspectJ runtime pass its join points; they are read the same way.

    private static Invocation toInvocation(org.aspectj.lang.JoinPoint jp) {
        // The signature slot is left null because the log methods read only target and args; these
        // overloads call the log methods directly, since logJoinPoint would choose onCreate for a
        // null signature.
        return new Invocation(null, jp.getTarget(), jp.getThis(), jp.getArgs());
    }

    public static void logClick(org.aspectj.lang.JoinPoint jp) {
        logOnClick(toInvocation(jp));
    }

    public static void beforeOnClick(org.aspectj.lang.JoinPoint jp) {
        logOnClick(toInvocation(jp));
    }

    public static void logActivityCreate(org.aspectj.lang.JoinPoint jp) {
        logOnCreate(toInvocation(jp));
    }

    public static void beforeOnCreate(org.aspectj.lang.JoinPoint jp) {
        logOnCreate(toInvocation(jp));
    }
}
