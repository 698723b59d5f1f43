/*
 * Holds integer id constants and no logic; nothing here reads or changes them. The names spell the
 * values in hexadecimal: res_7f07012d holds 0x7F07012D, which is 0x7F000000 (2130706432) plus
 * 0x07012D (459053), giving 2131165485. Every name in this class starts with 7f07, so the values
 * differ only in their low two bytes, and the leading 0x7F byte keeps each value below 2^31, a
 * positive int.
 */
package app.resources;

public final class KeywordColorIds {
    /**
     * As static final ints set from literals, these are compile-time constants that javac copies
     * into the classes that read them, so a changed value reaches those classes only when they are
     * recompiled.
     */
    public static final int res_7f07012d = 2131165485;
    public static final int res_7f0700c9 = 2131165385;
    public static final int res_7f070090 = 2131165328;
    public static final int res_7f0700ca = 2131165386;
    public static final int res_7f0700d6 = 2131165398;
    public static final int res_7f07018b = 2131165579;
    /**
     * res_7f070193 to res_7f070196 are four consecutive values, 2131165587 to 2131165590, since
     * their hex names step by one.
     */
    public static final int res_7f070193 = 2131165587;
    public static final int res_7f070194 = 2131165588;
    public static final int res_7f070195 = 2131165589;
    public static final int res_7f070196 = 2131165590;
    public static final int res_7f0700d7 = 2131165399;
    public static final int res_7f07012e = 2131165486;
    public static final int res_7f07011a = 2131165466;
    /**
     * This is the lowest id in the class, 0x7F070069 = 2131165289, yet it sits mid-list; fields
     * are found by name, so declaration order carries no meaning.
     */
    public static final int res_7f070069 = 2131165289;
    public static final int res_7f070091 = 2131165329;
    public static final int res_7f07011e = 2131165470;
    public static final int res_7f0700d8 = 2131165400;
    public static final int res_7f07011f = 2131165471;
    public static final int res_7f07007c = 2131165308;
    public static final int res_7f070097 = 2131165335;
    public static final int res_7f070078 = 2131165304;
    public static final int res_7f07015c = 2131165532;
    public static final int res_7f0700dc = 2131165404;
    public static final int res_7f070168 = 2131165544;
    public static final int res_7f070146 = 2131165510;
    public static final int res_7f0700dd = 2131165405;
    public static final int res_7f07007d = 2131165309;
    public static final int res_7f070120 = 2131165472;
    public static final int res_7f07012c = 2131165484;
    public static final int res_7f070147 = 2131165511;
    public static final int res_7f0700de = 2131165406;
    public static final int res_7f0700df = 2131165407;
    public static final int res_7f0700f8 = 2131165432;
    public static final int res_7f07012f = 2131165487;
    public static final int res_7f0700d9 = 2131165401;
    public static final int res_7f070117 = 2131165463;
    public static final int res_7f07017f = 2131165567;
    public static final int res_7f0700c8 = 2131165384;
    public static final int res_7f0700da = 2131165402;
    public static final int res_7f070118 = 2131165464;
    public static final int res_7f070149 = 2131165513;
    public static final int res_7f070082 = 2131165314;
    public static final int res_7f070130 = 2131165488;
    public static final int res_7f0700db = 2131165403;
}
