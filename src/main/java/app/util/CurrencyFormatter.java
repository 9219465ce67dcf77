package app.util;

import android.widget.TextView;

import java.util.Locale;

/**
 * Puts a formatted amount after the text already in a builder, for labels, file names and
 * messages. With pt-BR, "%.2f" writes a decimal comma: "R$ " and 170.0 give "R$ 170,00".
 */
public final class CurrencyFormatter {

    private CurrencyFormatter() {
    }

    /**
     * Appends the formatted values to the builder and shows the builder's whole text in the view.
     */
    public static void formatInto(Locale locale, String pattern, Object[] values, StringBuilder builder, TextView view) {
        builder.append(String.format(locale, pattern, values));
        view.setText(builder.toString());
    }

    public static void appendFormatted(Locale locale, String pattern, Object[] values, StringBuilder builder, TextView view) {
        formatInto(locale, pattern, values, builder, view);
    }

    public static void formatarEmTexto(Locale locale, String pattern, Object[] values, StringBuilder builder, TextView view) {
        formatInto(locale, pattern, values, builder, view);
    }

    public static void appendAndSet(Locale locale, String pattern, Object[] values, StringBuilder builder, TextView view) {
        formatInto(locale, pattern, values, builder, view);
    }

    /**
     * The builder's text followed by the two texts, e.g. a path and "name" and ".pdf"; the two
     * are also left appended in the builder.
     */
    public static String appendAndBuild(StringBuilder builder, String first, String second) {
        return builder.append(first).append(second).toString();
    }

    /**
     * Closes a message: the builder (ending in "*") gets the text and the closing "*".
     */
    public static String envolverTexto(StringBuilder builder, String text, String close) {
        return appendAndBuild(builder, text, close);
    }
}
