/*
 * Checks that QrCodeEncoder yields a square bitmap of the requested size which ZXing decodes back
 * to the input text, and that a size too small for the code gives the code's own size.
 */
package qr;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QrCodeEncoderTest {

    @Test
    public void encodesASquareBitmapThatDecodesToTheText() throws Exception {
        String text = "device-4711/installation";
        Bitmap bitmap = new QrCodeEncoder(200, text).encode();
        assertEquals(200, bitmap.getWidth());
        assertEquals(200, bitmap.getHeight());
        int[] pixels = new int[200 * 200];
        bitmap.getPixels(pixels, 0, 200, 0, 0, 200, 200);
        // getPixels filled one ARGB int per pixel with a stride of 200, the layout
        // RGBLuminanceSource expects; HybridBinarizer turns those pixels into black and white for
        // the reader.
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(200, 200, pixels)));
        assertEquals(text, new QRCodeReader().decode(image).getText());
        // Too small a size gives the code's own size: 21 modules and a 4-module quiet zone each side.
        assertEquals(29, new QrCodeEncoder(10, "a").encode().getWidth());
    }
}
