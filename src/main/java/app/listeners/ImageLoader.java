package app.listeners;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * Small view helpers shared by the screens and lists: an app drawable into an image view through
 * Glide, and the typed text of a field.
 */
public final class ImageLoader {

    private ImageLoader() {
    }

    /** Loads the drawable resource into the view through Glide. */
    public static void loadResource(Context context, int resId, ImageView view) {
        Glide.with(context).load(resId).into(view);
    }

    public static void loadDrawable(Context context, int resId, ImageView view) {
        loadResource(context, resId, view);
    }

    /** The field's text without leading and trailing spaces. */
    public static String getText(TextView field) {
        return field.getText().toString().trim();
    }

    public static String readText(TextView field) {
        return getText(field);
    }

    public static String obterEmail(TextView field) {
        return getText(field);
    }
}
