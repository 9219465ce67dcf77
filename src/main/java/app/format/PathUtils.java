package app.format;

/**
 * Storage path clean-up.
 */
public final class PathUtils {

    private PathUtils() {
    }

    /**
     * The path without leading, trailing or doubled slashes: "/oficinas//x/" gives "oficinas/x".
     * Null or a path of only slashes gives "".
     */
    public static String normalizePath(String path) {
        if (path == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (String segment : path.split("/")) {
            if (segment.isEmpty()) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append('/');
            }
            builder.append(segment);
        }
        return builder.toString();
    }
}
