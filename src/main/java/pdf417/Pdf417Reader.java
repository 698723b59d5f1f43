/*
 * Decodes PDF417 symbols from a binary image using ZXing's detector and scanning decoder. decode
 * passes false for multiple to decodeMultiple and returns its first result. For each point set
 * found, codeword width bounds come from horizontal distances between corner points, and the
 * decoded text, raw bytes, points and error-correction level go into a Result.
 */
package pdf417;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.DecoderResult;
import com.google.zxing.pdf417.PDF417ResultMetadata;
import com.google.zxing.pdf417.decoder.PDF417ScanningDecoder;
import com.google.zxing.pdf417.detector.Detector;
import com.google.zxing.pdf417.detector.PDF417DetectorResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class Pdf417Reader implements Reader {

	@Override
	public Result decode(BinaryBitmap image, Map<DecodeHintType, ?> hints)
			throws NotFoundException, ChecksumException, FormatException {
		Result[] result = decodeMultiple(image, hints, false);
		// Only the first symbol is returned; finding none is reported as a NotFoundException rather
		// than as null.
		if (result == null || result.length == 0 || result[0] == null) {
			throw NotFoundException.getNotFoundInstance();
		}
		return result[0];
	}

	@Override
	public Result decode(BinaryBitmap image)
			throws NotFoundException, ChecksumException, FormatException {
		return decode(image, null);
	}

	/**
	 * The reader holds no fields, so there is nothing to reset.
	 */
	@Override
	public void reset() {
	}

	/**
	 * Any decoder exception propagates at once, dropping results already built for earlier point
	 * sets; no sets gives an empty array, which decode turns into NotFoundException.
	 */
	private static Result[] decodeMultiple(BinaryBitmap image, Map hints, boolean multiple)
			throws NotFoundException, ChecksumException, FormatException {

		List<Result> results = new ArrayList<Result>();
		PDF417DetectorResult detectorResult = Detector.detect(image, hints, multiple);
		for (ResultPoint[] points : detectorResult.getPoints()) {
			// Points 4 to 7 go to the decoder as its corner arguments, beside width bounds
			// computed from all eight points.
			DecoderResult decoderResult = PDF417ScanningDecoder.decode(detectorResult.getBits(), points[4], points[5], points[6], points[7],
					minCodewordWidth(points), maxCodewordWidth(points));
			Result result =
					new Result(decoderResult.getText(), decoderResult.getRawBytes(),
							points, BarcodeFormat.PDF_417);
			result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, decoderResult.getECLevel());
			PDF417ResultMetadata pdf417ResultMetadata = (PDF417ResultMetadata) decoderResult.getOther();
			if (pdf417ResultMetadata != null) {
				result.putMetadata(ResultMetadataType.PDF417_EXTRA_METADATA, pdf417ResultMetadata);
			}
			results.add(result);
		}
		return results.toArray(new Result[results.size()]);
	}

	/**
	 * Largest of four horizontal corner spans, with spans 6 to 2 and 7 to 3 scaled by 17/18 in
	 * integer math: spans 34, 36, 35 and 18 give max(34, 34, 35, 17) = 35.
	 */
	private static int maxCodewordWidth(ResultPoint[] p) {
		return Math.max(
				Math.max(distanceOrZero(p[0], p[4]), distanceOrZero(p[6], p[2]) * 17 / 18),
				Math.max(distanceOrZero(p[1], p[5]), distanceOrZero(p[7], p[3]) * 17 / 18));
	}

	/**
	 * A null point gives 0, so a missing corner cannot raise the maximum.
	 */
	private static int distanceOrZero(ResultPoint a, ResultPoint b) {
		if (a == null || b == null) {
			return 0;
		} else {
			return (int) Math.abs(a.getX() - b.getX());
		}
	}

	/**
	 * Smallest of the same four spans, again scaling spans 6 to 2 and 7 to 3 by 17/18 with
	 * truncation.
	 */
	private static int minCodewordWidth(ResultPoint[] p) {
		return Math.min(
				Math.min(distance(p[0], p[4]), distance(p[6], p[2]) * 17 / 18),
				Math.min(distance(p[1], p[5]), distance(p[7], p[3]) * 17 / 18));
	}

	/**
	 * A null point gives Integer.MAX_VALUE, so a missing corner in pairs 0 to 4 or 1 to 5 drops
	 * out of the minimum.
	 */
	private static int distance(ResultPoint a, ResultPoint b) {
		if (a == null || b == null) {
			return Integer.MAX_VALUE;
		} else {
			return (int) Math.abs(a.getX() - b.getX());
		}
	}

}
