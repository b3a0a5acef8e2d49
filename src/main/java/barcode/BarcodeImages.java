package barcode;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

/**
 * Draws a barcode as a bitmap (the point-card SDK's barcode view asks it for the member's CODE_128 card number):
 * zxing encodes the text into a bit matrix of the given size, set bits black on white.
 */
public final class BarcodeImages {
    private BarcodeImages() {
    }

    public static Bitmap createBitmap(String contents, BarcodeFormat format, int width, int height)
            throws WriterException {
        if (contents == null || width <= 0 || height <= 0) {
            return null;
        }
        BitMatrix matrix = new MultiFormatWriter().encode(contents, format, width, height);
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            int row = y * w;
            for (int x = 0; x < w; x++) {
                pixels[row + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }
}
