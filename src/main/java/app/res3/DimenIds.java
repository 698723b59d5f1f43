/*
 * Named integer IDs that share the high bits 0x7F07, each name being the hex of its value, e.g.
 * DIMEN_7F07000A = 2131165184 (0x7F070000) + 10 = 2131165194.
 */
package app.res3;

public final class DimenIds {
	/**
	 * Not in numeric order: 000A is listed before 0009.
	 */
	public static final int DIMEN_7F07000A = 2131165194;
	public static final int DIMEN_7F070009 = 2131165193;
	public static final int DIMEN_7F070016 = 2131165206;
	public static final int DIMEN_7F070017 = 2131165207;
	public static final int DIMEN_7F070029 = 2131165225;
	public static final int DIMEN_7F07002A = 2131165226;
	public static final int DIMEN_7F070036 = 2131165238;
	public static final int DIMEN_7F070037 = 2131165239;
	public static final int DIMEN_7F07003B = 2131165243;
	public static final int DIMEN_7F07003C = 2131165244;
	public static final int DIMEN_7F07003D = 2131165245;
	/**
	 * 0x7F0701C7 = 2131165639 starts a second cluster, far above the 0x7F070009 to 0x7F07003D run.
	 */
	public static final int DIMEN_7F0701C7 = 2131165639;
	public static final int DIMEN_7F0701C8 = 2131165640;
	public static final int DIMEN_7F0701CA = 2131165642;
	public static final int DIMEN_7F0701CB = 2131165643;

}
