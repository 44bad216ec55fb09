/*
 * Time-scale helpers: fixed label arrays, a lookup of a Timescale's position in TIMESCALES, and
 * functions turning a millisecond span into whole days, weeks, months or years, each built on the
 * result of the smaller unit.
 */
package org.gallatix.hamstringsoloelite.utils;

public class CommanUtils {
    public static final Timescale[] TIMESCALES = {Timescale.YEARS,Timescale.MONTHS,Timescale.WEEKS,Timescale.DAYS};
    public static final String[] WEEKS = {"Week 1", "Week 2", "Week 3", "Week 4", "Week 5", "Week 6"};
    public static final String[] MONTHS = {"January", "February", "March","April", "May", "June", "July", "August","September", "October", "November", "December"};

    /**
     * Index runs from YEARS at 0 to DAYS at 3; NONE and null both give -1.
     */
    public static int findTimescaleIndex(Timescale ts) {
        if (ts != null) {
            for (int i = 0; i < TIMESCALES.length; i++) {
                if (TIMESCALES[i] == ts) {
                    return i;
                }
            }
            return -1;
        } else {
            return -1;
        }
    }

    public static int ceilInt(float toCeil) {
        return (int) Math.ceil(toCeil);
    }

    public static int getDays(long timestamp) {
        // Milliseconds to days, rounded up: 36 hours (129,600,000 ms) is 1.5 days and gives 2.
        return ceilInt(((float) timestamp / 1000f / 60f / 60f) / 24f);
    }

    public static int getWeeks(long timestamp) {
        // The int day count is divided by the int 7 before ceilInt sees it, so 20 days gives 20 /
        // 7 = 2 weeks.
        return ceilInt(getDays(timestamp) / 7);
    }

    public static int getMonths(long timestamp) {
        return ceilInt(getWeeks(timestamp) / 4);
    }

    public static int getYears(long timestamp) {
        return ceilInt(getMonths(timestamp) / 12);
    }

    public static interface UiTask {
        void run();

        boolean isRunning();
    }

    public enum Timescale {
        NONE(null), DAYS("Days"), WEEKS("Weeks"), MONTHS("Months"), YEARS("Years");
        private String text;

        Timescale(String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }

}
