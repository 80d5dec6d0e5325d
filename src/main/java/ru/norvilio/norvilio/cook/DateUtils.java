package ru.norvilio.norvilio.cook;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Current local date and time as text. Locale.US keeps the digits ASCII, since the yyyyMMdd form
 * goes into the day token that the server recomputes.
 */
public class DateUtils {

    // Текущая дата по шаблону
    public static String getCurrentDate(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(Calendar.getInstance().getTime());
    }

    // Текущая дата плюс hours часов (срок годности) по шаблону
    public static String getDatePlusHour(String pattern, Integer hours) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.HOUR_OF_DAY, hours);
        return new SimpleDateFormat(pattern, Locale.US).format(calendar.getTime());
    }
}
