/*
 * Parses the three fields and sets a cleared UTC calendar to midnight of that day, turning the
 * 1-based month into Calendar's 0-based one, then divides the milliseconds by a day's length;
 * "1970-01-02" gives 1.
 */
package util;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Counts days since 1970-01-01, so two "yyyy-MM-dd" dates give different numbers exactly when
 * their days differ.
 */
public final class DayCounter {
    public int toDayNumber(String date) {
        String[] parts = date.split("-");
        Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        calendar.clear();
        calendar.set(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]));
        return (int) (calendar.getTimeInMillis() / 86400000L);
    }
}
