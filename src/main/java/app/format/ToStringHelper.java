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

    /** A file name from its prefix and date, e.g. ("Relatório- ", "05-03-2024"). */
    public static String buildName(String prefix, String date) {
        return prefix + date;
    }

    public static String format(String text, int value) {
        return text + value;
    }

    /**
     * Moves the report's current spreadsheet row on by rows, leaving rows - 1 blank rows: the row
     * of activity becomes the row of source plus rows (the report listeners pass the same
     * activity twice, so 2 leaves one blank row before the next line).
     */
    public static void skipRows(com.mellatra.minhaoficinadigital.activity.RelatorioActivity activity, int rows,
            com.mellatra.minhaoficinadigital.activity.RelatorioActivity source) {
        activity.linhaAtual = source.linhaAtual + rows;
    }
}
