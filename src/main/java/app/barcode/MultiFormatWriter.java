/*
 * Picks a ZXing writer for the requested barcode format and passes it the same contents, size and
 * hints, then returns that writer's bit matrix unchanged. Each call creates a new writer, so calls
 * share no state. The four-argument form forwards to the five-argument one with no hints. A format
 * without a case raises IllegalArgumentException instead of WriterException.
 */
package app.barcode;

import java.util.Map;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.aztec.AztecWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.datamatrix.DataMatrixWriter;
import com.google.zxing.oned.CodaBarWriter;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.oned.Code39Writer;
import com.google.zxing.oned.EAN13Writer;
import com.google.zxing.oned.EAN8Writer;
import com.google.zxing.oned.ITFWriter;
import com.google.zxing.oned.UPCAWriter;
import com.google.zxing.pdf417.PDF417Writer;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * This is a factory class which finds the appropriate Writer subclass for the BarcodeFormat
 * requested and encodes the barcode with the supplied contents.
 */
public final class MultiFormatWriter implements Writer {

    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height) throws WriterException {
        // The null map is passed on to the chosen writer as it is.
        return encode(contents, format, width, height, null);
    }

    /**
     * The hints are keyed by the imported ZXing EncodeHintType. A single-type import shadows the
     * enum of the same name in this package, so that enum's values cannot be used as keys here.
     */
    @Override
    public BitMatrix encode(String contents,
                            BarcodeFormat format,
                            int width,
                            int height,
                            Map<EncodeHintType, ?> hints) throws WriterException {

        Writer writer;
        // Switching on a null format throws NullPointerException before any case is tried.
        switch (format) {
            case EAN_8:
                writer = new EAN8Writer();
                break;
            case EAN_13:
                writer = new EAN13Writer();
                break;
            case UPC_A:
                writer = new UPCAWriter();
                break;
            case QR_CODE:
                writer = new QRCodeWriter();
                break;
            case CODE_39:
                writer = new Code39Writer();
                break;
            case CODE_128:
                writer = new Code128Writer();
                break;
            case ITF:
                writer = new ITFWriter();
                break;
            case PDF_417:
                writer = new PDF417Writer();
                break;
            case CODABAR:
                writer = new CodaBarWriter();
                break;
            case DATA_MATRIX:
                writer = new DataMatrixWriter();
                break;
            case AZTEC:
                writer = new AztecWriter();
                break;
            // Only formats with no case above reach this branch, and no writer is created for
            // them.
            default:
                throw new IllegalArgumentException("No encoder available for format " + format);
        }
        // Validation of the contents and size is left to the chosen writer, which may throw
        // WriterException.
        return writer.encode(contents, format, width, height, hints);
    }
}
