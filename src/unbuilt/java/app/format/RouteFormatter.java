/*
 * Formats a code of at least 48 bits. It writes the id from bit 8, then a 2-bit qualifier from bit
 * 48 shown as (392 followed by the qualifier), so 3 gives (3923). Last comes the text field read
 * from bit 50.
 */
package app.format;

import barcode.Code;

import decoding.DecodeException;
import decoding.FormatException;

final class RouteFormatter extends CrcUtils {

    RouteFormatter(Code header) {
        super(header);
    }

    @Override
    public String build() throws FormatException, DecodeException {
        if (getHeader().getLength() < 48) {
            throw FormatException.create();
        }
        StringBuilder result = new StringBuilder();
        appendId(result, 8);
        int qualifier = getReader().readBits(48, 2);
        result.append("(392").append(qualifier).append(')');
        result.append(getReader().readField(50, null).getText());
        return result.toString();
    }
}
