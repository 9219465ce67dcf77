package app.util;

/**
 * Appends several texts to a builder in one step, as the report and file-path code does for
 * headers and separators.
 */
public final class StringBuilderUtils {

    private StringBuilderUtils() {
    }

    /**
     * Appends the texts in order, e.g. (b, "\n", "** Vendas **", "\n---") adds all three.
     */
    public static void appendAll(StringBuilder builder, String... parts) {
        for (String part : parts) {
            builder.append(part);
        }
    }
}
