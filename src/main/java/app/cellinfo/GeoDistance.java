package app.cellinfo;

public final class GeoDistance {

	public static double distance(double origin_lon, double origin_lat, double dest_lon, double dest_lat) {
		// earth radius in metres, interpolated linearly by latitude between equator and pole
		double r = (90.0 - origin_lat) * 21412.0 / 90.0 + 6356725.0;
		double dx = (dest_lon * 0.01745329238474369 - origin_lon * 0.01745329238474369)
				* (Math.cos(3.1415927410125732 * origin_lat / 180.0) * r);
		double dy = (dest_lat * 0.01745329238474369 - origin_lat * 0.01745329238474369) * r;
		// Flat-plane approximation; accuracy falls off over long distances.
		return Math.pow(dx * dx + dy * dy, 0.5);
	}
}
