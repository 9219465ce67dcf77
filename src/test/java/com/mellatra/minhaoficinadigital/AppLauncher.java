/*
 * Resolves a data folder, asks the package manager which activity answers MAIN/LAUNCHER for this
 * package, and builds it with Robolectric. It then keeps building whatever activity the last one
 * started, up to six in a row. After each screen it idles the main looper so posted work runs,
 * then reads the next started intent from the application's shadow or the activity's own. The last
 * screen built is the one reported: printTexts walks its decor view depth-first, and the view is
 * drawn into a bitmap saved as PNG. NATIVE graphics mode makes that drawing produce real pixels.
 */
package com.mellatra.minhaoficinadigital;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The program's start (README): Robolectric is the host. It launches the manifest's launcher
 * activity with the stand-ins' data folder (-Dapp.data, a new empty one when none is given),
 * follows the screens that it opens, saves a PNG of the screen that shows (-Dapp.screen) and
 * prints that screen's visible texts. Not one of the tests: run it alone (README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        String data = System.getProperty("app.data", "");
        // A value still beginning with "${" counts as unset, the same as an empty one.
        if (data.isEmpty() || data.startsWith("${")) {
            data = Files.createTempDirectory("app-data").toString();
            // Writing the property back lets any code in the same run that reads app.data see the
            // temporary folder.
            System.setProperty("app.data", data);
        }
        System.out.println("data folder: " + data);

        Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launch, 0);
        // With no launcher activity there is nothing to build, so the run ends without a
        // screenshot.
        if (found.isEmpty()) {
            System.out.println("the manifest names no launcher activity");
            return;
        }
        // Only the first matching activity is used.
        String name = found.get(0).activityInfo.name;
        // The copy keeps the MAIN action and LAUNCHER category and adds an explicit class, as a
        // device launch would.
        Intent intent = new Intent(launch).setClassName(app, name);
        Activity shown = null;
        // Follow the screens that each one opens, as the device would, a few steps at most.
        for (int step = 0; step < 6 && intent != null; step++) {
            Class<? extends Activity> type;
            try {
                // The class is loaded by name. If it is absent the loop stops, and shown stays the
                // previous screen, or null on the first step.
                type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                System.out.println("screen " + intent.getComponent().getClassName()
                        + " is not in the build yet");
                break;
            }
            ActivityController<? extends Activity> controller =
                    Robolectric.buildActivity(type, intent).setup();
            shown = controller.get();
            // Runs main-looper tasks posted up to five seconds ahead, so a screen that opens
            // another after a delay gets to do it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            intent = shadowOf(app).getNextStartedActivity();
            if (intent == null) {
                // A start made through the application context is checked first, then one made by
                // the activity itself.
                intent = shadowOf(shown).getNextStartedActivity();
            }
            if (intent != null && intent.getComponent() == null) {
                // An intent without a component names no class to build, so following ends there.
                intent = null;
            }
        }
        if (shown == null) {
            return;
        }
        View root = shown.getWindow().getDecorView();
        System.out.println("screen: " + shown.getClass().getName());
        printTexts(root);
        String screen = System.getProperty("app.screen", "screen.png");
        // A zero width or height is skipped because Bitmap.createBitmap rejects sizes below 1.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // A relative path such as the default screen.png is resolved against the working
            // directory.
            File file = new File(screen);
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: " + file.getAbsolutePath());
        }
    }

    /**
     * Prints each non-empty TextView text (Button and other subclasses included) indented by two
     * spaces. isShown() is false when the view or any ancestor is not visible, so a hidden branch
     * is skipped whole.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                System.out.println("  " + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
