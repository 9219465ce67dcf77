package app.format;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Turns a bitmap (the logo, a photo, a QR code) into ESC/POS raster bytes for the receipt printer.
 */
public final class BitmapEncoder {

    /** Printable width of a 58 mm roll, in dots. Wider images are scaled down to it. */
    public static final int PRINT_WIDTH = 384;

    /** ESC t 16: selects character code table 16 (WPC1252) for the text that follows. */
    public static final byte[] TEXT_ENCODING_COMMAND = {0x1B, 0x74, 16};

    private BitmapEncoder() {
    }

    /**
     * Encodes the image as one GS v 0 raster block: 8 dots per byte, most significant bit first,
     * rows top to bottom. A pixel prints black when it is mostly opaque and darker than mid grey.
     */
    public static byte[] encode(Bitmap bitmap) {
        Bitmap image = bitmap;
        if (image.getWidth() > PRINT_WIDTH) {
            int height = Math.max(1, image.getHeight() * PRINT_WIDTH / image.getWidth());
            image = Bitmap.createScaledBitmap(image, PRINT_WIDTH, height, true);
        }
        int width = image.getWidth();
        int height = image.getHeight();
        int bytesPerRow = (width + 7) / 8;

        byte[] data = new byte[8 + bytesPerRow * height];
        data[0] = 0x1D;
        data[1] = 0x76;
        data[2] = 0x30;
        data[3] = 0;
        data[4] = (byte) (bytesPerRow & 0xFF);
        data[5] = (byte) ((bytesPerRow >> 8) & 0xFF);
        data[6] = (byte) (height & 0xFF);
        data[7] = (byte) ((height >> 8) & 0xFF);

        int[] row = new int[width];
        int index = 8;
        for (int y = 0; y < height; y++) {
            image.getPixels(row, 0, width, 0, y, width, 1);
            for (int x = 0; x < width; x++) {
                if (isDark(row[x])) {
                    data[index + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
            index += bytesPerRow;
        }
        return data;
    }

    private static boolean isDark(int pixel) {
        if (Color.alpha(pixel) < 128) {
            return false;
        }
        int luminance = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
        return luminance < 128;
    }
}
