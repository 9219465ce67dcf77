package utils;

import android.graphics.Bitmap;

import app.config.ImageUtils;

/**
 * The photo steps of the exit receipt, under the names the exit screen uses (see ImageUtils).
 */
public final class ImagemUtils {

    private ImagemUtils() {
    }

    /** Fits the photo to the printable width of the roll. */
    public static Bitmap redimensionar(Bitmap foto) {
        return ImageUtils.scaleBitmap(foto);
    }

    /** Grey levels, then black and white, ready for the thermal printer. */
    public static Bitmap converterPretoBranco(Bitmap foto) {
        return ImageUtils.toBlackAndWhite(ImageUtils.toGrayscale(foto));
    }
}
