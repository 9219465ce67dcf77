package app.format;

/**
 * Small string-building steps that the models' toString and a few screens share.
 */
public final class ToStringHelper {

    private ToStringHelper() {
    }

    /** Appends value, then the closing character, then the next field's label. */
    public static void appendField(StringBuilder builder, String value, char close, String next) {
        builder.append(value).append(close).append(next);
    }

    /** The text followed by the number, e.g. ("", 9) gives "9". */
    public static String appendValue(String text, int value) {
        return text + value;
    }

    public static String concat(String text, int value) {
        return text + value;
    }

    public static String format(String text, int value) {
        return text + value;
    }
}
