package app.format;

import java.util.Locale;

/**
 * Report and message step: appends a formatted amount, then the label of the next line. With
 * pt-BR, "%.2f" and 12.5 append "12,50".
 */
public final class FormatAppender {

    private FormatAppender() {
    }

    public static void appendFormatted(Locale locale, String pattern, Object[] values, StringBuilder builder, String next) {
        builder.append(String.format(locale, pattern, values)).append(next);
    }

    public static void formatAppend(Locale locale, String pattern, Object[] values, StringBuilder builder, String next) {
        appendFormatted(locale, pattern, values, builder, next);
    }

    public static void append(Locale locale, String pattern, Object[] values, StringBuilder builder, String next) {
        appendFormatted(locale, pattern, values, builder, next);
    }

    public static void adicionarFormatado(Locale locale, String pattern, Object[] values, StringBuilder builder, String next) {
        appendFormatted(locale, pattern, values, builder, next);
    }
}
