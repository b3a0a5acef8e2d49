/*
 * Validates a date picked across three spinners holding year, month and day strings, and rejects
 * dates that do not exist or fall after a reference date given as yyyy/MM/dd. isValid builds a
 * non-lenient Calendar from the selections, parses the reference date, compares the two, and
 * reports NOT_DATETIME or AFTER_NOWDATE to the listener when asked.
 */
package form.validation;

import app.format.DateFormatter;
import app.input.validation.ResultListener;
import app.input.validation.ValidationError;
import app.input.validation.Validatable;

import android.widget.Spinner;

import java.text.DateFormat;
import java.util.Calendar;

public final class DateSpinnerValidator implements Validatable {
    public final Spinner yearSpinner;
    public final Spinner monthSpinner;
    public final Spinner daySpinner;
    public final ResultListener listener;
    public final String referenceDate;

    public DateSpinnerValidator(Spinner yearSpinner, Spinner monthSpinner, Spinner daySpinner, String referenceDate, MultiSpinnerErrorView listener) {
        super();
        this.yearSpinner = yearSpinner;
        this.monthSpinner = monthSpinner;
        this.daySpinner = daySpinner;
        this.referenceDate = referenceDate;
        this.listener = listener;
    }

    @Override
    public boolean isValid(boolean callListener) {
        boolean valid = true;
        ValidationError error = ValidationError.NO_ERROR;
        String year = (String) yearSpinner.getSelectedItem();
        String month = (String) monthSpinner.getSelectedItem();
        String day = (String) daySpinner.getSelectedItem();

        boolean isExistingDate = true;
        boolean isExceededToday = false;

        final DateFormat format = DateFormatter.getFormat("yyyy/MM/dd");
        // 入力日付と基準日付のカレンダー
        Calendar cal = Calendar.getInstance();
        Calendar referenceCal = Calendar.getInstance();
        try {
            cal.setLenient(false);
            // Non-lenient mode makes getTime check the fields, so 2023/02/30 throws and sets
            // isExistingDate to false; a non-numeric selection fails in parseInt and reaches the
            // same catch.
            cal.set(Calendar.YEAR, Integer.parseInt(year));
            cal.set(Calendar.MONTH, Integer.parseInt(month)-1);
            cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day));
            cal.getTime();
            format.format(cal.getTime());
        } catch (Exception e) {
            isExistingDate = false;
        }

        try {
            referenceCal.setLenient(false);
            referenceCal.setTime(format.parse(referenceDate));
            format.format(referenceCal.getTime());
        } catch (Exception ex) {
            // An unparsable reference date fails validation outright, and the listener is not
            // told.
            return false;
        }

        try {
            // With the input at hour 1 and the reference at hour 2, the same calendar day never
            // counts as later, so only a strictly later date sets isExceededToday. For example,
            // 2024/05/10 against 2024/05/10 passes and 2024/05/11 fails.
            cal.set(Calendar.HOUR_OF_DAY, 1);
            referenceCal.set(Calendar.HOUR_OF_DAY, 2);

            if(cal.after(referenceCal)) {
                isExceededToday = true;
            }
        } catch(Exception ignored) {

        }
        // A nonexistent date takes precedence over the later-than-reference check.
        if (!isExistingDate) {
            valid = false;
            error = ValidationError.NOT_DATETIME;
        } else if (isExceededToday) { //基準日より後の日付の場合は入力エラーとする
            valid = false;
            error = ValidationError.AFTER_NOWDATE;
        }

        if (listener != null && callListener) {
            listener.onResult(valid, error);
        }
        return valid;
    }
}
