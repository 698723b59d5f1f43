/*
 * Decodes a symbol from an image. It reads codewords from the bit matrix and corrects them in
 * place. It then picks the layout from the low four bits of the first byte and passes the data
 * bytes, with that mode, to the final decode step.
 */
package app.qrcode;

import h4.e_2;
import h4.ja_2;

import java.util.Map;

import r4.ly_2;

public final class MaxiCodeDecoder {

    private final r4.v_2 rsDecoder;

    public MaxiCodeDecoder() {
        rsDecoder = new r4.v_2(r4.l_2.super_);
    }

    /**
     * Mode 0 takes every codeword. Mode 1 takes even positions and mode 2 odd ones, which halves
     * both counts. For example, 84 data and 40 error codewords in mode 1 give 62 values, with i =
     * 0, 2, 4 stored at i/2 and 20 correction codewords passed on.
     */
    private void correctErrors(byte[] bytes, int start, int dataCodewords, int ecCodewords, int mode) throws e_2 {
        int codewords = dataCodewords + ecCodewords;
        int divisor = mode == 0 ? 1 : 2;
        int[] codewordBytes = new int[codewords / divisor];
        for (int i = 0; i < codewords; i++) {
            if (mode == 0 || i % 2 == mode - 1) {
                codewordBytes[i / divisor] = bytes[i + start] & 0xFF;
            }
        }
        try {
            rsDecoder.do_(codewordBytes, ecCodewords / divisor);
        } catch (ly_2 ignored) {
            throw e_2.do_();
        }
        for (int i = 0; i < dataCodewords; i++) {
            if (mode == 0 || i % 2 == mode - 1) {
                bytes[i + start] = (byte) codewordBytes[i / divisor];
            }
        }
    }

    public p4.ly_2 decode(p4.o_2 image, Map<h4.ly_2, ?> hints) throws e_2, ja_2 {
        y4.l_2 bitMatrixParser = new y4.l_2(image);
        byte[] codewords = bitMatrixParser.do_();
        correctErrors(codewords, 0, 10, 10, 0);
        int mode = codewords[0] & 0x0F;
        byte[] datawords = null;
        switch (mode) {
            // Modes 2 to 4 keep 84 data bytes after the first 10, giving 94 in total; mode 5 keeps
            // 68, giving 78. The copy below drops bytes 10 to 19.
            case 2, 3, 4 -> {
                correctErrors(codewords, 20, 84, 40, 1);
                correctErrors(codewords, 20, 84, 40, 2);
                datawords = new byte[94];
            }
            case 5 -> {
                correctErrors(codewords, 20, 68, 56, 1);
                correctErrors(codewords, 20, 68, 56, 2);
                datawords = new byte[78];
            }
            default -> throw ja_2.do_();
        }
        System.arraycopy(codewords, 0, datawords, 0, 10);
        System.arraycopy(codewords, 20, datawords, 10, datawords.length - 10);
        return y4.o_2.do_(datawords, mode);
    }
}
