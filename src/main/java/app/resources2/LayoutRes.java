/*
 * Declares int ids for layout resources, one static constant per layout; each value equals the hex
 * number in the field's name, so layout_7f0c0086 is 0x7F0C0086, or 2131492998. Offsets from
 * 0x7F0C0000 run between 0x2D and 0x165 with gaps, and because field names are distinct, the
 * values are too. Declaration order is not numeric, so code scanning these fields must not assume
 * sorted or contiguous ids.
 */
package app.resources2;

/** Layout resource ids. */
public final class LayoutRes {
    /**
     * The base value 0x7F0C0000 is 2131492864; adding 0x86 (134) gives 2131492998.
     */
    public static final int layout_7f0c0086 = 2131492998;
    /**
     * Apart from the next field, two ascending runs alternate from here down to layout_7f0c00e2.
     * One climbs from 0x86 and the other from 0xC7, which is 199 and gives 2131493063.
     */
    public static final int layout_7f0c00c7 = 2131493063;
    /**
     * This is the highest id in the class: 0x165 is 357, so the value is 2131493221.
     */
    public static final int layout_7f0c0165 = 2131493221;
    public static final int layout_7f0c0087 = 2131492999;
    public static final int layout_7f0c00c8 = 2131493064;
    public static final int layout_7f0c0088 = 2131493000;
    public static final int layout_7f0c00c9 = 2131493065;
    public static final int layout_7f0c0089 = 2131493001;
    public static final int layout_7f0c00ca = 2131493066;
    public static final int layout_7f0c008a = 2131493002;
    public static final int layout_7f0c00cb = 2131493067;
    public static final int layout_7f0c008b = 2131493003;
    public static final int layout_7f0c00cc = 2131493068;
    public static final int layout_7f0c008c = 2131493004;
    public static final int layout_7f0c00cd = 2131493069;
    public static final int layout_7f0c008d = 2131493005;
    public static final int layout_7f0c00ce = 2131493070;
    public static final int layout_7f0c008e = 2131493006;
    /**
     * No field exists for 0xCF, so this run steps from 2131493070 straight to 2131493072.
     */
    public static final int layout_7f0c00d0 = 2131493072;
    public static final int layout_7f0c008f = 2131493007;
    public static final int layout_7f0c00d1 = 2131493073;
    public static final int layout_7f0c0090 = 2131493008;
    public static final int layout_7f0c00d2 = 2131493074;
    public static final int layout_7f0c0091 = 2131493009;
    /**
     * 0xD3 has no field either; 0xD4 is 212, giving 2131493076.
     */
    public static final int layout_7f0c00d4 = 2131493076;
    public static final int layout_7f0c0092 = 2131493010;
    public static final int layout_7f0c00d5 = 2131493077;
    public static final int layout_7f0c0093 = 2131493011;
    public static final int layout_7f0c00d6 = 2131493078;
    /**
     * The other run skips 0x94 in the same way, going from 2131493011 to 2131493013.
     */
    public static final int layout_7f0c0095 = 2131493013;
    public static final int layout_7f0c00d7 = 2131493079;
    public static final int layout_7f0c0096 = 2131493014;
    public static final int layout_7f0c00d8 = 2131493080;
    public static final int layout_7f0c0097 = 2131493015;
    public static final int layout_7f0c00d9 = 2131493081;
    public static final int layout_7f0c0098 = 2131493016;
    public static final int layout_7f0c00da = 2131493082;
    public static final int layout_7f0c0099 = 2131493017;
    public static final int layout_7f0c00db = 2131493083;
    /**
     * 0x9A is skipped as well, so 0x9B (155) follows 0x99 and gives 2131493019.
     */
    public static final int layout_7f0c009b = 2131493019;
    public static final int layout_7f0c00dc = 2131493084;
    public static final int layout_7f0c009c = 2131493020;
    public static final int layout_7f0c00dd = 2131493085;
    public static final int layout_7f0c009d = 2131493021;
    public static final int layout_7f0c00de = 2131493086;
    public static final int layout_7f0c009e = 2131493022;
    public static final int layout_7f0c00df = 2131493087;
    public static final int layout_7f0c009f = 2131493023;
    public static final int layout_7f0c00e0 = 2131493088;
    public static final int layout_7f0c00a0 = 2131493024;
    public static final int layout_7f0c00e1 = 2131493089;
    public static final int layout_7f0c00a1 = 2131493025;
    public static final int layout_7f0c00e2 = 2131493090;
    /**
     * The alternating pattern breaks here with a lower offset, 0x59 (89), giving 2131492953. From
     * this point on, fields mix low and high offsets with no order.
     */
    public static final int layout_7f0c0059 = 2131492953;
    public static final int layout_7f0c00a2 = 2131493026;
    public static final int layout_7f0c00e3 = 2131493091;
    public static final int layout_7f0c004f = 2131492943;
    public static final int layout_7f0c005a = 2131492954;
    public static final int layout_7f0c00a3 = 2131493027;
    public static final int layout_7f0c00e4 = 2131493092;
    public static final int layout_7f0c0036 = 2131492918;
    public static final int layout_7f0c005b = 2131492955;
    public static final int layout_7f0c00a4 = 2131493028;
    public static final int layout_7f0c00e5 = 2131493093;
    public static final int layout_7f0c0032 = 2131492914;
    public static final int layout_7f0c0037 = 2131492919;
    public static final int layout_7f0c0038 = 2131492920;
    public static final int layout_7f0c0039 = 2131492921;
    public static final int layout_7f0c0050 = 2131492944;
    public static final int layout_7f0c005c = 2131492956;
    public static final int layout_7f0c00a5 = 2131493029;
    public static final int layout_7f0c00e6 = 2131493094;
    public static final int layout_7f0c004a = 2131492938;
    /**
     * This is the smallest id in the class: 0x2D is 45, so the value is 2131492909.
     */
    public static final int layout_7f0c002d = 2131492909;
    public static final int layout_7f0c005d = 2131492957;
    public static final int layout_7f0c00a6 = 2131493030;
    public static final int layout_7f0c00e7 = 2131493095;
    public static final int layout_7f0c0033 = 2131492915;
    public static final int layout_7f0c004b = 2131492939;
    public static final int layout_7f0c005e = 2131492958;
    /**
     * 0xA7 has no field, so the run goes from 0xA6 (2131493030) to 0xA8 (2131493032).
     */
    public static final int layout_7f0c00a8 = 2131493032;
    public static final int layout_7f0c00e8 = 2131493096;
    public static final int layout_7f0c003a = 2131492922;
    public static final int layout_7f0c004c = 2131492940;
    public static final int layout_7f0c002f = 2131492911;
    public static final int layout_7f0c005f = 2131492959;
    public static final int layout_7f0c00a9 = 2131493033;
    public static final int layout_7f0c00e9 = 2131493097;
    public static final int layout_7f0c0034 = 2131492916;
    public static final int layout_7f0c0060 = 2131492960;
    public static final int layout_7f0c00aa = 2131493034;
    public static final int layout_7f0c00ea = 2131493098;
    public static final int layout_7f0c0061 = 2131492961;
    /**
     * 0xAB and 0xAC have no fields, so 0xAD (173) gives 2131493037, three above 0xAA.
     */
    public static final int layout_7f0c00ad = 2131493037;
    public static final int layout_7f0c00eb = 2131493099;
    public static final int layout_7f0c002e = 2131492910;
    public static final int layout_7f0c0056 = 2131492950;
    public static final int layout_7f0c003e = 2131492926;
    public static final int layout_7f0c0057 = 2131492951;
    public static final int layout_7f0c0053 = 2131492947;
    public static final int layout_7f0c0062 = 2131492962;
    public static final int layout_7f0c00ae = 2131493038;
    public static final int layout_7f0c00ec = 2131493100;
    public static final int layout_7f0c0063 = 2131492963;
    /**
     * 0xAF is skipped, and 0xB0 is 176, giving 2131493040.
     */
    public static final int layout_7f0c00b0 = 2131493040;
    public static final int layout_7f0c00ed = 2131493101;
    public static final int layout_7f0c0064 = 2131492964;
    public static final int layout_7f0c00b2 = 2131493042;
    public static final int layout_7f0c00ee = 2131493102;
    public static final int layout_7f0c0065 = 2131492965;
    public static final int layout_7f0c00b3 = 2131493043;
    public static final int layout_7f0c00ef = 2131493103;
    public static final int layout_7f0c0066 = 2131492966;
    public static final int layout_7f0c00b5 = 2131493045;
    public static final int layout_7f0c00f0 = 2131493104;
    public static final int layout_7f0c003f = 2131492927;
    public static final int layout_7f0c0030 = 2131492912;
    public static final int layout_7f0c0067 = 2131492967;
    public static final int layout_7f0c00b6 = 2131493046;
    public static final int layout_7f0c00f1 = 2131493105;
    public static final int layout_7f0c0068 = 2131492968;
    public static final int layout_7f0c00b9 = 2131493049;
    /**
     * No field lies between 0xF3 and 0x134, so after 0xF2 (242, 2131493106) the next higher id is
     * 0x135.
     */
    public static final int layout_7f0c00f2 = 2131493106;
    public static final int layout_7f0c004d = 2131492941;
    public static final int layout_7f0c004e = 2131492942;
    public static final int layout_7f0c0054 = 2131492948;
    public static final int layout_7f0c0040 = 2131492928;
    public static final int layout_7f0c0069 = 2131492969;
    public static final int layout_7f0c00ba = 2131493050;
    /**
     * 0x135 is 309, giving 2131493173; from here a further run of offsets in the 0x130s appears.
     */
    public static final int layout_7f0c0135 = 2131493173;
    public static final int layout_7f0c006a = 2131492970;
    public static final int layout_7f0c00bb = 2131493051;
    public static final int layout_7f0c0136 = 2131493174;
    public static final int layout_7f0c0041 = 2131492929;
    public static final int layout_7f0c006b = 2131492971;
    public static final int layout_7f0c00bc = 2131493052;
    /**
     * 0x137 has no field, so 0x138 (312, 2131493176) follows 0x136.
     */
    public static final int layout_7f0c0138 = 2131493176;
    /**
     * 0x42 (66, 2131492930) closes an unbroken block that starts at 0x2D. 0x43 to 0x45 have no
     * fields, so the next id up is 0x46.
     */
    public static final int layout_7f0c0042 = 2131492930;
    public static final int layout_7f0c0051 = 2131492945;
    public static final int layout_7f0c003b = 2131492923;
    public static final int layout_7f0c0046 = 2131492934;
    public static final int layout_7f0c0058 = 2131492952;
    /**
     * 0x6C has no field, so 0x6D (109) gives 2131492973 after 0x6B.
     */
    public static final int layout_7f0c006d = 2131492973;
    public static final int layout_7f0c00bd = 2131493053;
    public static final int layout_7f0c0139 = 2131493177;
    public static final int layout_7f0c0035 = 2131492917;
    public static final int layout_7f0c003c = 2131492924;
    /**
     * 0x47 is missing too, so 0x48 (72) gives 2131492936 after 0x46.
     */
    public static final int layout_7f0c0048 = 2131492936;
    public static final int layout_7f0c0055 = 2131492949;
    public static final int layout_7f0c0031 = 2131492913;
    public static final int layout_7f0c006e = 2131492974;
    public static final int layout_7f0c00be = 2131493054;
    public static final int layout_7f0c013a = 2131493178;
    public static final int layout_7f0c006f = 2131492975;
    public static final int layout_7f0c00c1 = 2131493057;
    /**
     * 0x156 is 342, giving 2131493206. The fields at 0x156 to 0x15A form one more short run, with
     * 0x165 sitting alone above them.
     */
    public static final int layout_7f0c0156 = 2131493206;
    public static final int layout_7f0c0052 = 2131492946;
    /**
     * 0x80 is 128, giving 2131492992. Offsets 0x70 to 0x7F have no fields, so this is the next id
     * above 0x6F.
     */
    public static final int layout_7f0c0080 = 2131492992;
    public static final int layout_7f0c00c3 = 2131493059;
    public static final int layout_7f0c0157 = 2131493207;
    public static final int layout_7f0c003d = 2131492925;
    public static final int layout_7f0c0081 = 2131492993;
    public static final int layout_7f0c00c4 = 2131493060;
    public static final int layout_7f0c0158 = 2131493208;
    public static final int layout_7f0c0082 = 2131492994;
    public static final int layout_7f0c00c5 = 2131493061;
    public static final int layout_7f0c0159 = 2131493209;
    /**
     * 0x83 and 0x84 have no fields, so 0x85 (133, 2131492997) follows 0x82.
     */
    public static final int layout_7f0c0085 = 2131492997;
    public static final int layout_7f0c00c6 = 2131493062;
    /**
     * This is the last declared field: 0x15A is 346, giving 2131493210, eleven below the top id
     * 0x165.
     */
    public static final int layout_7f0c015a = 2131493210;
}
