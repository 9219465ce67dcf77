package app.config;

import android.graphics.Bitmap;
import android.graphics.Color;

import app.format.BitmapEncoder;

/**
 * Prepares photos for the receipt printer: size for the roll, grey levels, black and white.
 */
public final class ImageUtils {

    private ImageUtils() {
    }

    /**
     * A decoded Bitmap carries no EXIF tag: the photo shown on screen was already turned upright
     * from its file's tag when it was taken, so it is returned as it is.
     */
    public static Bitmap rotateBitmapByExif(Bitmap bitmap) {
        return bitmap;
    }

    /** Scales a photo wider than the printable width down to it, keeping its proportions. */
    public static Bitmap scaleBitmap(Bitmap bitmap) {
        if (bitmap.getWidth() <= BitmapEncoder.PRINT_WIDTH) {
            return bitmap;
        }
        int height = Math.max(1, bitmap.getHeight() * BitmapEncoder.PRINT_WIDTH / bitmap.getWidth());
        return Bitmap.createScaledBitmap(bitmap, BitmapEncoder.PRINT_WIDTH, height, true);
    }

    /** A copy in grey levels (luminance 0.299 R + 0.587 G + 0.114 B), alpha kept. */
    public static Bitmap toGrayscale(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int grey = (Color.red(p) * 299 + Color.green(p) * 587 + Color.blue(p) * 114) / 1000;
            pixels[i] = Color.argb(Color.alpha(p), grey, grey, grey);
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /** A copy with every pixel darker than mid grey black and every other pixel white. */
    public static Bitmap toBlackAndWhite(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int grey = (Color.red(p) * 299 + Color.green(p) * 587 + Color.blue(p) * 114) / 1000;
            pixels[i] = grey < 128 ? Color.BLACK : Color.WHITE;
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }
}
