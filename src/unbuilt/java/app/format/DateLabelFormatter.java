/*
 * Formats an 84-bit code as text. It writes an id from bit 8, then a 20-bit value from bit 48 that
 * the overrides below split into a parenthesised prefix and a local part. Last comes an optional
 * 16-bit date from bit 68, written after the label in parentheses.
 */
package app.format;

import barcode.Code;

import decoding.FormatException;

final class DateLabelFormatter extends NumberFormatter {

    private final String label;
    private final String prefix;

    DateLabelFormatter(Code header, String prefix, String label) {
        super(header);
        this.label = label;
        this.prefix = prefix;
    }

    @Override
    protected int localPart(int raw) {
        // The value is split at five decimal digits: raw 1234567 gives the local part 34567 here
        // and 12 in the prefix written by appendPrefix.
        return raw % 100000;
    }

    @Override
    protected void appendPrefix(StringBuilder builder, int raw) {
        builder.append('(');
        builder.append(prefix);
        builder.append(raw / 100000);
        builder.append(')');
    }

    private void appendDate(StringBuilder builder, int startBit) {
        int value = getReader().readBits(startBit, 16);
        // 38400 marks an absent date; nothing is appended then
        if (value == 38400) {
            return;
        }
        builder.append('(');
        builder.append(label);
        builder.append(')');
        // The date packs (year*12 + month-1)*32 + day. For example, value 4001 gives day 1, month
        // index 125, month 6 and year 10, and is written as 100601. Each part gets one leading
        // zero only when it is below 10.
        int day = value % 32;
        int monthIdx = value / 32;
        int month = monthIdx % 12 + 1;
        int year = monthIdx / 12;
        if (year / 10 == 0) {
            builder.append('0');
        }
        builder.append(year);
        if (month / 10 == 0) {
            builder.append('0');
        }
        builder.append(month);
        if (day / 10 == 0) {
            builder.append('0');
        }
        builder.append(day);
    }

    @Override
    public String build() throws FormatException {
        StringBuilder result = new StringBuilder();
        if (getHeader().getLength() != 84) {
            throw FormatException.create();
        }
        appendId(result, 8);
        appendValue(result, 48, 20);
        appendDate(result, 68);
        return result.toString();
    }
}
