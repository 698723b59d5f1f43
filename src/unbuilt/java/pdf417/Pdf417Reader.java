package pdf417;

import e5.a_2;

import h4.d_2;
import h4.g_2;
import h4.i_2;
import h4.j_2;
import h4.ja_2;
import h4.k_2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import p4.ly_2;

public final class Pdf417Reader implements g_2 {

	@Override
	public i_2 do_(h4.v_2 image, Map<h4.ly_2, ?> hints)
			throws d_2, h4.e_2, ja_2 {
		i_2[] result = decodeMultiple(image, hints, false);
		// Only the first symbol is returned; finding none is reported as a d_2 exception rather
		// than as null.
		if (result == null || result.length == 0 || result[0] == null) {
			throw d_2.do_();
		}
		return result[0];
	}

	@Override
	public i_2 if_(h4.v_2 image)
			throws d_2, h4.e_2, ja_2 {
		return do_(image, null);
	}

	@Override
	public void reset() {
	}

	private static i_2[] decodeMultiple(h4.v_2 image, Map hints, boolean multiple)
			throws d_2, h4.e_2, ja_2 {

		List<i_2> results = new ArrayList<i_2>();
		g5.o_2 detectorResult = g5.l_2.if_(image, hints, multiple);
		// Each entry holds eight corner points, and points 4 to 7 bound the codeword area passed
		// to the decoder.
		for (k_2[] points : (List<k_2[]>) (List) detectorResult.if_()) {
			ly_2 decoderResult = a_2.this_(detectorResult.do_(), points[4], points[5], points[6], points[7],
					minCodewordWidth(points), maxCodewordWidth(points));
			i_2 result =
					new i_2(decoderResult.goto_(), decoderResult.try_(),
							points, h4.l_2.PDF_417);
			result.goto_(j_2.ERROR_CORRECTION_LEVEL, decoderResult.if_());
			// This metadata is optional and is attached only when the decoder produced it.
			Pdf417Settings pdf417ResultMetadata = (Pdf417Settings) decoderResult.new_();
			if (pdf417ResultMetadata != null) {
				result.goto_(j_2.PDF417_EXTRA_METADATA, pdf417ResultMetadata);
			}
			results.add(result);
		}
		return results.toArray(new i_2[results.size()]);
	}

	private static int maxCodewordWidth(k_2[] p) {
		return Math.max(
				Math.max(distanceOrZero(p[0], p[4]), distanceOrZero(p[6], p[2]) * 17 / 18),
				Math.max(distanceOrZero(p[1], p[5]), distanceOrZero(p[7], p[3]) * 17 / 18));
	}

	private static int distanceOrZero(k_2 a, k_2 b) {
		if (a == null || b == null) {
			return 0;
		} else {
			return (int) Math.abs(a.for_() - b.for_());
		}
	}

	private static int minCodewordWidth(k_2[] p) {
		return Math.min(
				Math.min(distance(p[0], p[4]), distance(p[6], p[2]) * 17 / 18),
				Math.min(distance(p[1], p[5]), distance(p[7], p[3]) * 17 / 18));
	}

	private static int distance(k_2 a, k_2 b) {
		if (a == null || b == null) {
			return Integer.MAX_VALUE;
		} else {
			return (int) Math.abs(a.for_() - b.for_());
		}
	}

}
