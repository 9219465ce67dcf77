package app.format;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting and parsing shared by the screens, reports and receipts. The screens call the
 * same steps under several names (format = formatDate = formatar = formatarData, parse = parseDate
 * = parseData = toDate, ...); each name below is one of those steps.
 *
 * Stored dates come in three text forms: the entry date is kept as Date.toString() output
 * ("Tue Mar 05 14:30:00 BRT 2024"), exit dates as "dd/MM/yyyy - HH:mm:ss", and day keys as
 * "dd-MM-yyyy". Numeric keys are "yyyyMMdd" and "yyyyMMddHHmmss".
 */
public final class DateUtils {

    /**
     * Weekday names are written in Portuguese ("terça-feira"), with accents.
     */
    private static final Locale PT_BR = new Locale("pt", "BR");

    /**
     * The form that Date.toString() writes. Its month and weekday names are always English.
     */
    private static final String DATE_TO_STRING = "EEE MMM dd HH:mm:ss zzz yyyy";

    private static final String EXIT_DATE = "dd/MM/yyyy - HH:mm:ss";

    private static final String DAY = "dd/MM/yyyy";

    private static final String DAY_KEY = "dd-MM-yyyy";

    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private DateUtils() {
    }

    //----------FORMAT BEGIN----------\\

    /**
     * The date in the given pattern, e.g. ("dd/MM/yyyy", 5 March 2024) gives "05/03/2024".
     */
    public static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, PT_BR).format(date);
    }

    public static String formatDate(String pattern, Date date) {
        return format(pattern, date);
    }

    public static String formatar(String pattern, Date date) {
        return format(pattern, date);
    }

    public static String formatarData(String pattern, Date date) {
        return format(pattern, date);
    }

    /**
     * A "dd-MM-yyyy" day key as the text shown to the user: "05-03-2024" gives "05/03/2024". Text
     * that is not a day key comes back unchanged.
     */
    public static String toDisplayDate(String dayKey) {
        Date date = parseWithPattern(DAY_KEY, dayKey);
        if (date == null) {
            return dayKey;
        }
        return format(DAY, date);
    }

    public static String formatDate(String dayKey) {
        return toDisplayDate(dayKey);
    }

    public static String formatarData(String dayKey) {
        return toDisplayDate(dayKey);
    }

    /**
     * A "dd-MM-yyyy" day key as a number text that sorts by date: "05-03-2024" gives "20240305".
     */
    public static String toNumericDate(String dayKey) {
        return format("yyyyMMdd", parseWithPattern(DAY_KEY, dayKey));
    }

    /**
     * Day of month with two digits: 5 gives "05".
     */
    public static String formatDay(int day) {
        return String.format(Locale.ROOT, "%02d", day);
    }

    /**
     * A date picker's zero-based month as two digits: 0 (January) gives "01", 11 gives "12".
     */
    public static String formatMonth(int zeroBasedMonth) {
        return String.format(Locale.ROOT, "%02d", zeroBasedMonth + 1);
    }

    /**
     * The weekday in Portuguese, e.g. "terça-feira" or "sábado".
     */
    public static String dayOfWeekName(Date date) {
        return format("EEEE", date);
    }

    public static String formatarDataCurta(Date date) {
        return dayOfWeekName(date);
    }
    //----------FORMAT END----------\\

    //----------PARSE BEGIN----------\\

    /**
     * Reads a stored date in any of its text forms: Date.toString() output, "dd/MM/yyyy -
     * HH:mm:ss" or "dd/MM/yyyy". Null or unreadable text gives null.
     */
    public static Date parse(String text) {
        if (text == null) {
            return null;
        }
        Date date = parseWithPattern(DATE_TO_STRING, text, Locale.US);
        if (date == null) {
            date = parseWithPattern(EXIT_DATE, text);
        }
        if (date == null) {
            date = parseWithPattern(DAY, text);
        }
        return date;
    }

    public static Date parseDate(String text) {
        return parse(text);
    }

    public static Date parseData(String text) {
        return parse(text);
    }

    public static Date toDate(String text) {
        return parse(text);
    }

    /**
     * Reads text in the given pattern; null or text that does not match gives null.
     */
    public static Date parseWithPattern(String pattern, String text) {
        return parseWithPattern(pattern, text, PT_BR);
    }

    public static Date parse(String pattern, String text) {
        return parseWithPattern(pattern, text);
    }

    public static Date converter(String pattern, String text) {
        return parseWithPattern(pattern, text);
    }

    public static Date parseDataHoraPrevisao(String pattern, String text) {
        return parseWithPattern(pattern, text);
    }

    /**
     * Joins a "yyyyMMdd" day and a "HHmmss" time into one instant: ("20240305", "235959") gives
     * 5 March 2024 at 23:59:59.
     */
    public static Date parseDataHora(String day, String time) {
        return parseWithPattern("yyyyMMddHHmmss", day + time);
    }

    public static Date parseDateTime(String day, String time) {
        return parseDataHora(day, time);
    }

    public static Date dataHora(String day, String time) {
        return parseDataHora(day, time);
    }

    private static Date parseWithPattern(String pattern, String text, Locale locale) {
        if (text == null) {
            return null;
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, locale);
        dateFormat.setLenient(false);
        try {
            return dateFormat.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }
    //----------PARSE END----------\\

    //----------DAYS BEGIN----------\\

    /**
     * The date moved by whole calendar days; a negative count goes back.
     */
    public static Date addDays(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, days);
        return calendar.getTime();
    }

    public static Date addDaysAfter(Date date, int days) {
        return addDays(date, days);
    }

    public static Date addValidityDays(Date date, int days) {
        return addDays(date, days);
    }

    /**
     * Now plus the given number of days.
     */
    public static Date addDaysFromNow(int days) {
        return addDays(new Date(), days);
    }

    /**
     * Whole days from the first date to the second, counted down to the millisecond and cut
     * toward zero: a second date already past gives a negative count, and less than 24 hours
     * ahead gives 0.
     */
    public static int daysBetween(Date from, Date to) {
        return (int) ((to.getTime() - from.getTime()) / DAY_MILLIS);
    }

    public static int diferencaDias(Date from, Date to) {
        return daysBetween(from, to);
    }

    /**
     * The number of days in a period label such as "em 10 dias", "em 6 meses" or "em 1 ano": a
     * month counts 30 days, a week 7 and a year 365. A label without a number gives 0.
     */
    public static int parseDays(String period) {
        String text = period.toLowerCase(PT_BR);
        StringBuilder digits = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (Character.isDigit(c)) {
                digits.append(c);
            } else if (digits.length() > 0) {
                break;
            }
        }
        if (digits.length() == 0) {
            return 0;
        }
        int amount = Integer.parseInt(digits.toString());
        if (text.contains("ano")) {
            return amount * 365;
        } else if (text.contains("mes") || text.contains("mês")) {
            return amount * 30;
        } else if (text.contains("semana")) {
            return amount * 7;
        }
        return amount;
    }

    public static int periodToDays(String period) {
        return parseDays(period);
    }
    //----------DAYS END----------\\
}
