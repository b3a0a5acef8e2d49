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
        String birthDate = year + "/" + month + "/" + day;
        try {
            DateFormat format = DateFormatter.getFormat("yyyy/MM/dd");
            Calendar cal = Calendar.getInstance();
            cal.setLenient(false);
            cal.setTime(format.parse(date));
            format.format(cal.getTime());

            DateFormat birthDateFormat = DateFormatter.getFormat("yyyy/MM/dd");
            Calendar birthCal = Calendar.getInstance();
            birthCal.setLenient(false);
            birthCal.setTime(birthDateFormat.parse(birthDate));
            birthDateFormat.format(birthCal.getTime());
            birthCal.add(Calendar.YEAR, 18); //18歳
            // Strictly before, so a date equal to the 18th birthday returns false.
            return 0 > cal.compareTo(birthCal);
        } catch (ParseException e) {
            throw new DateParseException();
        }
    }

    public static final class DateParseException extends Exception {
    }
}
