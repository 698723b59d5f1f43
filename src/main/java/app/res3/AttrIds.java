/*
 * Pairs integer ID arrays with int constants that name positions inside them, so one entry of an
 * array can be picked by a named offset instead of a bare number. Each array is named ATTRS_ plus
 * the hex form of its first entry and its length, and each ATTRS_<hex>_<len>_INDEX_<k> constant
 * equals k and is valid only for the array with that same prefix. Every array is in ascending
 * numeric order, so its 0x0101.... values always come before its 0x7F04.... values.
 */
package app.res3;

/**
 * Only static final members live here. The INDEX constants are compile-time values that get copied
 * into code using them, while the arrays are read at run time. Final keeps an array reference from
 * changing but not its elements, so the INDEX constants stay correct only while no code writes
 * into the arrays.
 */
public final class AttrIds {
    /**
     * First entry 2130968644 is 0x7F040044 (0x7F040000 = 2130968576, plus 0x44 = 68), and there
     * are 29 entries, which gives the name. Position 22 holds 2130969363, which is also at
     * position 4 of ATTRS_010100B2_5 and position 17 of ATTRS_010100AF_30, so an index never
     * carries over from one array to another.
     */
    public static final int ATTRS_7F040044_29[] = {
            2130968644, 2130968651, 2130968652, 2130968814,
            2130968815, 2130968816, 2130968817, 2130968818,
            2130968819, 2130968857, 2130968873, 2130968874,
            2130968898, 2130968982, 2130968989, 2130968997,
            2130968998, 2130969001, 2130969014, 2130969036,
            2130969154, 2130969317, 2130969363, 2130969372,
            2130969373, 2130969523, 2130969526, 2130969619,
            2130969629
    };
    /**
     * Worked lookup: ATTRS_01010034_21 is declared further down, and its position 10 holds
     * 2130968887 (in rows of three, positions 9 to 11 read 2130968885, 2130968887, 2130968888).
     * These constants do not read the arrays, so where they sit relative to the arrays in the text
     * does not matter.
     */
    public static final int ATTRS_01010034_21_INDEX_10 = 10;
    public static final int ATTRS_01010002_23_INDEX_2 = 2;
    public static final int ATTRS_010100B2_5_INDEX_1 = 1;
    public static final int ATTRS_010100D4_3_INDEX_1 = 1;
    /**
     * Single-entry array: 16843071 is 0x0101013F (0x01010000 = 16842752, plus 319). Its one
     * position, 0, is named by ATTRS_0101013F_1_INDEX_0.
     */
    public static final int ATTRS_0101013F_1[] = {
            16843071
    };
    public static final int ATTRS_01010034_21_INDEX_11 = 11;
    public static final int ATTRS_01010002_23_INDEX_3 = 3;
    public static final int ATTRS_010100B2_5_INDEX_2 = 2;
    public static final int ATTRS_010100D4_3_INDEX_2 = 2;
    /**
     * Resolves to 2130969363 in ATTRS_7F040044_29, where the row of four covering positions 20 to
     * 23 reads 2130969154, 2130969317, 2130969363, 2130969372.
     */
    public static final int ATTRS_7F040044_29_INDEX_22 = 22;
    public static final int ATTRS_01010034_21_INDEX_12 = 12;
    public static final int ATTRS_01010002_23_INDEX_4 = 4;
    public static final int ATTRS_010100B2_5_INDEX_3 = 3;
    /**
     * Two arrays share the 010100AF prefix, with lengths 9 and 30, and both start with 16842927.
     * Only the length part of the name shows which array this index belongs to, and position 27
     * exists only in the 30-entry one.
     */
    public static final int ATTRS_010100AF_30_INDEX_27 = 27;
    public static final int ATTRS_01010034_21_INDEX_13 = 13;
    public static final int ATTRS_01010002_23_INDEX_5 = 5;
    public static final int ATTRS_010100B2_5_INDEX_4 = 4;
    public static final int ATTRS_010100D0_3_INDEX_0 = 0;
    public static final int ATTRS_01010034_21_INDEX_14 = 14;
    public static final int ATTRS_01010002_23_INDEX_6 = 6;
    public static final int ATTRS_010100D0_3_INDEX_1 = 1;
    /**
     * Belongs to the six-entry ATTRS_7F040044_6, not to the 29-entry array with the same hex. The
     * two agree at positions 0 and 1 but differ from position 2 on: 2130968775 here versus
     * 2130968652 there.
     */
    public static final int ATTRS_7F040044_6_INDEX_0 = 0;
    public static final int ATTRS_01010034_21_INDEX_17 = 17;
    public static final int ATTRS_01010002_23_INDEX_7 = 7;
    /**
     * ATTRS_01010095_16 has constants for positions 0 to 5 and 10 to 15, and none for positions 6
     * to 9.
     */
    public static final int ATTRS_01010095_16_INDEX_0 = 0;
    public static final int ATTRS_010100D0_3_INDEX_2 = 2;
    public static final int ATTRS_01010034_21_INDEX_18 = 18;
    public static final int ATTRS_01010002_23_INDEX_8 = 8;
    public static final int ATTRS_01010095_16_INDEX_1 = 1;
    public static final int ATTRS_010100AF_30_INDEX_15 = 15;
    public static final int ATTRS_7F040044_29_INDEX_10 = 10;
    public static final int ATTRS_0101013F_1_INDEX_0 = 0;
    public static final int ATTRS_01010002_23_INDEX_9 = 9;
    public static final int ATTRS_01010095_16_INDEX_2 = 2;
    /**
     * In the 127-entry ATTRS_01010057_127, the positions that have constants are 0, 1, 86 and 116
     * to 126.
     */
    public static final int ATTRS_01010057_127_INDEX_0 = 0;
    public static final int ATTRS_01010002_23_INDEX_10 = 10;
    public static final int ATTRS_7F040044_29_INDEX_12 = 12;
    public static final int ATTRS_01010095_16_INDEX_3 = 3;
    public static final int ATTRS_01010057_127_INDEX_1 = 1;
    public static final int ATTRS_01010002_23_INDEX_11 = 11;
    public static final int ATTRS_01010095_16_INDEX_4 = 4;
    /**
     * Position 86 of ATTRS_01010057_127 holds 2130969341. In rows of three, row 28 covers
     * positions 84 to 86 and reads 2130969151, 2130969152, 2130969341.
     */
    public static final int ATTRS_01010057_127_INDEX_86 = 86;
    public static final int ATTRS_01010002_23_INDEX_12 = 12;
    public static final int ATTRS_01010095_16_INDEX_5 = 5;
    /**
     * Position 116 holds 2130969672, the last entry of row 38 (2130969634, 2130969635,
     * 2130969672).
     */
    public static final int ATTRS_01010057_127_INDEX_116 = 116;
    public static final int ATTRS_01010002_23_INDEX_13 = 13;
    public static final int ATTRS_01010095_16_INDEX_10 = 10;
    public static final int ATTRS_01010057_127_INDEX_117 = 117;
    public static final int ATTRS_01010002_23_INDEX_14 = 14;
    public static final int ATTRS_01010095_16_INDEX_11 = 11;
    public static final int ATTRS_01010057_127_INDEX_118 = 118;
    public static final int ATTRS_01010002_23_INDEX_15 = 15;
    public static final int ATTRS_01010095_16_INDEX_12 = 12;
    public static final int ATTRS_01010057_127_INDEX_119 = 119;
    public static final int ATTRS_01010002_23_INDEX_16 = 16;
    public static final int ATTRS_01010095_16_INDEX_13 = 13;
    public static final int ATTRS_01010057_127_INDEX_120 = 120;
    public static final int ATTRS_01010002_23_INDEX_17 = 17;
    public static final int ATTRS_01010095_16_INDEX_14 = 14;
    public static final int ATTRS_01010057_127_INDEX_121 = 121;
    public static final int ATTRS_01010002_23_INDEX_18 = 18;
    public static final int ATTRS_01010095_16_INDEX_15 = 15;
    public static final int ATTRS_01010057_127_INDEX_122 = 122;
    public static final int ATTRS_01010002_23_INDEX_19 = 19;
    public static final int ATTRS_01010057_127_INDEX_123 = 123;
    public static final int ATTRS_01010002_23_INDEX_20 = 20;
    public static final int ATTRS_010100AF_30_INDEX_0 = 0;
    public static final int ATTRS_01010057_127_INDEX_124 = 124;
    public static final int ATTRS_01010002_23_INDEX_21 = 21;
    public static final int ATTRS_010100AF_30_INDEX_2 = 2;
    public static final int ATTRS_01010057_127_INDEX_125 = 125;
    public static final int ATTRS_01010002_23_INDEX_22 = 22;
    public static final int ATTRS_010100AF_30_INDEX_3 = 3;
    /**
     * Highest valid position of ATTRS_01010057_127. The array has 127 entries, so 126 picks its
     * last value, 2130969697, and any larger index would throw ArrayIndexOutOfBoundsException.
     */
    public static final int ATTRS_01010057_127_INDEX_126 = 126;
    public static final int ATTRS_010100AF_30_INDEX_4 = 4;
    /**
     * ATTRS_010100AE_9 has constants only for positions 1, 5, 7 and 8, and position 1 holds
     * 16843052.
     */
    public static final int ATTRS_010100AE_9_INDEX_1 = 1;
    public static final int ATTRS_010100AF_30_INDEX_5 = 5;
    /**
     * 0 is the only valid position in the one-entry ATTRS_7F04002F_1, whose value 2130968623 is
     * 0x7F04002F.
     */
    public static final int ATTRS_7F04002F_1_INDEX_0 = 0;
    public static final int ATTRS_010100AE_9_INDEX_5 = 5;
    public static final int ATTRS_010100AF_30_INDEX_6 = 6;
    public static final int ATTRS_010100AE_9_INDEX_7 = 7;
    public static final int ATTRS_010100AF_30_INDEX_7 = 7;
    public static final int ATTRS_7F040044_29_INDEX_17 = 17;
    public static final int ATTRS_01010107_4_INDEX_0 = 0;
    public static final int ATTRS_010100AE_9_INDEX_8 = 8;
    public static final int ATTRS_010100AF_30_INDEX_8 = 8;
    public static final int ATTRS_01010119_4_INDEX_1 = 1;
    public static final int ATTRS_01010107_4_INDEX_1 = 1;
    public static final int ATTRS_010100AF_30_INDEX_9 = 9;
    public static final int ATTRS_01010119_4_INDEX_2 = 2;
    public static final int ATTRS_01010107_4_INDEX_2 = 2;
    public static final int ATTRS_01010176_3_INDEX_0 = 0;
    public static final int ATTRS_010100AF_30_INDEX_10 = 10;
    /**
     * Shares its first value 16842927 with ATTRS_010100AF_30 but differs after that (16842948 is
     * second here, 16843072 there), which is why the length appears in the name. It holds five
     * 0x0101.... values followed by four 0x7F04.... values.
     */
    public static final int ATTRS_010100AF_9[] = {
            16842927, 16842948, 16843046, 16843047,
            16843048, 2130968874, 2130968876, 2130969291,
            2130969416
    };
    public static final int ATTRS_01010119_4_INDEX_3 = 3;
    public static final int ATTRS_01010107_4_INDEX_3 = 3;
    public static final int ATTRS_01010176_3_INDEX_2 = 2;
    public static final int ATTRS_010100AF_30_INDEX_11 = 11;
    public static final int ATTRS_7F040044_29_INDEX_7 = 7;
    public static final int ATTRS_7F040044_29_INDEX_9 = 9;
    /**
     * 16843436 is 0x010102AC, and both positions, 0 and 1, have constants.
     */
    public static final int ATTRS_010102AC_2[] = {
            16843436, 16843437
    };
    public static final int ATTRS_7F040044_29_INDEX_13 = 13;
    public static final int ATTRS_7F040044_29_INDEX_14 = 14;
    public static final int ATTRS_7F040044_29_INDEX_15 = 15;
    public static final int ATTRS_7F040044_29_INDEX_20 = 20;
    /**
     * 16843126 at position 1 is also the first entry of ATTRS_01010176_3. The last entry,
     * 2130969363, appears in two other arrays at other positions.
     */
    public static final int ATTRS_010100B2_5[] = {
            16842930, 16843126, 16843131, 16843362,
            2130969363
    };
    public static final int ATTRS_010100F2_8_INDEX_0 = 0;
    public static final int ATTRS_010100AF_30_INDEX_12 = 12;
    public static final int ATTRS_010100DA_17_INDEX_11 = 11;
    public static final int ATTRS_0101000E_6_INDEX_1 = 1;
    public static final int ATTRS_01010142_4_INDEX_0 = 0;
    public static final int ATTRS_010100AF_9_INDEX_0 = 0;
    public static final int ATTRS_7F0402F4_2_INDEX_0 = 0;
    public static final int ATTRS_010100AF_30_INDEX_13 = 13;
    public static final int ATTRS_7F040044_6_INDEX_2 = 2;
    public static final int ATTRS_7F040044_6_INDEX_3 = 3;
    /**
     * 16842960 at position 0 is at position 1 of ATTRS_0101000E_6 and at position 2 of
     * ATTRS_01010002_23.
     */
    public static final int ATTRS_010100D0_3[] = {
            16842960, 16842994, 16842995
    };
    public static final int ATTRS_01010142_4_INDEX_1 = 1;
    public static final int ATTRS_010100AF_9_INDEX_1 = 1;
    public static final int ATTRS_7F0402F4_2_INDEX_1 = 1;
    public static final int ATTRS_010100AF_30_INDEX_14 = 14;
    public static final int ATTRS_7F040044_29_INDEX_1 = 1;
    public static final int ATTRS_7F04002F_1[] = {
            2130968623
    };
    public static final int ATTRS_01010142_4_INDEX_2 = 2;
    public static final int ATTRS_010100AF_9_INDEX_2 = 2;
    public static final int ATTRS_01010142_4_INDEX_3 = 3;
    public static final int ATTRS_010100AF_9_INDEX_3 = 3;
    public static final int ATTRS_010100DA_17_INDEX_0 = 0;
    public static final int ATTRS_010100AF_30_INDEX_16 = 16;
    /**
     * Two values from the 0x0101.... range come first, then 125 from the 0x7F04.... range starting
     * at 2130968576 (0x7F040000). Up to 2130968588, each entry sits at its offset from 0x7F040000
     * plus 2. But 2130968589 is absent, so 2130968590, at offset 14, sits at position 15 rather
     * than 16. Positions must come from the INDEX constants, not from arithmetic on the value.
     */
    public static final int ATTRS_01010057_127[] = {
            16842839, 16842926, 2130968576,
            2130968577, 2130968578, 2130968579,
            2130968580, 2130968581, 2130968582,
            2130968583, 2130968584, 2130968585,
            2130968586, 2130968587, 2130968588,
            2130968590, 2130968591, 2130968592,
            2130968593, 2130968594, 2130968595,
            2130968596, 2130968597, 2130968598,
            2130968599, 2130968600, 2130968601,
            2130968602, 2130968603, 2130968604,
            2130968605, 2130968606, 2130968607,
            2130968608, 2130968612, 2130968619,
            2130968620, 2130968621, 2130968622,
            2130968637, 2130968675, 2130968695,
            2130968696, 2130968697, 2130968698,
            2130968699, 2130968705, 2130968706,
            2130968726, 2130968735, 2130968783,
            2130968784, 2130968785, 2130968786,
            2130968787, 2130968788, 2130968789,
            2130968796, 2130968797, 2130968804,
            2130968829, 2130968870, 2130968871,
            2130968872, 2130968875, 2130968877,
            2130968892, 2130968893, 2130968895,
            2130968896, 2130968897, 2130968997,
            2130969012, 2130969138, 2130969139,
            2130969140, 2130969141, 2130969144,
            2130969145, 2130969146, 2130969147,
            2130969148, 2130969149, 2130969150,
            2130969151, 2130969152, 2130969341,
            2130969342, 2130969343, 2130969362,
            2130969364, 2130969378, 2130969380,
            2130969381, 2130969382, 2130969400,
            2130969402, 2130969403, 2130969404,
            2130969433, 2130969434, 2130969534,
            2130969578, 2130969580, 2130969581,
            2130969582, 2130969584, 2130969585,
            2130969586, 2130969587, 2130969591,
            2130969592, 2130969632, 2130969633,
            2130969634, 2130969635, 2130969672,
            2130969688, 2130969689, 2130969690,
            2130969691, 2130969692, 2130969693,
            2130969694, 2130969695, 2130969696,
            2130969697
    };
    public static final int ATTRS_010100AF_9_INDEX_4 = 4;
    public static final int ATTRS_010100DA_17_INDEX_1 = 1;
    public static final int ATTRS_010100AF_30_INDEX_17 = 17;
    public static final int ATTRS_7F040044_29_INDEX_0 = 0;
    public static final int ATTRS_010100F2_8_INDEX_6 = 6;
    public static final int ATTRS_7F040044_29_INDEX_27 = 27;
    public static final int ATTRS_010100F2_8_INDEX_7 = 7;
    public static final int ATTRS_010100F2_8_INDEX_3 = 3;
    /**
     * 16843015 is 0x01010107 (16842752 + 263), and all four positions have constants.
     */
    public static final int ATTRS_01010107_4[] = {
            16843015, 2130968700, 2130968707, 2130968708
    };
    public static final int ATTRS_01010034_7_INDEX_0 = 0;
    public static final int ATTRS_010100AF_9_INDEX_5 = 5;
    public static final int ATTRS_010100DA_17_INDEX_2 = 2;
    public static final int ATTRS_010100AF_30_INDEX_18 = 18;
    public static final int ATTRS_01010034_7_INDEX_1 = 1;
    public static final int ATTRS_010100AF_9_INDEX_6 = 6;
    public static final int ATTRS_010100DA_17_INDEX_3 = 3;
    public static final int ATTRS_010100AF_30_INDEX_19 = 19;
    public static final int ATTRS_01010034_7_INDEX_2 = 2;
    public static final int ATTRS_010100AF_9_INDEX_7 = 7;
    public static final int ATTRS_010100DA_17_INDEX_4 = 4;
    public static final int ATTRS_010100AF_30_INDEX_20 = 20;
    public static final int ATTRS_01010034_7_INDEX_3 = 3;
    public static final int ATTRS_010100AF_9_INDEX_8 = 8;
    public static final int ATTRS_010100DA_17_INDEX_5 = 5;
    public static final int ATTRS_010100AF_30_INDEX_21 = 21;
    public static final int ATTRS_01010034_7_INDEX_4 = 4;
    public static final int ATTRS_010100DA_17_INDEX_6 = 6;
    public static final int ATTRS_010100AF_30_INDEX_22 = 22;
    public static final int ATTRS_7F040044_29_INDEX_28 = 28;
    public static final int ATTRS_7F040044_29_INDEX_2 = 2;
    /**
     * Starts with 16842926, the same value as position 1 of ATTRS_01010057_127, followed by the
     * consecutive run 16843052 to 16843057.
     */
    public static final int ATTRS_010100AE_9[] = {
            16842926, 16843052, 16843053,
            16843054, 16843055, 16843056,
            16843057, 2130969368, 2130969521
    };
    public static final int ATTRS_01010034_7_INDEX_5 = 5;
    public static final int ATTRS_010102AC_2_INDEX_0 = 0;
    public static final int ATTRS_010100DA_17_INDEX_7 = 7;
    public static final int ATTRS_010100AF_30_INDEX_23 = 23;
    public static final int ATTRS_01010034_7_INDEX_6 = 6;
    public static final int ATTRS_010102AC_2_INDEX_1 = 1;
    /**
     * One-entry array: 16842931 is 0x010100B3.
     */
    public static final int ATTRS_010100B3_1[] = {
            16842931
    };
    public static final int ATTRS_010100DA_17_INDEX_8 = 8;
    public static final int ATTRS_010100AF_30_INDEX_24 = 24;
    public static final int ATTRS_7F040044_6_INDEX_4 = 4;
    public static final int ATTRS_7F040044_6_INDEX_5 = 5;
    public static final int ATTRS_010100F2_8_INDEX_4 = 4;
    /**
     * Starts with the same 16842804 as ATTRS_01010034_7. Four of its values are also in
     * ATTRS_01010095_16: 2130968963, 2130968972, 2130969567 and 2130969596 sit at positions 15,
     * 16, 19 and 20 here and at 12 to 15 there. Constants exist for positions 1 to 14, 17 and 18.
     */
    public static final int ATTRS_01010034_21[] = {
            16842804, 2130968638, 2130968639,
            2130968640, 2130968641, 2130968642,
            2130968882, 2130968883, 2130968884,
            2130968885, 2130968887, 2130968888,
            2130968889, 2130968890, 2130968941,
            2130968963, 2130968972, 2130969058,
            2130969134, 2130969567, 2130969596
    };
    public static final int ATTRS_010100DA_17_INDEX_9 = 9;
    public static final int ATTRS_010100AF_30_INDEX_25 = 25;
    public static final int ATTRS_01010034_21_INDEX_1 = 1;
    public static final int ATTRS_0101000E_6_INDEX_0 = 0;
    public static final int ATTRS_010100DA_17_INDEX_10 = 10;
    public static final int ATTRS_010100AF_30_INDEX_26 = 26;
    public static final int ATTRS_010100B3_1_INDEX_0 = 0;
    public static final int ATTRS_01010034_21_INDEX_2 = 2;
    public static final int ATTRS_010100F2_8_INDEX_1 = 1;
    public static final int ATTRS_01010034_21_INDEX_3 = 3;
    public static final int ATTRS_0101000E_6_INDEX_2 = 2;
    public static final int ATTRS_010100DA_17_INDEX_12 = 12;
    public static final int ATTRS_010100AF_30_INDEX_28 = 28;
    public static final int ATTRS_7F040044_29_INDEX_25 = 25;
    /**
     * All seven entries are in the 0x0101.... range. It shares the first value 16842804 with
     * ATTRS_01010034_21, so only the length part of the name tells the two apart.
     */
    public static final int ATTRS_01010034_7[] = {
            16842804, 16843117, 16843118,
            16843119, 16843120, 16843666,
            16843667
    };
    public static final int ATTRS_010100F2_8_INDEX_5 = 5;
    public static final int ATTRS_7F040044_29_INDEX_3 = 3;
    public static final int ATTRS_01010034_21_INDEX_4 = 4;
    public static final int ATTRS_0101000E_6_INDEX_3 = 3;
    public static final int ATTRS_010100DA_17_INDEX_13 = 13;
    public static final int ATTRS_010100AF_30_INDEX_29 = 29;
    public static final int ATTRS_01010034_21_INDEX_5 = 5;
    public static final int ATTRS_0101000E_6_INDEX_4 = 4;
    public static final int ATTRS_010100DA_17_INDEX_14 = 14;
    public static final int ATTRS_010100F2_8_INDEX_2 = 2;
    public static final int ATTRS_01010034_21_INDEX_6 = 6;
    public static final int ATTRS_0101000E_6_INDEX_5 = 5;
    public static final int ATTRS_010100DA_17_INDEX_15 = 15;
    public static final int ATTRS_01010000_5_INDEX_0 = 0;
    public static final int ATTRS_7F040044_29_INDEX_26 = 26;
    public static final int ATTRS_01010034_21_INDEX_7 = 7;
    public static final int ATTRS_010100DA_17_INDEX_16 = 16;
    public static final int ATTRS_01010000_5_INDEX_4 = 4;
    public static final int ATTRS_01010034_21_INDEX_8 = 8;
    public static final int ATTRS_01010002_23_INDEX_0 = 0;
    public static final int ATTRS_01010034_21_INDEX_9 = 9;
    public static final int ATTRS_01010002_23_INDEX_1 = 1;
    public static final int ATTRS_010100B2_5_INDEX_0 = 0;
    public static final int ATTRS_010100D4_3_INDEX_0 = 0;
    /**
     * Five of its six values also appear in ATTRS_01010002_23, at shifted positions: 16842766 is
     * at 0 here and 1 there, and 16843230 is at 3 here and 5 there. 16843232 is the one value not
     * found in that array.
     */
    public static final int ATTRS_0101000E_6[] = {
            16842766, 16842960, 16843156,
            16843230, 16843231, 16843232
    };
    public static final int ATTRS_010100D4_3[] = {
            16842964, 2130968653, 2130968654
    };
    public static final int ATTRS_7F040044_6[] = {
            2130968644, 2130968651, 2130968775,
            2130968982, 2130969526, 2130969629
    };
    /**
     * Starts at 16842752, which is exactly 0x01010000, and only positions 0 and 4 have constants.
     */
    public static final int ATTRS_01010000_5[] = {
            16842752, 16842970, 2130969334,
            2130969337, 2130969598
    };
    /**
     * 2130969332 is 0x7F0402F4 (2130968576 + 756).
     */
    public static final int ATTRS_7F0402F4_2[] = {
            2130969332, 2130969338
    };
    /**
     * Thirteen 0x0101.... values are followed by ten 0x7F04.... values, and every position from 0
     * to 22 has an INDEX constant.
     */
    public static final int ATTRS_01010002_23[] = {
            16842754, 16842766, 16842960,
            16843014, 16843156, 16843230,
            16843231, 16843233, 16843234,
            16843235, 16843236, 16843237,
            16843375, 2130968589, 2130968609,
            2130968611, 2130968625, 2130968813,
            2130969007, 2130969008, 2130969323,
            2130969414, 2130969637
    };
    /**
     * Constants exist only for positions 0 and 2.
     */
    public static final int ATTRS_01010176_3[] = {
            16843126, 16843465, 2130969330
    };
    /**
     * Every position from 0 to 16 has a constant. 16842970 at position 0 is also at position 1 of
     * ATTRS_01010000_5.
     */
    public static final int ATTRS_010100DA_17[] = {
            16842970, 16843039, 16843296,
            16843364, 2130968768, 2130968805,
            2130968865, 2130968978, 2130969009,
            2130969063, 2130969374, 2130969375,
            2130969398, 2130969399, 2130969522,
            2130969530, 2130969674
    };
    /**
     * 16842901 is 0x01010095 (16842752 + 149). Twelve 0x0101.... values are followed by four
     * 0x7F04.... ones.
     */
    public static final int ATTRS_01010095_16[] = {
            16842901, 16842902, 16842903,
            16842904, 16842906, 16842907,
            16843105, 16843106, 16843107,
            16843108, 16843692, 16844165,
            2130968963, 2130968972, 2130969567,
            2130969596
    };
    /**
     * 16842994 at position 0 is also the last entry of ATTRS_010100D0_3.
     */
    public static final int ATTRS_010100F2_8[] = {
            16842994, 2130968702, 2130968703,
            2130969142, 2130969143, 2130969313,
            2130969420, 2130969422
    };
    /**
     * Every position except 1 has a constant. Position 17 holds 2130969363. Positions 5 to 10 hold
     * the run 2130968814 to 2130968819, which sits at positions 3 to 8 of ATTRS_7F040044_29.
     */
    public static final int ATTRS_010100AF_30[] = {
            16842927, 16843072, 2130968701,
            2130968776, 2130968777, 2130968814,
            2130968815, 2130968816, 2130968817,
            2130968818, 2130968819, 2130969154,
            2130969155, 2130969284, 2130969292,
            2130969314, 2130969315, 2130969363,
            2130969523, 2130969524, 2130969525,
            2130969619, 2130969621, 2130969622,
            2130969623, 2130969624, 2130969625,
            2130969626, 2130969627, 2130969628
    };
    /**
     * Only positions 1 to 3 have constants, and position 0 holds 16843033 (0x01010119).
     */
    public static final int ATTRS_01010119_4[] = {
            16843033, 2130969437, 2130969617,
            2130969618
    };
    /**
     * 16843074 is 0x01010142, and positions 0 to 3 all have constants.
     */
    public static final int ATTRS_01010142_4[] = {
            16843074, 2130969612, 2130969613,
            2130969614
    };
}
