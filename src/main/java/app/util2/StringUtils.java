package app.util2;

import java.util.Objects;

/**
 * Minimal utility methods for strings (and CharSequence), usually for null or empty safe
 * operations.
 */
public abstract class StringUtils {

    /**
     * Returns {@code true} if the {@code string} is {@code null} or 0-length.
     */
    public static boolean isEmpty(CharSequence string) {
        return string == null || string.length() == 0;
    }

    /**
     * Returns the {@code defaultValue} if {@code string} is {@code null} or 0-length.  Otherwise,
     * returns the {@code string}.
     */
    public static CharSequence defaultIfEmpty(String string, CharSequence defaultValue) {
        return isEmpty(string) ? defaultValue : string;
    }

    /**
     * Returns {@code ""} if {@code string} is {@code null}. Otherwise returns {@code string}.
     */
    public static String nullToEmpty(String string) {
        return Objects.toString(string, "");
    }
}
