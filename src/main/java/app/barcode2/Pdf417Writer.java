/*
 * Encodes text as a PDF417 barcode through the ZXing encoder and renders it into a BitMatrix.
 * encode reads the optional hints into the encoder and a margin, then encodeWithScale builds the
 * symbol. It turns the symbol to match the requested orientation and picks the largest
 * whole-number scale that fits. renderMatrix copies the set cells into a BitMatrix with the margin
 * on every side, and rotateMatrix handles the turning.
 */
package app.barcode2;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;

import com.google.zxing.common.BitMatrix;

import java.nio.charset.Charset;
import java.util.Map;

import com.google.zxing.pdf417.encoder.Compaction;
import com.google.zxing.pdf417.encoder.Dimensions;
import com.google.zxing.pdf417.encoder.PDF417;

/**
 * Renders PDF417 codes.
 */
public final class Pdf417Writer implements Writer {

    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height) throws WriterException {
        // Null hints leave every encoder setting at its default and the margin at 30.
        return encode(contents, format, width, height, null);
    }

    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height,
            Map<EncodeHintType, ?> hints) throws WriterException {
        // Other formats fail with IllegalArgumentException rather than WriterException.
        if (format != BarcodeFormat.PDF_417) {
            throw new IllegalArgumentException("Can only encode PDF_417, but got " + format);
        }
        PDF417 encoder = new PDF417();
        int margin = 30;
        if (hints != null) {
            if (hints.containsKey(EncodeHintType.PDF417_COMPACT)) {
                // Each hint is applied only if present, and its value is cast to the type the
                // encoder setter takes. A value of the wrong type throws ClassCastException.
                encoder.setCompact((Boolean)hints.get(EncodeHintType.PDF417_COMPACT));
            }
            if (hints.containsKey(EncodeHintType.PDF417_COMPACTION)) {
                encoder.setCompaction((Compaction)hints.get(EncodeHintType.PDF417_COMPACTION));
            }
            if (hints.containsKey(EncodeHintType.PDF417_DIMENSIONS)) {
                Dimensions dimensions = (Dimensions)hints.get(EncodeHintType.PDF417_DIMENSIONS);
                // The Dimensions bounds are passed in the order max columns, min columns, max
                // rows, min rows.
                encoder.setDimensions(dimensions.getMaxCols(), dimensions.getMinCols(), dimensions.getMaxRows(), dimensions.getMinRows());
            }
            if (hints.containsKey(EncodeHintType.MARGIN)) {
                // The margin accepts any Number and is truncated to an int.
                margin = ((Number) hints.get(EncodeHintType.MARGIN)).intValue();
            }
            if (hints.containsKey(EncodeHintType.CHARACTER_SET)) {
                // The charset is given by name, so an unknown name makes Charset.forName throw.
                encoder.setEncoding(Charset.forName((String)hints.get(EncodeHintType.CHARACTER_SET)));
            }
        }
        return encodeWithScale(encoder, contents, width, height, margin);
    }

    private static BitMatrix encodeWithScale(PDF417 encoder, String contents, int width,
                                       int height, int margin) throws WriterException {
        // Builds the codewords at error correction level 2, and this must happen before
        // getBarcodeMatrix is read.
        encoder.generateBarcodeLogic(contents, 2);
        // A 2x horizontal and 8x vertical scale gives modules four times taller than wide. This
        // first render is used only to measure the symbol.
        byte[][] originalScale = encoder.getBarcodeMatrix().getScaledMatrix(2, 8);
        boolean rotated = false;
        // Rotates when the requested box and the symbol differ in orientation. For example, width
        // 400 and height 100 with a symbol taller than wide gives false ^ true, so the symbol is
        // turned.
        if ((height > width) ^ (originalScale[0].length < originalScale.length)) {
            originalScale = rotateMatrix(originalScale);
            rotated = true;
        }
        // Integer division, with the margin not subtracted first. A symbol 140 wide in width 300
        // gives scaleX 2, and a symbol wider than the target gives 0.
        int scaleX = width / originalScale[0].length;
        int scaleY = height / originalScale.length;
        int scaleFactor;
        // Takes the smaller factor so that both dimensions fit.
        if (scaleX < scaleY) {
            scaleFactor = scaleX;
        } else {
            scaleFactor = scaleY;
        }
        BitMatrix bitMatrix;
        // At a factor of 0 or 1, the 2x8 matrix is used as is, even if it exceeds the requested
        // size.
        if (scaleFactor > 1) {
            // Re-renders from the encoder at the larger scale, keeping the 1:4 ratio, rather than
            // enlarging the small matrix. It then applies the same rotation as the first pass.
            byte[][] scaledMatrix = encoder.getBarcodeMatrix().getScaledMatrix(scaleFactor * 2, scaleFactor * 4 * 2);
            bitMatrix = renderMatrix(rotated ? rotateMatrix(scaledMatrix) : scaledMatrix, margin);
        } else {
             bitMatrix = renderMatrix(originalScale, margin);
        }
        return bitMatrix;
    }

    private static BitMatrix renderMatrix(byte[][] matrix, int margin) {
        int matrixWidth = matrix[0].length;
        int matrixHeight = matrix.length;
        // The output grows by twice the margin in each dimension beyond the matrix.
        BitMatrix output = new BitMatrix(matrixWidth + (margin * 2), matrixHeight + (margin * 2));
        output.clear();
        // Source row 0 goes to the lowest row above the bottom margin, so the image is flipped
        // vertically. Only cells equal to 1 are set.
        for (int y = 0, yOutput = output.getHeight() - margin - 1; y < matrixHeight; y++, yOutput--) {
            byte[] matrixY = matrix[y];
            for (int x = 0; x < matrixWidth; x++) {
                if (matrixY[x] == 1) {
                    output.set(x + margin, yOutput);
                }
            }
        }
        return output;
    }

    private static byte[][] rotateMatrix(byte[][] matrix) {
        int matrixWidth = matrix[0].length;
        int matrixHeight = matrix.length;
        byte[][] rotated = new byte[matrixWidth][matrixHeight];
        for (int i = 0; i < matrixHeight; i++) {
            byte[] matrixI = matrix[i];
            // Turns the matrix 90 degrees clockwise. Row i becomes column height - i - 1, so a 2x3
            // matrix becomes 3x2.
            int rotatedX = matrixHeight - i - 1;
            for (int j = 0; j < matrixWidth; j++) {
                rotated[j][rotatedX] = matrixI[j];
            }
        }
        return rotated;
    }

}
