package app.listeners;

import android.widget.EditText;

import com.google.firebase.installations.FirebaseInstallationsRegistrar;

public final class InstallationsComponentHolder implements x5.e_2 {

  /** Instance of {@link InstallationsComponentHolder}. */
  public static final InstallationsComponentHolder INSTANCE = new InstallationsComponentHolder();

  /**
   * True only for zero-length text; whitespace-only input counts as not empty.
   */
  public static boolean isEmpty2(EditText text) {
    return text.getText().toString().isEmpty();
  }

  @Override
  public Object f(x5.c_2 container) {
    return FirebaseInstallationsRegistrar.a(container);
  }
}
