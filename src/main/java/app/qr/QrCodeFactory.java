package app.qr;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

/**
 * Builds the QR code of a vehicle entry. The code holds "numero/placa", the form the exit scan on
 * the main screen splits at the first "/".
 */
public final class QrCodeFactory {

    /** Side of the generated image in pixels; it fits the 384-dot receipt roll unscaled. */
    public static final int SIZE = 300;

    private QrCodeFactory() {
    }

    /**
     * Returns a SIZE x SIZE black-on-white bitmap, or null when the text cannot be encoded.
     */
    public static Bitmap generate(String numero, String placa) {
        try {
            BitMatrix bitMatrix = new MultiFormatWriter().encode(numero + "/" + placa, BarcodeFormat.QR_CODE, SIZE, SIZE);
            int w = bitMatrix.getWidth();
            int h = bitMatrix.getHeight();
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                int offset = y * w;
                for (int x = 0; x < w; x++) {
                    pixels[offset + x] = bitMatrix.get(x, y) ? 0xff000000 : 0xffffffff;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Same as generate. */
    public static Bitmap createQrCode(String numero, String placa) {
        return generate(numero, placa);
    }
}
