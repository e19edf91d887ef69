package qr;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import app.barcode.MultiFormatWriter;

/**
 * Draws the QR code of a text as a square bitmap, black modules on white.
 */
public class QrCodeEncoder {

    /**
     * Requested width and height in pixels.
     */
    private final int size;
    private final String text;

    public QrCodeEncoder(int size, String text) {
        this.size = size;
        this.text = text;
    }

    /**
     * The writer fills the requested size, so the bitmap is size x size; only a size too small for
     * the code gives the code's own, larger size.
     */
    public Bitmap encode() throws WriterException {
        // Null passes no hints, so the writer's defaults apply.
        BitMatrix matrix = new MultiFormatWriter().encode(text, BarcodeFormat.QR_CODE, size, size, null);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        // Row-major with a stride of width: the module at (x, y) is pixel y * width + x, which is
        // the layout setPixels reads below.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        // ARGB_8888 keeps the opaque black and white exactly.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
