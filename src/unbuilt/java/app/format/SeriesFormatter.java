/*
 * Picks the prefix by value: below 10000 it writes (3202) and keeps the value, otherwise it writes
 * (3203) and subtracts 10000, so 12345 gives (3203) and 2345.
 */
package app.format;

import barcode.Code;

final class SeriesFormatter extends PrefixedFormatter {

    SeriesFormatter(Code header) {
        super(header);
    }

    @Override
    protected void appendPrefix(StringBuilder builder, int value) {
        builder.append(value < 10000 ? "(3202)" : "(3203)");
    }

    @Override
    protected int localPart(int raw) {
        return raw < 10000 ? raw : raw - 10000;
    }
}
