/*
 * Pairs attribute-id arrays with int positions into them: a lookup takes an array such as
 * styleable_0101000e_7f0403b9 together with an index constant that shares its prefix, such as
 * styleable_0101000e_7f0403b9_2, and reads the id at that position. The index constants are plain
 * positions, so each is meaningful only against its own array, and the same attribute id can sit
 * at different positions in different arrays. The index constants are compile-time constants that
 * javac inlines into their users, while the arrays are objects built when the class initializes,
 * so reordering an array without updating its indices shifts every lookup into it.
 */
package app.resources;

/**
 * Styleable attribute arrays and the indices into them. Each array is named after
 * its first and last attribute id; each index carries its array's name and its value.
 */
public final class StyleableAttrs {
    /**
     * Index constants for many arrays are interleaved in no order; because each is a constant
     * expression, declaration order has no effect. Position 12 of the 42-entry
     * styleable_01010034_7f0403fd reads 2130968737; that array's slots 0 to 6 hold its 0x0101 ids,
     * and slot 7 holds the first 0x7F04 id.
     */
    public static final int styleable_01010034_7f0403fd_12 = 12;
    public static final int styleable_7f040098_7f040350_6 = 6;
    public static final int styleable_010100d4_7f0403b0_13 = 13;
    /**
     * Single-element arrays such as styleable_7f04005d, which holds only 2130968669 = 0x7F04005D,
     * take their name from that one id and accept position 0 alone; any other index throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final int styleable_7f04005d_0 = 0;
    public static final int styleable_0101000e_7f0403b9_14 = 14;
    public static final int styleable_010100d4_7f0403b0_14 = 14;
    public static final int styleable_0101000e_7f0403b9_15 = 15;
    /**
     * The first-and-last naming does not mean the ids in between are present:
     * styleable_7f0400bc_7f0400bf holds only 0x7F0400BC and 0x7F0400BF, so position 1 reads
     * 2130968767, not 0x7F0400BD.
     */
    public static final int styleable_7f0400bc_7f0400bf_0 = 0;
    public static final int styleable_010100d4_7f0403b0_15 = 15;
    public static final int styleable_7f0400ff_7f040109_0 = 0;
    public static final int styleable_0101000e_7f0403b9_16 = 16;
    public static final int styleable_7f0400bc_7f0400bf_1 = 1;
    public static final int styleable_010100d4_7f0403b0_16 = 16;
    public static final int styleable_7f0400ff_7f040109_1 = 1;
    public static final int styleable_0101000e_7f0403b9_17 = 17;
    public static final int styleable_010100d4_7f0403b0_19 = 19;
    public static final int styleable_7f0400ff_7f040109_2 = 2;
    public static final int styleable_0101000e_7f0403b9_18 = 18;
    /**
     * The id at position 1 of styleable_7f0400bd_7f04033e, 2130969277 (0x7F0402BD), is also the
     * only entry of styleable_7f0402bd, where styleable_7f0402bd_0 reads it.
     */
    public static final int styleable_7f0400bd_7f04033e_0 = 0;
    public static final int styleable_010100d4_7f0403b0_20 = 20;
    public static final int styleable_7f0400ff_7f040109_3 = 3;
    public static final int styleable_0101000e_7f0403b9_19 = 19;
    public static final int styleable_7f0400bd_7f04033e_1 = 1;
    public static final int styleable_7f0400ff_7f040109_4 = 4;
    public static final int styleable_0101000e_7f0403b9_20 = 20;
    public static final int styleable_7f0400bd_7f04033e_2 = 2;
    /**
     * Id 2130969405 sits at position 1 of styleable_7f040097_7f040350 but at position 4 of
     * styleable_7f040098_7f040350. Both arrays end with 2130969424 = 0x7F040350, at positions 2
     * and 6 respectively.
     */
    public static final int styleable_7f040097_7f040350_0 = 0;
    /**
     * Positions 0 to 4 of styleable_7f0400ff_7f040109 hold 0x7F0400FF to 0x7F040103, but position
     * 5 jumps to 0x7F040105 (2130968837). A position therefore cannot be worked out from an id by
     * subtracting the first id.
     */
    public static final int styleable_7f0400ff_7f040109_5 = 5;
    public static final int styleable_0101000e_7f0403b9_21 = 21;
    public static final int styleable_7f040097_7f040350_1 = 1;
    public static final int styleable_7f0400ff_7f040109_6 = 6;
    public static final int styleable_0101000e_7f0403b9_22 = 22;
    public static final int styleable_7f040056_7f040057_0 = 0;
    public static final int styleable_7f040097_7f040350_2 = 2;
    public static final int styleable_7f0400ff_7f040109_7 = 7;
    public static final int styleable_0101000e_7f0403b9_23 = 23;
    public static final int styleable_7f040056_7f040057_1 = 1;
    public static final int styleable_7f0400ff_7f040109_8 = 8;
    public static final int styleable_0101000e_7f0403b9_24 = 24;
    public static final int styleable_0101020d_7f040464_1 = 1;
    public static final int styleable_7f0400ff_7f040109_9 = 9;
    public static final int styleable_0101000e_7f0403b9_25 = 25;
    public static final int styleable_01010034_7f0403fd_22 = 22;
    /**
     * Position 16 is the last slot of the 17-entry styleable_0101000e_7f040443, so it reads that
     * array's last id, 2130969667 = 0x7F040443.
     */
    public static final int styleable_0101000e_7f040443_16 = 16;
    public static final int styleable_010101b7_7f0401db_6 = 6;
    public static final int styleable_01010095_7f0403fc_4 = 4;
    public static final int styleable_0101000e_7f0403b9_40 = 40;
    public static final int styleable_01010034_7f0403fd_23 = 23;
    public static final int styleable_010101b7_7f0401db_7 = 7;
    public static final int styleable_01010095_7f0403fc_5 = 5;
    public static final int styleable_0101000e_7f0403b9_41 = 41;
    public static final int styleable_01010034_7f0403fd_24 = 24;
    /**
     * styleable_7f040056 holds only 2130968662, the same id that styleable_7f040056_7f040057 holds
     * at its position 0, so both arrays give the same id at position 0.
     */
    public static final int styleable_7f040056_0 = 0;
    public static final int styleable_010101b7_7f0401db_8 = 8;
    public static final int styleable_01010095_7f0403fc_6 = 6;
    public static final int styleable_0101000e_7f0403b9_42 = 42;
    public static final int styleable_01010034_7f0403fd_25 = 25;
    public static final int styleable_010101b7_7f0401db_9 = 9;
    public static final int styleable_01010095_7f0403fc_7 = 7;
    public static final int styleable_0101000e_7f0403b9_43 = 43;
    public static final int styleable_01010034_7f0403fd_26 = 26;
    public static final int styleable_7f0401d5_7f040230_0 = 0;
    public static final int styleable_01010095_7f0403fc_8 = 8;
    public static final int styleable_0101000e_7f0403b9_44 = 44;
    public static final int styleable_01010034_7f0403fd_27 = 27;
    public static final int styleable_7f0401d5_7f040230_1 = 1;
    public static final int styleable_7f040083_7f040444_0 = 0;
    public static final int styleable_01010095_7f0403fc_9 = 9;
    public static final int styleable_0101000e_7f0403b9_45 = 45;
    public static final int styleable_01010034_7f0403fd_28 = 28;
    public static final int styleable_7f040083_7f040444_1 = 1;
    public static final int styleable_01010095_7f0403fc_10 = 10;
    public static final int styleable_0101000e_7f0403b9_46 = 46;
    public static final int styleable_01010034_7f0403fd_29 = 29;
    public static final int styleable_01010109_7f04018e_0 = 0;
    public static final int styleable_01010095_7f0403fc_12 = 12;
    public static final int styleable_0101000e_7f0403b9_47 = 47;
    public static final int styleable_01010034_7f0403fd_30 = 30;
    public static final int styleable_01010109_7f04018e_1 = 1;
    /**
     * styleable_7f040083_7f040444_copy lists the same two ids in the same order as
     * styleable_7f040083_7f040444, so their index constants have equal values. They are still
     * separate array objects: == between them is false, although Arrays.equals returns true.
     */
    public static final int styleable_7f040083_7f040444_copy_0 = 0;
    public static final int styleable_01010095_7f0403fc_14 = 14;
    public static final int styleable_0101000e_7f0403b9_48 = 48;
    public static final int styleable_01010034_7f0403fd_31 = 31;
    public static final int styleable_01010109_7f04018e_2 = 2;
    public static final int styleable_7f040083_7f040444_copy_1 = 1;
    public static final int styleable_0101000e_7f0403b9_49 = 49;
    public static final int styleable_01010034_7f0403fd_32 = 32;
    public static final int styleable_7f0403fa_0 = 0;
    public static final int styleable_0101000e_7f0403b9_50 = 50;
    public static final int styleable_01010034_7f0403fd_33 = 33;
    /**
     * styleable_01010220 holds the single id 16843296, which is 0x01010000 (16842752) plus 0x220
     * (544).
     */
    public static final int styleable_01010220_0 = 0;
    /**
     * The pair 2130969407 (0x7F04033F) and 2130969410 (0x7F040342) held here also appears together
     * at positions 13–14 of styleable_0101000e_7f040443, 17–18 of styleable_010100d4_7f0403b0,
     * 37–38 of styleable_01010034_7f0403fd and 53–54 of styleable_0101000e_7f0403b9. A position
     * recorded for one of these ids is correct only for the array it was written against.
     */
    public static final int styleable_7f04033f_7f040342_0 = 0;
    public static final int styleable_0101000e_7f0403b9_51 = 51;
    public static final int styleable_01010034_7f0403fd_34 = 34;
    public static final int styleable_7f04033f_7f040342_1 = 1;
    /**
     * styleable_0101000e_7f0403b9 has 63 entries, so its valid positions are 0 to 62. Position 0
     * reads 16842766 (0x0101000E) and position 62 reads 2130969529 (0x7F0403B9), the two ids in
     * its name.
     */
    public static final int styleable_0101000e_7f0403b9_0 = 0;
    public static final int styleable_0101000e_7f0403b9_52 = 52;
    public static final int styleable_01010034_7f0403fd_35 = 35;
    public static final int styleable_010100d4_7f0403b0_0 = 0;
    public static final int styleable_0101000e_7f0403b9_1 = 1;
    public static final int styleable_0101000e_7f0403b9_55 = 55;
    public static final int styleable_01010034_7f0403fd_36 = 36;
    public static final int styleable_010100d4_7f0403b0_1 = 1;
    /**
     * styleable_010104b6_7f04022e and styleable_01010034_7f04022e differ only at position 0
     * (16843958 versus 16842804). Positions 1 and 2 read 16844159 and 2130969134 in both arrays.
     */
    public static final int styleable_010104b6_7f04022e_0 = 0;
    public static final int styleable_0101000e_7f0403b9_2 = 2;
    public static final int styleable_0101000e_7f0403b9_56 = 56;
    public static final int styleable_01010034_7f0403fd_37 = 37;
    public static final int styleable_010100d4_7f0403b0_2 = 2;
    public static final int styleable_010104b6_7f04022e_1 = 1;
    public static final int styleable_0101000e_7f0403b9_3 = 3;
    public static final int styleable_0101000e_7f0403b9_57 = 57;
    public static final int styleable_01010034_7f0403fd_39 = 39;
    public static final int styleable_010100d4_7f0403b0_3 = 3;
    public static final int styleable_010104b6_7f04022e_2 = 2;
    public static final int styleable_0101000e_7f0403b9_4 = 4;
    public static final int styleable_0101000e_7f0403b9_58 = 58;
    public static final int styleable_01010034_7f0403fd_40 = 40;
    public static final int styleable_010100d4_7f0403b0_4 = 4;
    public static final int styleable_0101000e_7f0403b9_5 = 5;
    public static final int styleable_0101000e_7f0403b9_59 = 59;
    public static final int styleable_01010034_7f0403fd_41 = 41;
    public static final int styleable_010100d4_7f0403b0_5 = 5;
    public static final int styleable_01010034_7f04022e_0 = 0;
    public static final int styleable_0101000e_7f0403b9_6 = 6;
    public static final int styleable_0101000e_7f0403b9_60 = 60;
    public static final int styleable_010100d4_7f0403b0_6 = 6;
    public static final int styleable_01010034_7f04022e_1 = 1;
    public static final int styleable_0101000e_7f0403b9_7 = 7;
    public static final int styleable_0101000e_7f0403b9_61 = 61;
    public static final int styleable_7f040098_7f040350_0 = 0;
    public static final int styleable_010100d4_7f0403b0_7 = 7;
    public static final int styleable_01010034_7f04022e_2 = 2;
    public static final int styleable_0101000e_7f0403b9_8 = 8;
    public static final int styleable_0101000e_7f0403b9_62 = 62;
    public static final int styleable_7f040098_7f040350_1 = 1;
    public static final int styleable_010100d4_7f0403b0_8 = 8;
    public static final int styleable_0101000e_7f0403b9_9 = 9;
    public static final int styleable_7f040098_7f040350_2 = 2;
    public static final int styleable_010100d4_7f0403b0_9 = 9;
    public static final int styleable_7f0402e4_0 = 0;
    public static final int styleable_0101000e_7f0403b9_10 = 10;
    public static final int styleable_01010034_7f04014c_0 = 0;
    public static final int styleable_7f040098_7f040350_3 = 3;
    public static final int styleable_010100d4_7f0403b0_10 = 10;
    public static final int styleable_0101000e_7f0403b9_11 = 11;
    public static final int styleable_01010034_7f04014c_1 = 1;
    public static final int styleable_7f040098_7f040350_4 = 4;
    public static final int styleable_010100d4_7f0403b0_11 = 11;
    public static final int styleable_7f0402bd_0 = 0;
    public static final int styleable_0101000e_7f0403b9_12 = 12;
    public static final int styleable_01010034_7f04014c_2 = 2;
    public static final int styleable_7f040098_7f040350_5 = 5;
    public static final int styleable_010100d4_7f0403b0_12 = 12;
    public static final int styleable_0101000e_7f0403b9_13 = 13;
    public static final int styleable_0101000e_7f040443_0 = 0;
    public static final int styleable_0101020d_7f040464_2 = 2;
    public static final int styleable_0101000e_7f0403b9_26 = 26;
    public static final int styleable_0101000e_7f040443_1 = 1;
    public static final int styleable_0101020d_7f040464_3 = 3;
    /**
     * styleable_0101011f_7f0402c3 has 8 entries: one 0x0101 id, 16843039, at position 0, then
     * seven 0x7F04 ids ending with 2130969283 = 0x7F0402C3 at position 7.
     */
    public static final int styleable_0101011f_7f0402c3_0 = 0;
    public static final int styleable_0101000e_7f0403b9_27 = 27;
    public static final int styleable_0101000e_7f040443_2 = 2;
    public static final int styleable_0101020d_7f040464_4 = 4;
    public static final int styleable_0101011f_7f0402c3_1 = 1;
    public static final int styleable_0101000e_7f0403b9_28 = 28;
    public static final int styleable_0101000e_7f040443_3 = 3;
    public static final int styleable_0101020d_7f040464_6 = 6;
    public static final int styleable_0101011f_7f0402c3_2 = 2;
    public static final int styleable_0101000e_7f0403b9_29 = 29;
    public static final int styleable_0101000e_7f040443_4 = 4;
    public static final int styleable_0101020d_7f040464_7 = 7;
    public static final int styleable_0101011f_7f0402c3_3 = 3;
    public static final int styleable_0101000e_7f0403b9_30 = 30;
    public static final int styleable_0101000e_7f040443_5 = 5;
    public static final int styleable_0101020d_7f040464_8 = 8;
    public static final int styleable_0101011f_7f0402c3_4 = 4;
    public static final int styleable_0101000e_7f0403b9_31 = 31;
    public static final int styleable_0101000e_7f040443_6 = 6;
    public static final int styleable_0101020d_7f040464_9 = 9;
    public static final int styleable_0101011f_7f0402c3_5 = 5;
    public static final int styleable_0101000e_7f0403b9_32 = 32;
    public static final int styleable_0101000e_7f040443_7 = 7;
    public static final int styleable_0101011f_7f0402c3_6 = 6;
    public static final int styleable_0101000e_7f0403b9_33 = 33;
    public static final int styleable_0101000e_7f040443_8 = 8;
    /**
     * The four ids 16843191 to 16843194 fill positions 0–3 of styleable_010101b7_7f0401db but
     * positions 1–4 of styleable_010100d4_7f0403b0. Using one array's index on the other would
     * read the neighbouring id.
     */
    public static final int styleable_010101b7_7f0401db_0 = 0;
    public static final int styleable_0101011f_7f0402c3_7 = 7;
    public static final int styleable_0101000e_7f0403b9_34 = 34;
    public static final int styleable_0101000e_7f040443_9 = 9;
    public static final int styleable_010101b7_7f0401db_1 = 1;
    public static final int styleable_0101000e_7f0403b9_35 = 35;
    public static final int styleable_0101000e_7f040443_10 = 10;
    public static final int styleable_010101b7_7f0401db_2 = 2;
    /**
     * styleable_01010095_7f0403fc has 16 entries, positions 0 to 15. Id 16842904 is at position 3
     * here but at position 2 of styleable_01010034_7f0403fd, because that array's second id
     * differs.
     */
    public static final int styleable_01010095_7f0403fc_0 = 0;
    public static final int styleable_0101000e_7f0403b9_36 = 36;
    public static final int styleable_0101000e_7f040443_11 = 11;
    public static final int styleable_010101b7_7f0401db_3 = 3;
    public static final int styleable_01010095_7f0403fc_1 = 1;
    public static final int styleable_0101000e_7f0403b9_37 = 37;
    public static final int styleable_0101000e_7f040443_12 = 12;
    public static final int styleable_010101b7_7f0401db_4 = 4;
    public static final int styleable_01010095_7f0403fc_2 = 2;
    public static final int styleable_0101000e_7f0403b9_38 = 38;
    public static final int styleable_0101000e_7f040443_15 = 15;
    public static final int styleable_010101b7_7f0401db_5 = 5;
    public static final int styleable_01010095_7f0403fc_3 = 3;
    public static final int styleable_0101000e_7f0403b9_39 = 39;
    /**
     * Constants for styleable_01010440_7f040342 are declared out of numeric order, and only their
     * values matter. Position 0 reads 16843840 = 0x01010440 and position 11 reads 2130969407.
     */
    public static final int styleable_01010440_7f040342_5 = 5;
    public static final int styleable_01010440_7f040342_1 = 1;
    public static final int styleable_01010440_7f040342_6 = 6;
    public static final int styleable_01010440_7f040342_7 = 7;
    public static final int styleable_01010440_7f040342_8 = 8;
    public static final int styleable_01010034_7f0403fd_13 = 13;
    public static final int styleable_01010034_7f0403fd_7 = 7;
    public static final int styleable_01010440_7f040342_2 = 2;
    public static final int styleable_01010034_7f0403fd_8 = 8;
    public static final int styleable_01010440_7f040342_9 = 9;
    public static final int styleable_01010034_7f0403fd_9 = 9;
    /**
     * Position 1 is declared before position 0; the values still match their array slots.
     */
    public static final int styleable_7f040226_7f040227_1 = 1;
    public static final int styleable_01010440_7f040342_3 = 3;
    public static final int styleable_7f040226_7f040227_0 = 0;
    public static final int styleable_01010034_7f0403fd_19 = 19;
    public static final int styleable_01010034_7f0403fd_0 = 0;
    public static final int styleable_01010034_7f0403fd_20 = 20;
    public static final int styleable_01010034_7f0403fd_16 = 16;
    public static final int styleable_01010034_7f0403fd_1 = 1;
    public static final int styleable_01010034_7f0403fd_10 = 10;
    public static final int styleable_01010034_7f0403fd_11 = 11;
    public static final int styleable_01010034_7f0403fd_17 = 17;
    public static final int styleable_01010034_7f0403fd_2 = 2;
    public static final int styleable_01010034_7f0403fd_3 = 3;
    public static final int styleable_01010034_7f0403fd_4 = 4;
    public static final int styleable_01010034_7f0403fd_14 = 14;
    public static final int styleable_01010440_7f040342_10 = 10;
    public static final int styleable_01010034_7f0403fd_5 = 5;
    public static final int styleable_01010034_7f0403fd_21 = 21;
    public static final int styleable_01010440_7f040342_4 = 4;
    public static final int styleable_01010440_7f040342_11 = 11;
    public static final int styleable_01010034_7f0403fd_6 = 6;
    public static final int styleable_01010034_7f0403fd_18 = 18;
    public static final int styleable_01010440_7f040342_0 = 0;
    public static final int styleable_01010034_7f0403fd_15 = 15;
    /**
     * The arrays are created in the static initializer in declaration order when the class is
     * first initialized. Each array lists its ids in ascending order, so the 0x0101 ids always
     * come before the 0x7F04 ids, and the first and last ids in a name are the smallest and
     * largest entries.
     */
    public static final int[] styleable_7f040226_7f040227 = new int[]{2130969126, 2130969127};
    public static final int[] styleable_01010440_7f040342 = new int[]{16843840, 2130968653, 2130968664, 2130968665, 2130968666, 2130968667, 2130968668, 2130968670, 2130968671, 2130968672, 2130968977, 2130969407, 2130969410};
    /**
     * There are 42 entries: seven 0x0101 ids at positions 0–6, followed by 35 0x7F04 ids up to
     * 2130969597 = 0x7F0403FD at position 41.
     */
    public static final int[] styleable_01010034_7f0403fd = new int[]{16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968729, 2130968730, 2130968733, 2130968734, 2130968736, 2130968737, 2130968738, 2130968740, 2130968741, 2130968742, 2130968743, 2130968744, 2130968745, 2130968746, 2130968751, 2130968752, 2130968753, 2130968755, 2130968768, 2130968769, 2130968770, 2130968771, 2130968772, 2130968773, 2130968774, 2130968909, 2130968988, 2130969002, 2130969006, 2130969389, 2130969407, 2130969410, 2130969417, 2130969593, 2130969597};
    public static final int[] styleable_7f0400bc_7f0400bf = new int[]{2130968764, 2130968767};
    public static final int[] styleable_7f0400ff_7f040109 = new int[]{2130968831, 2130968832, 2130968833, 2130968834, 2130968835, 2130968837, 2130968838, 2130968839, 2130968840, 2130968841};
    public static final int[] styleable_7f0400bd_7f04033e = new int[]{2130968765, 2130969277, 2130969406};
    public static final int[] styleable_7f040097_7f040350 = new int[]{2130968727, 2130969405, 2130969424};
    public static final int[] styleable_7f040056_7f040057 = new int[]{2130968662, 2130968663};
    /**
     * Position 0 holds the 0x0101 id 16843277, positions 1–4 hold the consecutive ids 2130968860
     * to 2130968863, and position 5 jumps to 2130969321.
     */
    public static final int[] styleable_0101020d_7f040464 = new int[]{16843277, 2130968860, 2130968861, 2130968862, 2130968863, 2130969321, 2130969379, 2130969698, 2130969699, 2130969700};
    public static final int[] styleable_0101000e_7f040443 = new int[]{16842766, 2130968653, 2130968654, 2130968674, 2130968898, 2130968909, 2130968934, 2130968935, 2130968988, 2130969000, 2130969287, 2130969369, 2130969389, 2130969407, 2130969410, 2130969417, 2130969667};
    public static final int[] styleable_7f040056 = new int[]{2130968662};
    public static final int[] styleable_7f0401d5_7f040230 = new int[]{2130969045, 2130969136};
    public static final int[] styleable_7f040083_7f040444 = new int[]{2130968707, 2130969668};
    public static final int[] styleable_01010109_7f04018e = new int[]{16843017, 16843264, 2130968974};
    public static final int[] styleable_7f040083_7f040444_copy = new int[]{2130968707, 2130969668};
    public static final int[] styleable_7f0403fa = new int[]{2130969594};
    public static final int[] styleable_01010220 = new int[]{16843296};
    public static final int[] styleable_7f04033f_7f040342 = new int[]{2130969407, 2130969410};
    /**
     * Positions 3 to 13 hold the consecutive ids 2130968683 to 2130968693, so
     * styleable_0101000e_7f0403b9_3 reads 2130968683 and styleable_0101000e_7f0403b9_13 reads
     * 2130968693.
     */
    public static final int[] styleable_0101000e_7f0403b9 = new int[]{16842766, 16842906, 16843088, 2130968683, 2130968684, 2130968685, 2130968686, 2130968687, 2130968688, 2130968689, 2130968690, 2130968691, 2130968692, 2130968693, 2130968842, 2130968843, 2130968844, 2130968845, 2130968846, 2130968847, 2130968901, 2130968902, 2130968903, 2130968904, 2130968905, 2130968906, 2130968910, 2130968911, 2130968912, 2130968913, 2130968914, 2130968915, 2130968916, 2130968919, 2130968983, 2130968984, 2130968985, 2130968986, 2130968993, 2130968994, 2130968995, 2130968996, 2130969344, 2130969345, 2130969346, 2130969347, 2130969348, 2130969357, 2130969358, 2130969359, 2130969365, 2130969366, 2130969367, 2130969407, 2130969410, 2130969505, 2130969506, 2130969507, 2130969508, 2130969509, 2130969527, 2130969528, 2130969529};
    /**
     * There are 21 entries, positions 0 to 20: six 0x0101 ids come first, and the array ends with
     * 2130969520 = 0x7F0403B0.
     */
    public static final int[] styleable_010100d4_7f0403b0 = new int[]{16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968653, 2130968654, 2130968836, 2130968898, 2130969001, 2130969003, 2130969004, 2130969005, 2130969007, 2130969008, 2130969389, 2130969407, 2130969410, 2130969519, 2130969520};
    public static final int[] styleable_010104b6_7f04022e = new int[]{16843958, 16844159, 2130969134};
    public static final int[] styleable_01010034_7f04022e = new int[]{16842804, 16844159, 2130969134};
    public static final int[] styleable_7f040098_7f040350 = new int[]{2130968728, 2130968747, 2130968748, 2130968749, 2130969405, 2130969423, 2130969424};
    public static final int[] styleable_7f0402e4 = new int[]{2130969316};
    public static final int[] styleable_01010034_7f04014c = new int[]{16842804, 2130968907, 2130968908};
    public static final int[] styleable_7f0402bd = new int[]{2130969277};
    public static final int[] styleable_7f04005d = new int[]{2130968669};
    public static final int[] styleable_0101011f_7f0402c3 = new int[]{16843039, 2130968610, 2130968629, 2130968650, 2130968653, 2130968654, 2130968898, 2130969283};
    public static final int[] styleable_010101b7_7f0401db = new int[]{16843191, 16843192, 16843193, 16843194, 2130969029, 2130969038, 2130969039, 2130969046, 2130969047, 2130969051};
    /**
     * The last entry, 2130969596 (0x7F0403FC), is one below the last id of
     * styleable_01010034_7f0403fd, which is 0x7F0403FD. The two arrays otherwise hold different
     * ids at matching positions.
     */
    public static final int[] styleable_01010095_7f0403fc = new int[]{16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130968963, 2130968972, 2130969567, 2130969596};
}
