/*
 * Reads an unsigned bit field and lets the subclass write a prefix from the whole value. It then
 * writes the local part chosen by the subclass, padded with leading zeros.
 */
package app.format;

import barcode.Code;

abstract class NumberFormatter extends CrcUtils {

    NumberFormatter(Code barcode) {
        super(barcode);
    }

    final void appendValue(StringBuilder buffer, int startBit, int digits10) {
        int value = getReader().readBits(startBit, digits10);
        appendPrefix(buffer, value);
        int mod = localPart(value);
        int divider = 100000;
        // Appends one zero for each divisor from 100000 down to 10 that exceeds mod, so the output
        // has six digits whenever mod is below 1000000: 34567 becomes 034567 and 5 becomes 000005.
        for (int i = 0; i < 5; i++) {
            if (mod / divider == 0) {
                buffer.append('0');
            }
            divider /= 10;
        }
        buffer.append(mod);
    }

    protected abstract int localPart(int raw);

    protected abstract void appendPrefix(StringBuilder builder, int raw);
}
