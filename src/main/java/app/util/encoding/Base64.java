/*
 * Encodes bytes to Base64 with the standard alphabet and '=' padding, returning ASCII bytes. A
 * static initializer fills a 256-slot reverse table with each alphabet character's 6-bit value,
 * '=' as 0 and -1 elsewhere. Null or empty input yields an empty array.
 */
package app.util.encoding;

import java.util.Arrays;

public class Base64 {

    private final static char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();
    private final static int[] DECODE_TABLE = new int[256];

    static {
        Arrays.fill(DECODE_TABLE, -1);

        for (int i = 0, n = ALPHABET.length; i < n; i++) {
            DECODE_TABLE[ALPHABET[i]] = i;
        }

        DECODE_TABLE['='] = 0;
    }

    /**
     * Encodes bytes as Base64; with forHttp set, a CRLF is inserted after every 76 output characters.
     */
    public final static byte[] encode(byte[] plain, boolean forHttp) {
        int iLen = (plain != null) ? plain.length : 0;

        if (iLen == 0) {
            return new byte[0];
        }

        int             iBlocks = iLen / 3;
        int             adjLen = iBlocks * 3;
        // Rounds up to whole 4-character groups: 4 input bytes give ((4 - 1) / 3 + 1) << 2 = 8.
        int             bEncLen = ((iLen - 1) / 3 + 1) << 2;
        // Adds two bytes for each CRLF that has more output after it; 57 bytes give 76 characters
        // and no break.
        int             olen = bEncLen + ((forHttp ? (bEncLen - 1) / 76 << 1 : 0));
        byte[]          out = new byte[olen];
        int             i = 0;
        // Nineteen groups of four make a 76-character line, and the break is skipped when it would
        // fall at the very end.
        int             iLineGroup = 19;

        for (int outIndex = 0, e = 0; i < adjLen; e = 0) {
            e = ((plain[i++] & 255) << 16) |
                    ((plain[i++] & 255) << 8) |
                    (plain[i++] & 255);

            out[outIndex++] = (byte) ALPHABET[e >>> 18 & 0x3F];
            out[outIndex++] = (byte) ALPHABET[e >>> 12 & 0x3F];
            out[outIndex++] = (byte) ALPHABET[e >>> 6 & 0x3F];
            out[outIndex++] = (byte) ALPHABET[e & 0x3F];

            if (forHttp) {
                iLineGroup--;

                if ((iLineGroup == 0) && (outIndex < olen - 2)) {
                    out[outIndex++] = 13;
                    out[outIndex++] = 10;
                    iLineGroup = 19;
                }
            }
        }

        i = iLen - adjLen;

        // One or two leftover bytes fill the last four slots, padded with 61 ('='): two pads for
        // one byte, one for two.
        if (i > 0) {
            int e = (plain[adjLen] & 0xFF) << 10;

            if (i == 2) {
                e |= ((plain[(iLen - 1)] & 0xFF) << 2);
            }

            out[(olen - 4)] = (byte) ALPHABET[(e >> 12)];
            out[(olen - 3)] = (byte) ALPHABET[(e >>> 6 & 0x3F)];
            out[(olen - 2)] = ((i == 2) ? (byte) ALPHABET[(e & 0x3F)] : 61);
            out[(--olen)] = 61;
        }

        return out;
    }
}
