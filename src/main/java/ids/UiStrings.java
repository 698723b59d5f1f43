package ids;

/**
 * Resource ids used by dialog-related classes.
 */
public final class UiStrings {
	public static final int themeId;
	public static final int dialogStyleId;

	static {
		// Both ids are set once at class load and never change.
		themeId = 2131820606;
		dialogStyleId = 2131821699;
	}
}
