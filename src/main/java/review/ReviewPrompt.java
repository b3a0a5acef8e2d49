package review;

import app.charge.AppPrefs;
import app.charge.AppPrefs.Manipulator;
import app.charge.AppPrefs.PrefKey;

import android.content.Context;

import base.BaseActivity;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers that count charges and gifts to decide when the in-app review is shown.
 */
public final class ReviewPrompt {

    /**
     * Counts a charge, updates the review flag and stores the last charge time.
     */
    public static void recordCharge(BaseActivity context) {
        AppPrefs prefs = AppPrefs.getInstance(context);
        Manipulator counter = PrefKey.APP_RATE_COUNTER_CHARGE.getManipulator();
        // The stored counter is unboxed as Integer, so a missing or non-integer value fails here.
        counter.set((Integer) counter.get(prefs) + 1, prefs);
        counter.get(prefs);
        // This runs after the increment, so the third charge trips the threshold at once. For
        // example, 2 becomes 3, then both counters reset to 0 and the review flag is set.
        resetRateCounters(context);
        prefs = AppPrefs.getInstance(context);
        PrefKey.LAST_CHARGE_DATETIME.getManipulator().set(System.currentTimeMillis(), prefs);
    }

    /**
     * Counts a gift, updates the review flag and stores the last charge time.
     */
    public static void recordGift(Context context) {
        AppPrefs prefs = AppPrefs.getInstance(context);
        Manipulator counter = PrefKey.APP_RATE_COUNTER_GIFT.getManipulator();
        counter.set((Integer) counter.get(prefs) + 1, prefs);
        counter.get(prefs);
        resetRateCounters(context);
        prefs = AppPrefs.getInstance(context);
        // Gifts write the same last charge time key as charges.
        PrefKey.LAST_CHARGE_DATETIME.getManipulator().set(System.currentTimeMillis(), prefs);
    }

    /**
     * Stores today's date as the last caution date unless the stored one is less than 61 days old.
     */
    @Deprecated
    public static void updateCautionDate(Context context) {
        AppPrefs prefs = AppPrefs.getInstance(context);
        Manipulator lastDate = PrefKey.READ_CAUTION_LAST_DATE.getManipulator();
        if (lastDate.get(prefs) != null) {
            DateFormat format = new SimpleDateFormat("yyyy/MM/dd", Locale.JAPANESE);
            Date lastDateDate;
            try {
                // An unparsable stored date is cleared, and today's date is written below.
                lastDateDate = format.parse((String) lastDate.get(prefs));
            } catch (ParseException e) {
                lastDate.set(null, prefs);
                lastDateDate = null;
            }
            if (lastDateDate != null) {
                Calendar lastDateCalendar = Calendar.getInstance();
                lastDateCalendar.setTime(lastDateDate);
                // The stored date stays valid until one second before 61 days have passed.
                lastDateCalendar.add(Calendar.DATE, 61);
                lastDateCalendar.add(Calendar.SECOND, -1);
                Date finalDateDate = lastDateCalendar.getTime();
                Date curDate = new Date();
                // A stored day D parses to midnight, so it stays current until 23:59:59 on day
                // D+60 and is replaced from day D+61 on.
                if (curDate.before(finalDateDate)) return;
            }
        }
        Date curDate = new Date();
        // Uses the same pattern as the parse above so the stored string can be read back.
        String replaced = new SimpleDateFormat("yyyy/MM/dd", Locale.JAPANESE).format(curDate);
        prefs = AppPrefs.getInstance(context);
        PrefKey.READ_CAUTION_LAST_DATE.getManipulator().set(replaced, prefs);
    }

    public static void resetRateCounters(Context context) {
        AppPrefs prefs = AppPrefs.getInstance(context);
        Manipulator chargeCounter = PrefKey.APP_RATE_COUNTER_CHARGE.getManipulator();
        int charge = (Integer) chargeCounter.get(prefs);
        Manipulator giftCounter = PrefKey.APP_RATE_COUNTER_GIFT.getManipulator();
        int gift = (Integer) giftCounter.get(prefs);
        Manipulator isNeedShowManip = PrefKey.IS_NEED_SHOW_IN_APP_REVIEW.getManipulator();
        Manipulator showCounter = PrefKey.APP_RATE_COUNTER_SHOW.getManipulator();
        // The show counter is only read here, never incremented.
        int show = (Integer) showCounter.get(prefs);
        // Thresholds are 3 charges or 5 gifts. Both counters are reset together, even when the
        // show limit stops the flag.
        if (charge >= 3 || gift >= 5) {
            chargeCounter.set(0, prefs);
            giftCounter.set(0, prefs);
            // The review is requested at most twice.
            if (show >= 2) return;
            // This method only ever sets the flag to true; it never clears it.
            isNeedShowManip.set(true, prefs);
        }
    }
}
