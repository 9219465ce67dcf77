/*
 * Static helper that reports whether an EditText holds no characters at all; a lone space counts
 * as text, so it returns false.
 */
package app.listeners;

import android.widget.EditText;

public final class InstallationsComponentHolder {

  /** Instance of {@link InstallationsComponentHolder}. */
  public static final InstallationsComponentHolder INSTANCE = new InstallationsComponentHolder();

  public static boolean isEmpty2(EditText text) {
    return text.getText().toString().isEmpty();
  }
}
