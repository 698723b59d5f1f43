/*
 * Lists drawable resource ids as int constants; each value is the hex number in the field's name
 * read as an int, so drawable_7f080170 is 0x7F080170, or 2131231088. Field names in a class are
 * distinct, so no two fields share a value. The offsets past 0x7F080000 run from 0x60 to 0x19B but
 * skip many numbers, so the set is not one contiguous block.
 */
package app.resources2;

/**
 * Only compile-time constants live here, and each reading class keeps its own copy of a value. An
 * edited value therefore reaches a reader only after that reader is recompiled.
 */
public final class DrawableIds {
    /**
     * Worked value: 0x7F080000 is 2131230720, and adding 0x170 (368) gives 2131231088.
     */
    public static final int drawable_7f080170 = 2131231088;
    public static final int drawable_7f080171 = 2131231089;
    /**
     * Offsets 0x172 through 0x179 have no field, so the value jumps from 2131231089 to 2131231098
     * here.
     */
    public static final int drawable_7f08017a = 2131231098;
    public static final int drawable_7f08017b = 2131231099;
    public static final int drawable_7f08017c = 2131231100;
    public static final int drawable_7f08017d = 2131231101;
    public static final int drawable_7f08017e = 2131231102;
    public static final int drawable_7f08017f = 2131231103;
    /**
     * The name's last digits roll from 17f to 180, while the value simply rises by one, from
     * 2131231103 to 2131231104.
     */
    public static final int drawable_7f080180 = 2131231104;
    public static final int drawable_7f080181 = 2131231105;
    public static final int drawable_7f080182 = 2131231106;
    public static final int drawable_7f080183 = 2131231107;
    public static final int drawable_7f080184 = 2131231108;
    public static final int drawable_7f080185 = 2131231109;
    public static final int drawable_7f080186 = 2131231110;
    public static final int drawable_7f080187 = 2131231111;
    public static final int drawable_7f080188 = 2131231112;
    public static final int drawable_7f080189 = 2131231113;
    public static final int drawable_7f08018a = 2131231114;
    public static final int drawable_7f08018b = 2131231115;
    public static final int drawable_7f08018c = 2131231116;
    public static final int drawable_7f08018d = 2131231117;
    /**
     * No field exists for 0x18E, so the step from the previous field is two, 2131231117 to
     * 2131231119; the same gap holds for 0x190 before the next field.
     */
    public static final int drawable_7f08018f = 2131231119;
    public static final int drawable_7f080191 = 2131231121;
    public static final int drawable_7f080192 = 2131231122;
    public static final int drawable_7f080193 = 2131231123;
    /**
     * From here on, fields follow no numeric order; 0x114 is 276, which gives 2131230996.
     */
    public static final int drawable_7f080114 = 2131230996;
    public static final int drawable_7f080198 = 2131231128;
    public static final int drawable_7f0800fb = 2131230971;
    public static final int drawable_7f080115 = 2131230997;
    public static final int drawable_7f080199 = 2131231129;
    public static final int drawable_7f0800a7 = 2131230887;
    public static final int drawable_7f080116 = 2131230998;
    public static final int drawable_7f08019a = 2131231130;
    public static final int drawable_7f08009d = 2131230877;
    public static final int drawable_7f0800a8 = 2131230888;
    public static final int drawable_7f0800a9 = 2131230889;
    public static final int drawable_7f0800aa = 2131230890;
    public static final int drawable_7f0800ff = 2131230975;
    public static final int drawable_7f080117 = 2131230999;
    /**
     * This is the largest offset in the class: 0x19B is 411, so the value is 2131231131.
     */
    public static final int drawable_7f08019b = 2131231131;
    public static final int drawable_7f0800e4 = 2131230948;
    /**
     * This is the smallest offset in the class: 0x60 is 96, so the value is 2131230816.
     */
    public static final int drawable_7f080060 = 2131230816;
    /**
     * 0x118 is 280, which lands on the round value 2131231000.
     */
    public static final int drawable_7f080118 = 2131231000;
    public static final int drawable_7f08009e = 2131230878;
    public static final int drawable_7f0800ea = 2131230954;
    public static final int drawable_7f080119 = 2131231001;
    public static final int drawable_7f0800b0 = 2131230896;
    public static final int drawable_7f0800ec = 2131230956;
    public static final int drawable_7f080065 = 2131230821;
    public static final int drawable_7f08011a = 2131231002;
    public static final int drawable_7f0800a5 = 2131230885;
    public static final int drawable_7f080139 = 2131231033;
    public static final int drawable_7f08013b = 2131231035;
    public static final int drawable_7f080061 = 2131230817;
    public static final int drawable_7f080109 = 2131230985;
    /**
     * 0xC4 is 196, giving 2131230916; its neighbour 0xC3, declared further down, is one less.
     */
    public static final int drawable_7f0800c4 = 2131230916;
    public static final int drawable_7f08010a = 2131230986;
    public static final int drawable_7f080102 = 2131230978;
    public static final int drawable_7f08013e = 2131231038;
    public static final int drawable_7f080145 = 2131231045;
    public static final int drawable_7f08015d = 2131231069;
    public static final int drawable_7f08015e = 2131231070;
    public static final int drawable_7f080163 = 2131231075;
    public static final int drawable_7f0800d9 = 2131230937;
    public static final int drawable_7f080066 = 2131230822;
    public static final int drawable_7f080164 = 2131231076;
    public static final int drawable_7f080165 = 2131231077;
    public static final int drawable_7f0800f6 = 2131230966;
    public static final int drawable_7f0800fa = 2131230970;
    public static final int drawable_7f080103 = 2131230979;
    public static final int drawable_7f0800dd = 2131230941;
    public static final int drawable_7f080166 = 2131231078;
    public static final int drawable_7f080167 = 2131231079;
    public static final int drawable_7f0800de = 2131230942;
    public static final int drawable_7f080168 = 2131231080;
    public static final int drawable_7f0800df = 2131230943;
    /**
     * 0x100 is 256, so this value, 2131230976, is exactly 256 above the 2131230720 base.
     */
    public static final int drawable_7f080100 = 2131230976;
    public static final int drawable_7f0800b5 = 2131230901;
    public static final int drawable_7f0800e1 = 2131230945;
    public static final int drawable_7f080113 = 2131230995;
    public static final int drawable_7f080169 = 2131231081;
    public static final int drawable_7f0800a6 = 2131230886;
    public static final int drawable_7f0800b6 = 2131230902;
    public static final int drawable_7f0800e3 = 2131230947;
    public static final int drawable_7f080108 = 2131230984;
    public static final int drawable_7f08009c = 2131230876;
    public static final int drawable_7f08016a = 2131231082;
    public static final int drawable_7f08016b = 2131231083;
    public static final int drawable_7f080101 = 2131230977;
    public static final int drawable_7f08016c = 2131231084;
    public static final int drawable_7f0800c3 = 2131230915;
    public static final int drawable_7f08016d = 2131231085;
    public static final int drawable_7f08016e = 2131231086;
    /**
     * This is the last declared field: 0x16F is 367, giving 2131231087, one below the first
     * field's value.
     */
    public static final int drawable_7f08016f = 2131231087;
}
