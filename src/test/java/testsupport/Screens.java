package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * The moves every screen test makes: letting the main looper run, starting a screen from an
 * intent as the system does, following the screen that a click started, a list's rows, and the
 * dialogs on top with their messages, buttons and typed answers.
 */
public final class Screens {

    private Screens() {
    }

    /** Runs what is waiting on the main looper (the stand-ins' callbacks, the screens' posts). */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the screen as the system would for that intent (null: no extras) and idles. */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        if (intent != null && intent.getComponent() != null && !intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " but got " + intent);
        }
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return screen;
    }

    /** The screen that the activity started last, or null. */
    public static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Starts the screen that the activity started last, which must be of that type. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = started(from);
        if (intent == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started no screen");
        }
        return start(type, intent);
    }

    /** Clicks the view and starts the screen that the click started. */
    public static <T extends Activity> T open(Activity from, View view, Class<T> type) {
        view.performClick();
        idle();
        return next(from, type);
    }

    /** The row the list's adapter draws for the given position. */
    public static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** The dialog shown last. */
    public static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The shown dialog with that message, or null. */
    public static AlertDialog dialogSaying(String text) {
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof AlertDialog && shown.isShowing() && message((AlertDialog) shown).equals(text)) {
                return (AlertDialog) shown;
            }
        }
        return null;
    }

    public static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Presses one of the dialog's buttons (DialogInterface.BUTTON_POSITIVE ...). */
    public static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    /** Presses a button of the dialog shown last. */
    public static void press(int button) {
        press(dialog(), button);
    }

    public static void pressYes(AlertDialog dialog) {
        press(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    /** The text field that a dialog holds as its view. */
    public static EditText field(AlertDialog dialog) {
        return find(dialog.getWindow().getDecorView(), EditText.class);
    }

    /** The first view of that type in the tree, or null. */
    public static <V extends View> V find(View view, Class<V> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
