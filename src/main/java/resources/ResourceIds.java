/*
 * Constants: a zero default and a one-entry layout resource ID array.
 */
package resources;

public final class ResourceIds {

    public static final int DEFAULT_VALUE = 0;

    public static final int[] LAYOUT_IDS = new int[] {0x7f040339};
}
