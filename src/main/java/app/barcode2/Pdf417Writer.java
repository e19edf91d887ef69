package app.barcode2;

import app.barcode.a_2;
import app.barcode.c_2;
import app.barcode.g_2;
import app.barcode.h_2;

import g5.b_2;

import java.nio.charset.Charset;
import java.util.Map;

import app.bits.d_2;
import app.bits.e_2;

/**
 * Renders PDF417 codes.
 */
public final class Pdf417Writer implements g_2 {

    @Override
    public b_2 a(String contents, a_2 format, int width, int height,
            Map<c_2, ?> hints) throws h_2 {
        // Other formats fail with IllegalArgumentException rather than h_2.
        if (format != a_2.PDF_417) {
            throw new IllegalArgumentException("Can only encode PDF_417, but got " + format);
        }
        e_2 encoder = new e_2();
        // Added to every side of the output and counted in output cells. The MARGIN hint replaces
        // it.
        int margin = 30;
        if (hints != null) {
            if (hints.containsKey(c_2.PDF417_COMPACT)) {
                encoder.h((Boolean)hints.get(c_2.PDF417_COMPACT));
            }
            if (hints.containsKey(c_2.PDF417_COMPACTION)) {
                encoder.i((m5.c_2)hints.get(c_2.PDF417_COMPACTION));
            }
            if (hints.containsKey(c_2.PDF417_DIMENSIONS)) {
                d_2 dimensions = (d_2)hints.get(c_2.PDF417_DIMENSIONS);
                encoder.j(dimensions.a(), dimensions.c(), dimensions.b(), dimensions.d());
            }
            if (hints.containsKey(c_2.MARGIN)) {
                margin = ((Number) hints.get(c_2.MARGIN)).intValue();
            }
            if (hints.containsKey(c_2.CHARACTER_SET)) {
                // Charset.forName throws for an unknown charset name.
                encoder.k(Charset.forName((String)hints.get(c_2.CHARACTER_SET)));
            }
        }
        return encodeWithScale(encoder, contents, width, height, margin);
    }

    private static b_2 encodeWithScale(e_2 encoder, String contents, int width,
                                       int height, int margin) throws h_2 {
        encoder.e(contents, 2);
        byte[][] originalScale = encoder.f().b(2, 8);
        boolean rotated = false;
        // Rotates when the portrait/landscape shape of the requested area differs from the
        // matrix's shape. When both are tall or both are wide, the XOR is false and nothing
        // rotates.
        if ((height > width) ^ (originalScale[0].length < originalScale.length)) {
            originalScale = rotateMatrix(originalScale);
            rotated = true;
        }
        // Takes the largest whole scale that fits both sides. For example, 300x100 with a 100x25
        // matrix gives 3 and 4, so the scale is 3.
        int alpha = width / originalScale[0].length;
        int betaY = height / originalScale.length;
        int scaleFactor;
        if (alpha < betaY) {
            scaleFactor = alpha;
        } else {
            scaleFactor = betaY;
        }
        b_2 bitMatrix;
        if (scaleFactor > 1) {
            // Regenerates the matrix at the larger scale instead of enlarging the base one. It
            // comes back unrotated, so the same rotation is applied again.
            byte[][] scaledMatrix = encoder.f().b(scaleFactor * 2, scaleFactor * 4 * 2);
            bitMatrix = renderMatrix(rotated ? rotateMatrix(scaledMatrix) : scaledMatrix, margin);
        } else {
             // A scale of 0 also lands here when the area is smaller than the matrix. The output
             // is then larger than the requested width and height.
             bitMatrix = renderMatrix(originalScale, margin);
        }
        return bitMatrix;
    }

    /**
     * A cell is set only where the byte is exactly 1. yOutput counts down, so matrix row 0 is
     * written at the highest output y and later rows above it.
     */
    private static b_2 renderMatrix(byte[][] matrix, int margin) {
        int matrixWidth = matrix[0].length;
        int matrixHeight = matrix.length;
        b_2 output = new b_2(matrixWidth + (margin * 2), matrixHeight + (margin * 2));
        output.a();
        for (int y = 0, yOutput = output.d() - margin - 1; y < matrixHeight; y++, yOutput--) {
            byte[] matrixY = matrix[y];
            for (int x = 0; x < matrixWidth; x++) {
                if (matrixY[x] == 1) {
                    output.f(x + margin, yOutput);
                }
            }
        }
        return output;
    }

    /**
     * Requires at least one row and rows as long as row 0. Turns the grid 90 degrees clockwise:
     * row i becomes column height-1-i, so 2x3 becomes 3x2.
     */
    private static byte[][] rotateMatrix(byte[][] matrix) {
        int matrixWidth = matrix[0].length;
        int matrixHeight = matrix.length;
        byte[][] rotated = new byte[matrixWidth][matrixHeight];
        for (int i = 0; i < matrixHeight; i++) {
            byte[] matrixI = matrix[i];
            int rotatedX = matrixHeight - i - 1;
            for (int j = 0; j < matrixWidth; j++) {
                rotated[j][rotatedX] = matrixI[j];
            }
        }
        return rotated;
    }

}
