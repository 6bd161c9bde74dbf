/*
 * Strips hyphens and parses the rest; non-digit input throws NumberFormatException.
 */
package data;

/** Turns a date "yyyy-MM-dd" into the number yyyyMMdd, e.g. "2022-06-02" gives 20220602. */
public final class MonthScoreCalculator {
    public int calculate(String date) {
        return Integer.parseInt(date.replace("-", ""));
    }
}
