package app.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.barcode2.Pdf417Writer;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.EncodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.pdf417.PDF417Reader;

import org.junit.Test;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class BarcodeTest {

    /**
     * Free text for the formats that accept any characters.
     */
    private static final String TEXT = "Ticket 2024-0815";

    @Test
    public void multiFormatWriterEncodesEachListedFormat() throws Exception {
        // Each numeric format gets one digit fewer than its full length so the writer adds the
        // check digit: 7 for EAN-8, 12 for EAN-13, 11 for UPC-A. ITF needs an even digit count;
        // Codabar needs start and stop letters.
        Map<BarcodeFormat, String> contents = new LinkedHashMap<BarcodeFormat, String>();
        contents.put(BarcodeFormat.EAN_8, "1234567");
        contents.put(BarcodeFormat.EAN_13, "123456789012");
        contents.put(BarcodeFormat.UPC_A, "12345678901");
        contents.put(BarcodeFormat.QR_CODE, TEXT);
        contents.put(BarcodeFormat.CODE_39, "TICKET");
        contents.put(BarcodeFormat.CODE_128, TEXT);
        contents.put(BarcodeFormat.ITF, "12345678");
        contents.put(BarcodeFormat.PDF_417, TEXT);
        contents.put(BarcodeFormat.CODABAR, "A1234B");
        contents.put(BarcodeFormat.DATA_MATRIX, TEXT);
        contents.put(BarcodeFormat.AZTEC, TEXT);
        for (Map.Entry<BarcodeFormat, String> entry : contents.entrySet()) {
            BitMatrix matrix = new MultiFormatWriter().encode(entry.getValue(), entry.getKey(), 100, 100);
            // The message names the failing format; a non-null enclosing rectangle means some
            // module was set.
            assertTrue(entry.getKey().toString(), matrix.getWidth() > 0 && matrix.getEnclosingRectangle() != null);
        }
        try {
            // There is no writer for MAXICODE, so it must be rejected with
            // IllegalArgumentException.
            new MultiFormatWriter().encode(TEXT, BarcodeFormat.MAXICODE, 100, 100);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void pdf417KeepsMarginScalesAndRotates() throws Exception {
        Pdf417Writer writer = new Pdf417Writer();
        Map<EncodeHintType, Object> noMargin = Collections.<EncodeHintType, Object>singletonMap(EncodeHintType.MARGIN, 0);
        // A size of 0 x 0 asks for the natural size; with no margin the matrix is the bare code.
        BitMatrix base = writer.encode(TEXT, BarcodeFormat.PDF_417, 0, 0, noMargin);
        int width = base.getWidth();
        int height = base.getHeight();
        // In its natural orientation the code is wider than tall.
        assertTrue(width > height);
        // Default margin of 30 on every side, no ink in it; the code decodes.
        BitMatrix framed = writer.encode(TEXT, BarcodeFormat.PDF_417, 0, 0);
        // 30 on the left plus 30 on the right gives width + 60; the same holds for height.
        assertEquals(width + 60, framed.getWidth());
        assertEquals(height + 60, framed.getHeight());
        int[] box = framed.getEnclosingRectangle();
        assertTrue(box[0] >= 30 && box[1] >= 30);
        assertEquals(TEXT, decode(framed));
        // Largest whole scale that fits both sides.
        BitMatrix scaled = writer.encode(TEXT, BarcodeFormat.PDF_417, 3 * width + 1, 5 * height, noMargin);
        // 3w + 1 across allows scale 3 and 5h down allows 5; the smaller scale, 3, is used on both
        // axes.
        assertEquals(3 * width, scaled.getWidth());
        assertEquals(3 * height, scaled.getHeight());
        // A tall area turns the code, also when it is scaled.
        BitMatrix turned = writer.encode(TEXT, BarcodeFormat.PDF_417, 2 * height, 2 * width, noMargin);
        // The area is 2h wide and 2w tall, so the turned code fits at scale 2 with its sides
        // swapped.
        assertEquals(2 * height, turned.getWidth());
        assertEquals(2 * width, turned.getHeight());
        assertEquals(TEXT, decode(turned));
        try {
            // This writer accepts only PDF_417.
            writer.encode(TEXT, BarcodeFormat.QR_CODE, 100, 100);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    /**
     * Renders set modules as opaque black and the rest as opaque white, then reads the code back
     * with the library's PDF417 reader.
     */
    private static String decode(BitMatrix matrix) throws Exception {
        int[] pixels = new int[matrix.getWidth() * matrix.getHeight()];
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                pixels[y * matrix.getWidth() + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        RGBLuminanceSource source = new RGBLuminanceSource(matrix.getWidth(), matrix.getHeight(), pixels);
        return new PDF417Reader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }
}
