/*
 * Holds one int constant per array resource; each value equals the hex number in the field's name,
 * so array_7f03001d is 0x7F03001D, which is 2130903069.
 */
package app.resources2;

/**
 * Every member is a static final int with a literal initializer, so Java copies the value into
 * each class that reads it at compile time. Changing a value here means recompiling those callers
 * as well.
 */
public final class ArrayRes {
    public static final int array_7f03001d = 2130903069;
    public static final int array_7f030009 = 2130903049;
    public static final int array_7f030005 = 2130903045;
    public static final int array_7f03000a = 2130903050;
    public static final int array_7f03000b = 2130903051;
    public static final int array_7f03000c = 2130903052;
    public static final int array_7f03001e = 2130903070;
    public static final int array_7f030018 = 2130903064;
    /**
     * This is the lowest id, 0x7F030000 or 2130903040. The 35 fields cover every offset from 0x00
     * to 0x22 exactly once, though they are declared in no sorted order.
     */
    public static final int array_7f030000 = 2130903040;
    public static final int array_7f030006 = 2130903046;
    public static final int array_7f030019 = 2130903065;
    public static final int array_7f03000d = 2130903053;
    public static final int array_7f03001a = 2130903066;
    public static final int array_7f030002 = 2130903042;
    public static final int array_7f030007 = 2130903047;
    public static final int array_7f030001 = 2130903041;
    public static final int array_7f030011 = 2130903057;
    public static final int array_7f030021 = 2130903073;
    public static final int array_7f030012 = 2130903058;
    public static final int array_7f030003 = 2130903043;
    public static final int array_7f03001b = 2130903067;
    public static final int array_7f03001c = 2130903068;
    /**
     * This is the highest id: 2130903040 plus 0x22 (34) gives 2130903074.
     */
    public static final int array_7f030022 = 2130903074;
    public static final int array_7f030013 = 2130903059;
    public static final int array_7f030014 = 2130903060;
    public static final int array_7f030015 = 2130903061;
    public static final int array_7f03001f = 2130903071;
    public static final int array_7f03000e = 2130903054;
    public static final int array_7f030016 = 2130903062;
    public static final int array_7f030008 = 2130903048;
    public static final int array_7f03000f = 2130903055;
    public static final int array_7f030017 = 2130903063;
    public static final int array_7f030004 = 2130903044;
    public static final int array_7f030020 = 2130903072;
    public static final int array_7f030010 = 2130903056;
}
