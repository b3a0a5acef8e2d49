/*
 * Schedules WorkManager work for the auto-charge and minimum-balance notification jobs and records
 * each job's next expected run time as a "yyyyMMdd HH:mm:ss" string in app preferences. ChargeJob
 * maps each job kind to a priority, a periodic flag, a delay or period, tags, a worker class and a
 * preference key (NEXT_ALARM_AC for the auto-charge kinds, NEXT_ALARM_SC for the notification
 * kinds). scheduleIfNeeded is the decision point: a failed run goes to cancelJob, already-running
 * work under the job's tag is only re-checked against its stored estimate, and otherwise enqueue
 * is called. enqueue builds the request, stores the new estimate when the operation has not
 * already failed, then calls syncState.
 */
package autocharge.schedule;

import app.charge.AppPrefs;
import app.charge.AppUtils;
import app.charge.WorkScheduler;

import app.format.DateFormatter;

import android.content.Context;

import androidx.work.Data;
import androidx.work.ListenableWorker;

import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.logic.autocharge.AutoChargeWorker;
import jp.belvevio.edyapp.android.logic.sorosoro.SoroSoroNotificationWorker;

import androidx.work.Logger;
import androidx.work.OneTimeWorkRequest;
import androidx.work.Operation;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

/**
 * 自動チャージJob管理クラス
 */
public final class ChargeScheduler {

    /**
     * ADVANCE_TIME_MSEC
     */
    private static final long ADVANCE_TIME_MSEC = 10000L;

    /**
     * JobType
     */
    public enum ChargeJob {
        /**
         * 次月自動チャージ
         */
        AUTO_CHARGE_NEXT_MONTH(false, 4),

        /**
         * 1日後自動チャージ
         */
        AUTO_CHARGE_1DAY_LATER(false, 3),

        /**
         * 自動チャージ
         */
        AUTO_CHARGE(false, 2),

        /**
         * 自動チャージ定期
         */
        AUTO_CHARGE_PERIODIC(true, 2),

        /**
         * 最低残高通知
         */
        MINIMUM_BALANCE_NOTIFICATION(false, 1),

        /**
         * 最低残高通知定期
         */
        MINIMUM_BALANCE_NOTIFICATION_PERIODIC(true, 1),

        /**
         * デフォルトWork
         */
        UNKNOWN(false, 0);

        /**
         * Chooses between a PeriodicWorkRequest and a OneTimeWorkRequest in enqueue.
         */
        private final boolean isRepeating;
        /**
         * Compared with AUTO_CHARGE's priority of 2 in scheduleIfNeeded; only
         * AUTO_CHARGE_NEXT_MONTH (4) and AUTO_CHARGE_1DAY_LATER (3) exceed it.
         */
        private final int priority;

        ChargeJob(final boolean isRepeating, final int priority) {

            this.isRepeating = isRepeating;
            this.priority = priority;
        }

        /**
         * The constant's name; it serves as the tag for the one-time jobs, as the WORKTYPE input
         * value and as the key getWorkType matches against.
         */
        public String getName() {
            return this.toString();
        }

        public int getPriority() {
            return this.priority;
        }

        public boolean isPeriodic() {
            return this.isRepeating;
        }

        /**
         * JobTypeを取得します。
         *
         * @param name Job名
         * @return JobType
         */
        public static ChargeJob getWorkType(final String name) {

            // Linear scan over the constants; a null name equals no constant, so it ends in the
            // exception below.
            for (final ChargeJob type : ChargeJob.values()) {

                if (type.getName().equals(name)) {

                    return type;
                }
            }

            throw new IllegalArgumentException("unknown name :" + name);
        }

        /**
         * The job of a platform job id (EdyAppJobService): the id is the job's position in this enum; any other
         * id is UNKNOWN.
         */
        public static ChargeJob fromId(final int id) {
            final ChargeJob[] jobs = ChargeJob.values();
            // Maps by declaration position: 0 gives AUTO_CHARGE_NEXT_MONTH and 6 gives UNKNOWN,
            // while 7 or -1 fall back to UNKNOWN, so reordering the constants changes which job an
            // id selects.
            return id >= 0 && id < jobs.length ? jobs[id] : UNKNOWN;
        }

        /**
         * 次回予定をクリアします。
         *
         * @param context {@link Context}
         */
        public void clearNextEstimatedSchedule(final Context context) {

            // An empty string is the marker getNextEstimatedSchedule and scheduleIfNeeded treat as
            // having no schedule.
            saveScheduleToPreference(context, "");
        }

        /**
         * 設定されたJobスケジュールで次回起動時間を算出します。<br> 指定Jobの起動周期に応じて算出方法が異なります。
         *
         * @param context {@link Context}
         * @return Interval
         */
        public Interval getInterval(final Context context) {

            Interval interval;

            switch (ChargeJob.this) {
                case AUTO_CHARGE_NEXT_MONTH:
                    // Milliseconds until the same time of day on the 1st of next month.
                    interval = new Interval(getTimeUntilStartOfNextMonth(), TimeUnit.MILLISECONDS);
                    break;
                case AUTO_CHARGE_1DAY_LATER:
                    interval = new Interval(getTimeUntilCreditCardUnlock(), TimeUnit.MILLISECONDS);
                    break;
                case AUTO_CHARGE:
                case MINIMUM_BALANCE_NOTIFICATION:
                    // Fixed 5-minute delay for the one-time jobs.
                    interval = new Interval(300000L, TimeUnit.MILLISECONDS);
                    break;
                case AUTO_CHARGE_PERIODIC:
                case MINIMUM_BALANCE_NOTIFICATION_PERIODIC:
                    // The resource string is read as minutes, so "15" gives 900000 ms; a
                    // non-numeric value throws NumberFormatException.
                    interval = new Interval(
                            Integer.parseInt(context.getString(R.string.configuration_periodic_interval)) * 60000L,
                            TimeUnit.MILLISECONDS
                    );
                    break;
                default:
                    // UNKNOWN gets no delay.
                    interval = new Interval(0L, TimeUnit.MILLISECONDS);
            }
            return interval;
        }

        /**
         * Jobに対応したTagを取得します。
         *
         * @return Tag
         */
        public String getTag() {

            String tag = null;

            // Periodic variants reuse the tag of their one-time counterpart, so a running-task
            // check by tag finds either variant; UNKNOWN yields null.
            switch (ChargeJob.this) {
                case AUTO_CHARGE_NEXT_MONTH:
                case AUTO_CHARGE_1DAY_LATER:
                case AUTO_CHARGE:
                case MINIMUM_BALANCE_NOTIFICATION:
                    tag = this.getName();
                    break;
                case AUTO_CHARGE_PERIODIC:
                    tag = ChargeScheduler.ChargeJob.AUTO_CHARGE.getName();
                    break;
                case MINIMUM_BALANCE_NOTIFICATION_PERIODIC:
                    tag = ChargeScheduler.ChargeJob.MINIMUM_BALANCE_NOTIFICATION.getName();
                    break;
                default:
            }

            return tag;
        }

        /**
         * Jobに対応したTagSetを取得します。
         *
         * @return TagSet
         */
        public Set<String> getTags() {

            // Each set holds a group tag shared by its whole family plus the job's own tag;
            // UNKNOWN yields an empty set.
            Set<String> tags = new HashSet<>();

            switch (ChargeJob.this) {
                case AUTO_CHARGE_NEXT_MONTH:
                case AUTO_CHARGE_1DAY_LATER:
                case AUTO_CHARGE:
                case AUTO_CHARGE_PERIODIC:
                    tags.add("TAG_AUTO_CHARGE");
                    tags.add(this.getTag());
                    break;
                case MINIMUM_BALANCE_NOTIFICATION:
                case MINIMUM_BALANCE_NOTIFICATION_PERIODIC:
                    tags.add("TAG_MINIMUM_BALANCE_NOTIFICATION");
                    tags.add(this.getTag());
                    break;
                default:
                    break;
            }
            return tags;
        }

        /**
         * Jobに対応したWorkerを取得します。
         *
         * @return {@link ListenableWorker}
         */
        public Class<? extends ListenableWorker> getWorkerClass() {

            Class<? extends ListenableWorker> workerClass = null;

            switch (ChargeJob.this) {
                case AUTO_CHARGE_NEXT_MONTH:
                case AUTO_CHARGE_1DAY_LATER:
                case AUTO_CHARGE:
                case AUTO_CHARGE_PERIODIC:
                    workerClass = AutoChargeWorker.class;
                    break;
                case MINIMUM_BALANCE_NOTIFICATION:
                case MINIMUM_BALANCE_NOTIFICATION_PERIODIC:
                    workerClass = SoroSoroNotificationWorker.class;
                    break;
                default:
            }

            return workerClass;
        }

        /**
         * 設定されたJobスケジュールを元に次回の起動時間を算出、設定します。
         *
         * @param context {@link Context}
         */
        public void setNextEstimatedSchedule(final Context context) {

            setNextEstimatedSchedule(context, 0L);
        }

        /**
         * 設定されたJobスケジュールを元に次回の起動時間を算出、設定します。
         *
         * @param context {@link Context}
         * @param adjust  調整値
         */
        public void setNextEstimatedSchedule(final Context context, final long adjust) {

            // Next run = now + interval + adjust; for AUTO_CHARGE at 10:00:00.500 with adjust 0
            // this is 10:05:00.500, stored as "... 10:05:00" because the format drops
            // milliseconds.
            final long current = System.currentTimeMillis();
            final Interval interval = this.getInterval(context);
            final long nextTime =
                    TimeUnit.MILLISECONDS.convert(interval.duration, interval.unit) + current + adjust;
            final String formatted =
                    DateFormatter.getFormat("yyyyMMdd HH:mm:ss").format(Long.valueOf(nextTime));

            saveScheduleToPreference(context, formatted);

            this.getName();
        }

        /**
         * {@link Context}から次回予定を取得します。
         *
         * @param context {@link Context}
         * @return String
         */
        public String getNextEstimatedSchedule(final Context context) {

            // Reading the estimate also clears it when the owning feature is off or suspended, so
            // callers never see a time for work that should not run.
            final AppPrefs prefs = AppPrefs.getInstance(context);

            final boolean isNoAutoCharge =
                    !(Boolean) AppPrefs.PrefKey.AUTO_CHARGE_FLAG.getManipulator().get(prefs);

            final boolean isSuspendedAutoCharge =
                    (Boolean) AppPrefs.PrefKey.AC_SUSPEND_FLAG.getManipulator().get(prefs);

            final boolean isNoSoroSoro =
                    !(Boolean) AppPrefs.PrefKey.CHARGE_NOTIFICATION_EXECUTE_FLAG.getManipulator().get(prefs);

            String nextEstimatedSchedule = "";

            switch (ChargeJob.this) {
                case AUTO_CHARGE_NEXT_MONTH:
                case AUTO_CHARGE_1DAY_LATER:
                case AUTO_CHARGE:
                case AUTO_CHARGE_PERIODIC:
                    nextEstimatedSchedule = (String) AppPrefs.PrefKey.NEXT_ALARM_AC
                            .getManipulator()
                            .get(prefs);

                    // Clears only a non-empty value, so preferences are not rewritten when already
                    // empty.
                    if ((isNoAutoCharge
                            || isSuspendedAutoCharge)
                            && !AppUtils.isEmpty(nextEstimatedSchedule)) {

                        clearNextEstimatedSchedule(context);

                        nextEstimatedSchedule = "";
                    }
                    break;

                case MINIMUM_BALANCE_NOTIFICATION:
                case MINIMUM_BALANCE_NOTIFICATION_PERIODIC:
                    // Notification kinds read and clear their own key independently of the
                    // auto-charge flags.
                    nextEstimatedSchedule =
                            (String) AppPrefs.PrefKey.NEXT_ALARM_SC.getManipulator().get(prefs);

                    if (isNoSoroSoro && !AppUtils.isEmpty(nextEstimatedSchedule)) {

                        clearNextEstimatedSchedule(context);

                        nextEstimatedSchedule = "";
                    }
                    break;
                default:
            }
            return nextEstimatedSchedule;
        }

        /**
         * Adds one calendar day rather than a fixed 86400000 ms, so across a daylight-saving
         * change the result is 23 or 25 hours.
         */
        private long getTimeUntilCreditCardUnlock() {

            long currentTimeMillis = System.currentTimeMillis();
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(currentTimeMillis);

            calendar.add(Calendar.DAY_OF_MONTH, 1);
            return calendar.getTimeInMillis() - currentTimeMillis;
        }

        private long getTimeUntilStartOfNextMonth() {

            long currentTimeMillis = System.currentTimeMillis();
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(currentTimeMillis);

            // Month is added before the day is set, keeping the time of day: 15 March 14:30 gives
            // 1 April 14:30, and 31 January first becomes end of February, then 1 February.
            calendar.add(Calendar.MONTH, 1);
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            return calendar.getTimeInMillis() - currentTimeMillis;
        }

        /**
         * Writes to the key of the job's family; UNKNOWN writes nothing.
         */
        private void saveScheduleToPreference(final Context context, final String formatted) {

            final AppPrefs prefs = AppPrefs.getInstance(context);

            switch (ChargeJob.this) {
                case AUTO_CHARGE_NEXT_MONTH:
                case AUTO_CHARGE_1DAY_LATER:
                case AUTO_CHARGE:
                case AUTO_CHARGE_PERIODIC:
                    AppPrefs.PrefKey.NEXT_ALARM_AC.getManipulator().put(formatted, prefs);
                    break;
                case MINIMUM_BALANCE_NOTIFICATION:
                case MINIMUM_BALANCE_NOTIFICATION_PERIODIC:
                    AppPrefs.PrefKey.NEXT_ALARM_SC.getManipulator().put(formatted, prefs);
                    break;
                default:
            }
        }

        /**
         * 周期設定。
         */
        public static final class Interval extends WorkScheduler.Timeout {

            public Interval(final long duration, final TimeUnit unit) {

                super(duration, unit);
            }
        }
    }

    /**
     * Only static members are used, so no instances are created.
     */
    private ChargeScheduler() {

    }

    /**
     * JobTypeで指定したJobをキャンセルします。
     *
     * @param context   {@link Context}
     * @param chargeJob JobType
     */
    public static void cancelJob(
            final Context context,
            final ChargeJob chargeJob) {

        // A null job is ignored.
        if (chargeJob == null) {
            return;
        }

        // Acts only when work under the job's tag is running: the tag is handed to
        // WorkScheduler.enqueueTask and the stored estimate is cleared.
        if (WorkScheduler.hasRunningTasks(chargeJob.getTag())) {

            chargeJob.getName();

            WorkScheduler.enqueueTask(chargeJob.getTag());
            chargeJob.clearNextEstimatedSchedule(context);
        }
    }

    /**
     * chargeFlgを読み取ります。
     *
     * @param prefs     {@link AppPrefs}
     * @param chargeJob JobType
     */
    public static void readChargeFlags(
            final AppPrefs prefs,
            final ChargeJob chargeJob) {

        // The casts require these preferences to hold Boolean and Integer values; a null value
        // would throw NullPointerException on unboxing.
        final boolean flgAc = (Boolean) AppPrefs.PrefKey.AUTO_CHARGE_FLAG.getManipulator().get(prefs);
        final boolean flgSus = (Boolean) AppPrefs.PrefKey.AC_SUSPEND_FLAG.getManipulator().get(prefs);
        final int threshold = (Integer) AppPrefs.PrefKey.AC_THRESHOLD.getManipulator().get(prefs);
        final boolean flgSc = (Boolean) AppPrefs.PrefKey.CHARGE_NOTIFICATION_EXECUTE_FLAG
                .getManipulator()
                .get(prefs);

        chargeJob.getName();
    }

    /**
     * 状態を更新します。
     *
     * @param context   {@link Context}
     * @param chargeJob JobType
     */
    public static void syncState(final Context context, final ChargeJob chargeJob) {

        final AppPrefs prefs = AppPrefs.getInstance(context);

        chargeJob.getName();

        // Calling the getter on one member of each family clears stale estimates in both
        // preference keys whenever the matching feature is off, whichever job triggered the sync.
        ChargeJob.AUTO_CHARGE_PERIODIC.getNextEstimatedSchedule(context);
        ChargeJob.MINIMUM_BALANCE_NOTIFICATION.getNextEstimatedSchedule(context);

        AppPrefs.PrefKey.AUTO_CHARGE_FLAG.getManipulator().get(prefs);
        AppPrefs.PrefKey.CHARGE_NOTIFICATION_EXECUTE_FLAG.getManipulator().get(prefs);
    }

    /**
     * Job情報を元にTagSetを更新します。
     *
     * @param context   {@link Context}
     * @param chargeJob JobType
     */
    public static void rescheduleAll(final Context context, final ChargeJob chargeJob) {

        // Every tag of the job, shared group tag included, is passed to WorkScheduler.enqueueTask
        // before a new request is built.
        for (String val : chargeJob.getTags()) {
            WorkScheduler.enqueueTask(val);
        }

        enqueue(context, chargeJob);
    }

    /**
     * Jobの登録及び起動を行います。
     *
     * @param context   {@link Context}
     * @param chargeJob JobType
     */
    public static void enqueue(
            final Context context,
            final ChargeJob chargeJob) {

        // Input data carries the job name, so the worker can recover the job with getWorkType,
        // plus the creation time and the estimate stored before this call; it is read here, before
        // setNextEstimatedSchedule overwrites it below.
        final HashMap<String, Object> vals = new HashMap<>();
        vals.put("WORKTYPE", chargeJob.getName());
        vals.put("KEY_JOB_TIMESTAMP", System.currentTimeMillis());
        vals.put("KEY_JOB_LAST_ESTIMATED_TIME_STRING",
                chargeJob.getNextEstimatedSchedule(context));
        final Data data = new Data(vals);
        Data.toByteArrayInternal(data);

        final Operation operation;

        if (chargeJob.isPeriodic()) {

            final Class<? extends ListenableWorker> workerClass = chargeJob.getWorkerClass();
            final ChargeJob.Interval interval = chargeJob.getInterval(context);
            final Set<String> tags = chargeJob.getTags();
            "setPeriodicWork start ".concat(workerClass.getName());
            final WorkManager workManager = WorkManager.getInstance(context);
            // Period and flex are clamped to WorkManager's minimums: a resource value of "10"
            // gives 600000 ms, which is raised to 900000, and with a 300000 ms flex the work may
            // run in the last 5 minutes of each 15-minute period.
            long intervalMillis = interval.unit.toMillis(interval.duration);
            long flexMillis = 300000L;
            final long requestedFlexMillis = TimeUnit.MILLISECONDS.toMillis(300000L);

            // clamp to the minimum periodic interval and flex
            if (intervalMillis < 900000L) {
                Logger.get().warning("ChargeScheduler", "Interval duration lesser than minimum allowed value; Changed to 900000");
                intervalMillis = 900000L;
            }
            // The requested flex is fixed at 300000, so it always passes this check and becomes
            // the flex.
            if (requestedFlexMillis < 300000L) {
                Logger.get().warning("ChargeScheduler", "Flex duration lesser than minimum allowed value; Changed to 300000");
            } else {
                flexMillis = requestedFlexMillis;
            }
            // Flex may not exceed the period; after the clamp above the period is at least 900000,
            // so a 300000 flex fits.
            if (flexMillis > intervalMillis) {
                Logger.get().warning("ChargeScheduler", "Flex duration greater than interval duration; Changed to " + intervalMillis);
                flexMillis = intervalMillis;
            }
            final PeriodicWorkRequest.Builder builder = new PeriodicWorkRequest.Builder(workerClass, intervalMillis, TimeUnit.MILLISECONDS, flexMillis, TimeUnit.MILLISECONDS);
            builder.setInputData(data);
            if (tags != null) {
                for (String tag : tags) {
                    builder.addTag(tag);
                }
            }
            operation = workManager.enqueue(builder.build());
        } else {

            final Class<? extends ListenableWorker> workerClass = chargeJob.getWorkerClass();
            final ChargeJob.Interval interval = chargeJob.getInterval(context);
            final Set<String> tags = chargeJob.getTags();
            "setOneTimeWork start ".concat(workerClass.getName());
            final WorkManager workManager = WorkManager.getInstance(context);
            // A one-time job's interval is its initial delay, so AUTO_CHARGE runs no sooner than 5
            // minutes after enqueue.
            final OneTimeWorkRequest.Builder builder =
                    new OneTimeWorkRequest.Builder(workerClass).setInitialDelay(interval.duration, interval.unit);
            builder.setInputData(data);
            if (tags != null) {
                for (String tag : tags) {
                    builder.addTag(tag);
                }
            }
            operation = workManager.enqueue(builder.build());
        }

        boolean requestSuccess;

        // The LiveData value is read right after enqueue, so only a state already set to FAILURE
        // counts as failure; a pending or in-progress operation counts as success.
        if (operation.getState().getValue() instanceof Operation.State.FAILURE) {
            chargeJob.getName();
            requestSuccess = false;
        } else {
            chargeJob.getName();
            requestSuccess = true;
        }

        if (requestSuccess) {
            // The new estimate is computed from the current time with the same interval just
            // requested, so it matches the scheduled delay to within milliseconds.
            chargeJob.setNextEstimatedSchedule(context);
        }

        // State is synchronised whether or not the request succeeded.
        syncState(context, chargeJob);
    }

    /**
     * 予約を行います。
     *
     * @param context   {@link Context}
     * @param chargeJob JobType
     * @param isSuccess 成否
     */
    public static void scheduleIfNeeded(
            final Context context,
            final ChargeJob chargeJob,
            final boolean isSuccess) {

        // A failed run is not rescheduled; its work is handled by cancelJob instead.
        if (!isSuccess) {

            cancelJob(context, chargeJob);
            return;
        }

        chargeJob.getName();

        final String tag = chargeJob.getTag();

        // Checked by getTag, so for example AUTO_CHARGE_PERIODIC counts as running when one-time
        // AUTO_CHARGE work is.
        final boolean hasRunningTask = WorkScheduler.hasRunningTasks(tag);

        if (hasRunningTask) {

            boolean isNeedReset = false;

            final String nextEstimatedSchedule = chargeJob.getNextEstimatedSchedule(context);

            // With no stored estimate there is nothing to compare, so no reset occurs.
            if (!AppUtils.isEmpty(nextEstimatedSchedule)) {

                try {

                    final long currentTimeMillis = System.currentTimeMillis();

                    final ChargeJob.Interval interval = chargeJob.getInterval(context);

                    // Example: a 5-minute interval at 10:00:00 gives 10:05:00; against a stored
                    // 10:02:00 the difference is 180000 ms ≥ 10000, so a reset is needed, while a
                    // stored 10:04:55 gives 5000 ms and none.
                    final long result = currentTimeMillis
                            + TimeUnit.MILLISECONDS.convert(interval.duration, interval.unit);

                    if ((result
                            - DateFormatter.getFormat("yyyyMMdd HH:mm:ss")
                            .parse(nextEstimatedSchedule)
                            .getTime()) >= ADVANCE_TIME_MSEC) {
                        isNeedReset = true;
                    }

                } catch (Exception e) {
                    // An unparseable stored estimate is treated as not needing a reset.
                    isNeedReset = false;
                }
            }

            if (isNeedReset) {

                // In this branch a reset only synchronises state; no new work is enqueued.
                syncState(context, chargeJob);
            }
            chargeJob.getName();

        } else {

            // AUTO_CHARGE is the reference job; its tag also covers AUTO_CHARGE_PERIODIC work.
            final ChargeJob defaultJob = ChargeJob.AUTO_CHARGE;

            final boolean scRunning =
                    WorkScheduler.hasRunningTasks(defaultJob.getTag());

            // Only higher-priority jobs, the next-month and one-day-later charges, displace
            // running AUTO_CHARGE work; jobs of equal or lower priority enqueue alongside it.
            if (chargeJob.getPriority() > defaultJob.getPriority() && scRunning) {

                chargeJob.getName();
                cancelJob(context, defaultJob);
            }
            // Runs whether or not the lower-priority work was cancelled.
            enqueue(context, chargeJob);
        }
    }
}
