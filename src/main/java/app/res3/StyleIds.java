/*
 * Named integer IDs that share the high bits 0x7F11, each name being the hex of its value, e.g.
 * STYLE_7F110009 = 2131820544 (0x7F110000) + 9 = 2131820553.
 */
package app.res3;

public final class StyleIds {
	public static final int STYLE_7F110009 = 2131820553;
	/**
	 * 0x7F110002 is listed second, and the run from 000A to 0012 skips 0013 to 0015 before 0016.
	 */
	public static final int STYLE_7F110002 = 2131820546;
	public static final int STYLE_7F11000A = 2131820554;
	public static final int STYLE_7F11000B = 2131820555;
	public static final int STYLE_7F11000C = 2131820556;
	public static final int STYLE_7F11000D = 2131820557;
	public static final int STYLE_7F11000E = 2131820558;
	public static final int STYLE_7F11000F = 2131820559;
	public static final int STYLE_7F110010 = 2131820560;
	public static final int STYLE_7F110011 = 2131820561;
	public static final int STYLE_7F110012 = 2131820562;
	public static final int STYLE_7F110016 = 2131820566;

}
