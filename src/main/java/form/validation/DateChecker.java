package form.validation;

import app.format.DateFormatter;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;

public final class DateChecker {
    /**
     * True when date falls strictly before the moment the year/month/day birth date turns 18. Both
     * strings must be yyyy/MM/dd; any parse failure is rethrown as DateParseException.
     */
    public static boolean isMinor(String date, String year, String month, String day) throws DateParseException {
        String param = year + "/" + month + "/" + day;
        try {
            DateFormat format = DateFormatter.getFormat("yyyy/MM/dd");
            Calendar cal = Calendar.getInstance();
            cal.setLenient(false);
            cal.setTime(format.parse(date));
            format.format(cal.getTime());

            DateFormat paramFormat = DateFormatter.getFormat("yyyy/MM/dd");
            Calendar paramCal = Calendar.getInstance();
            paramCal.setLenient(false);
            paramCal.setTime(paramFormat.parse(param));
            paramFormat.format(paramCal.getTime());
            paramCal.add(Calendar.YEAR, 18); //18歳
            // Strictly before, so a date equal to the 18th birthday returns false.
            return 0 > cal.compareTo(paramCal);
        } catch (ParseException e) {
            throw new DateParseException();
        }
    }

    public static final class DateParseException extends Exception {
    }
}
