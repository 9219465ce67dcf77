package app.util;

import android.widget.EditText;

/**
 * Checks and reads on the text of input fields. The text is compared exactly as typed, with no
 * trimming, except in readText.
 */
public final class FieldValidator {

    private FieldValidator() {
    }

    /**
     * True when the field holds exactly this text, e.g. ("", an empty field) or (".", a lone dot).
     */
    public static boolean matchesText(EditText field, String text) {
        return field.getText().toString().equals(text);
    }

    public static boolean matchesValue(EditText field, String text) {
        return matchesText(field, text);
    }

    public static boolean textEquals(EditText field, String text) {
        return matchesText(field, text);
    }

    public static boolean textoIgual(EditText field, String text) {
        return matchesText(field, text);
    }

    public static boolean estaVazio(EditText field, String text) {
        return matchesText(field, text);
    }

    /**
     * True when the field's text contains this text anywhere, e.g. a "." in "12.5".
     */
    public static boolean contains(EditText field, String text) {
        return field.getText().toString().contains(text);
    }

    /**
     * True only for zero-length text; spaces count as text.
     */
    public static boolean isEmpty(EditText field) {
        return field.getText().toString().isEmpty();
    }

    /**
     * The typed text without leading and trailing spaces.
     */
    public static String readText(EditText field) {
        return field.getText().toString().trim();
    }
}
