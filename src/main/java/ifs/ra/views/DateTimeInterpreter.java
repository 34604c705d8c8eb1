package ifs.ra.views;

import java.util.Calendar;

/**
 * Supplies the label text for a date and for an hour.
 */
public interface DateTimeInterpreter {
    /**
     * Interpret a day as a string.
     * @param date The date as a {@link Calendar} instance.
     * @return The date as a string.
     */
    String interpretDate(Calendar date);

    /**
     * Interpret a time as a string.
     * @param hour The hour to interpret.
     * @return The time as a string.
     */
    String interpretTime(int hour);
}
