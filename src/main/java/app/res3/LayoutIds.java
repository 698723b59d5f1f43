/*
 * Named integer IDs that share the high bits 0x7F0C, each name being the hex of its value, so
 * LAYOUT_7F0C0013 = 2131492864 (0x7F0C0000) + 19 = 2131492883.
 */
package app.res3;

public final class LayoutIds {
	/**
	 * 0013 comes before 0011, so the list is not sorted, and some numbers in the run, such as
	 * 0x7F0C0015 and 0x7F0C0025, have no entry.
	 */
	public static final int LAYOUT_7F0C0013 = 2131492883;
	public static final int LAYOUT_7F0C0011 = 2131492881;
	public static final int LAYOUT_7F0C0014 = 2131492884;
	public static final int LAYOUT_7F0C0016 = 2131492886;
	public static final int LAYOUT_7F0C001C = 2131492892;
	public static final int LAYOUT_7F0C001D = 2131492893;
	public static final int LAYOUT_7F0C001E = 2131492894;
	public static final int LAYOUT_7F0C001F = 2131492895;
	public static final int LAYOUT_7F0C0020 = 2131492896;
	public static final int LAYOUT_7F0C0021 = 2131492897;
	public static final int LAYOUT_7F0C0022 = 2131492898;
	public static final int LAYOUT_7F0C0023 = 2131492899;
	public static final int LAYOUT_7F0C0024 = 2131492900;
	public static final int LAYOUT_7F0C0026 = 2131492902;
	public static final int LAYOUT_7F0C0027 = 2131492903;
	public static final int LAYOUT_7F0C0028 = 2131492904;
	public static final int LAYOUT_7F0C0029 = 2131492905;
	public static final int LAYOUT_7F0C002A = 2131492906;
	public static final int LAYOUT_7F0C002C = 2131492908;
	/**
	 * 0x7F0C0143 = 2131492864 + 323 = 2131493187, well apart from the 0x7F0C0011 to 0x7F0C002C run
	 * above.
	 */
	public static final int LAYOUT_7F0C0143 = 2131493187;

}
