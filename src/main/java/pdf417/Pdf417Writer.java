/*
 * Encodes text as a PDF417 symbol with ZXing's PDF417 encoder and returns a BitMatrix sized toward
 * the requested width and height. encode reads optional hints, defaulting to a margin of 30 and
 * error-correction level 2. buildMatrix then encodes the text, rotates the module matrix when its
 * orientation differs from the request, scales it by the largest whole factor that fits, and
 * toBitMatrix places set modules inside the margin.
 */
package pdf417;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.pdf417.encoder.Compaction;
import com.google.zxing.pdf417.encoder.Dimensions;
import com.google.zxing.pdf417.encoder.PDF417;

import java.nio.charset.Charset;
import java.util.Map;

public final class Pdf417Writer implements Writer {

	@Override
	public BitMatrix encode(String contents, BarcodeFormat format, int width, int height)
			throws WriterException {
		return encode(contents, format, width, height, null);
	}

	@Override
	public BitMatrix encode(String contents, BarcodeFormat format, int width, int height, Map<EncodeHintType, ?> hints)
			throws WriterException {
		if (format != BarcodeFormat.PDF_417) {
			throw new IllegalArgumentException("Can only encode PDF_417, but got " + format);
		}

		PDF417 encoder = new PDF417();
		int margin = 30;
		int errorCorrection = 2;
		if (hints != null) {
			if (hints.containsKey(EncodeHintType.PDF417_COMPACT)) {
				// Any value whose text is not "true", ignoring case, turns compact mode off.
				encoder.setCompact(Boolean.valueOf(hints.get(EncodeHintType.PDF417_COMPACT).toString()));
			}
			if (hints.containsKey(EncodeHintType.PDF417_COMPACTION)) {
				// The value's text must name a Compaction constant exactly, or valueOf throws
				// IllegalArgumentException.
				encoder.setCompaction(Compaction.valueOf(hints.get(EncodeHintType.PDF417_COMPACTION).toString()));
			}
			if (hints.containsKey(EncodeHintType.PDF417_DIMENSIONS)) {
				// This hint must hold a Dimensions object; any other type throws ClassCastException
				// here.
				Dimensions dimensions = (Dimensions) hints.get(EncodeHintType.PDF417_DIMENSIONS);
				encoder.setDimensions(dimensions.getMaxCols(), dimensions.getMinCols(), dimensions.getMaxRows(), dimensions.getMinRows());
			}
			if (hints.containsKey(EncodeHintType.MARGIN)) {
				// Read via toString, so an Integer or a numeric string both work; other text
				// throws NumberFormatException.
				margin = Integer.parseInt(hints.get(EncodeHintType.MARGIN).toString());
			}
			if (hints.containsKey(EncodeHintType.ERROR_CORRECTION)) {
				errorCorrection = Integer.parseInt(hints.get(EncodeHintType.ERROR_CORRECTION).toString());
			}
			if (hints.containsKey(EncodeHintType.CHARACTER_SET)) {
				encoder.setEncoding(Charset.forName(hints.get(EncodeHintType.CHARACTER_SET).toString()));
			}
		}

		return buildMatrix(encoder, contents, errorCorrection, width, height, margin);
	}

	private static BitMatrix buildMatrix(
			PDF417 encoder,
			String contents,
			int errorCorrection,
			int width,
			int height,
			int margin) throws WriterException {
		// The symbol must be encoded before getBarcodeMatrix() is read, because both scaled matrices come
		// from that call's result.
		encoder.generateBarcodeLogic(contents, errorCorrection);

		// Base scale keeps columns 1 wide and rows 4 high; it is used to judge orientation and
		// fit.
		byte[][] originalScale = encoder.getBarcodeMatrix().getScaledMatrix(1, 4);

		boolean rotated = false;
		// Rotates when portrait request and portrait symbol disagree: a 100 wide, 300 high request
		// with a 180 wide, 60 high matrix gives true != false, so it becomes 60 wide and 180 high.
		if ((height > width) != (originalScale[0].length < originalScale.length)) {
			originalScale = rotate(originalScale);
			rotated = true;
		}

		// Example: a 400 by 200 request for a 180 by 60 matrix gives scaleX 2 and scaleY 3, so
		// scale 2.
		int scaleX = width / originalScale[0].length;
		int scaleY = height / originalScale.length;

		int scale = scaleX;
		if (scaleY < scaleX) {
			scale = scaleY;
		}

		// Scale 0 or 1 keeps the base matrix, so a request smaller than the symbol gets a larger
		// result.
		if (scale > 1) {
			byte[][] scaledMatrix =
					encoder.getBarcodeMatrix().getScaledMatrix(scale, scale << 2);
			if (rotated) {
				// The encoder returns the unrotated shape again, so it is rotated to match the
				// choice made above.
				scaledMatrix = rotate(scaledMatrix);
			}
			return toBitMatrix(scaledMatrix, margin);
		} else {
			return toBitMatrix(originalScale, margin);
		}
	}

	private static BitMatrix toBitMatrix(byte[][] input, int margin) {
		// Margin is added on every side: 360 by 120 with margin 30 gives 420 by 180.
		int outputWidth = input[0].length + 2 * margin;
		int outputHeight = input.length + 2 * margin;
		BitMatrix result = new BitMatrix(outputWidth, outputHeight);
		result.clear();

		// Input row 0 lands on the bottom row inside the margin and later rows move up, so the
		// output is the input flipped top to bottom.
		int top = result.getHeight() - margin - 1;
		for (int row = 0; row < input.length; row++) {
			byte[] inputRow = input[row];
			for (int col = 0; col < input[0].length; col++) {
				if (inputRow[col] == 1) {
					result.set(col + margin, top);
				}
			}
			top--;
		}

		return result;
	}

	private static byte[][] rotate(byte[][] input) {
		// Quarter turn clockwise: an R by C input becomes C by R, and (row, col) moves to (col,
		// R-1-row), so (0, 2) of a 2 by 3 input lands at (2, 1).
		byte[][] result = new byte[input[0].length][input.length];
		for (int inputRow = 0; inputRow < input.length; inputRow++) {
			int outputColumn = result[0].length - inputRow - 1;
			for (int inputColumn = 0; inputColumn < input[0].length; inputColumn++) {
				result[inputColumn][outputColumn] = input[inputRow][inputColumn];
			}
		}
		return result;
	}

}
